/*
 * Rewrites resource ids and application info inside Notification objects, passing each id through
 * ResourceIdUtils together with the context's Resources and the Resources given here.
 * rewriteNotification walks the notification, its public version, its RemoteViews fields and, on M
 * and later, its Icon fields. rewriteRemoteViews recurses into nested views and their action list,
 * and rewriteAction handles each action. A weak, synchronized visited set shared by these methods
 * means each object's ids are mapped only once per fixer, so repeated or overlapping calls never
 * map an id twice, while the notifications can still be garbage collected.
 */
package com.renlaro.app.libraries.channel;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class NotificationResourceFixer {

    private final Resources resources;
    private final ApplicationInfo appInfo;
    private final Context context;
    /**
     * WeakHashMap used as a set: the values are always null, and entries vanish once their keys
     * are collected.
     */
    private final Map<Object, Void> visitedObjects = Collections.synchronizedMap(new WeakHashMap<Object, Void>());

    public NotificationResourceFixer(Context context, Resources resources, ApplicationInfo appInfo) {
        this.context = context;
        this.resources = resources;
        this.appInfo = appInfo;
    }

    public void rewriteNotification(Notification notification) {
        if (notification == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The public version is processed first; a null one returns at once.
            rewriteNotification(notification.publicVersion);
        }

        // replace the application info carried in the notification extras
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Replaced only when the extras already carry an entry under this key, so
            // notifications without it are left alone.
            final ApplicationInfo applicationInfo = notification.extras.getParcelable("android.rebuild.applicationInfo");
            if (applicationInfo != null) {
                notification.extras.putParcelable("android.rebuild.applicationInfo", appInfo);
            }
        }

        // The icon id is mapped only on the first visit of this notification; the field scan below
        // runs every time, but its targets have their own visited checks.
        if (markVisited(notification)) {
            notification.icon = mapResourceId(notification.icon);
        }

        try {
            for (final Field field : Notification.class.getDeclaredFields()) {
                if (field != null) {
                    if (field.getType() == RemoteViews.class) {
                        field.setAccessible(true);
                        final RemoteViews remoteViews = (RemoteViews) field.get(notification);
                        rewriteRemoteViews(remoteViews);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && field.getType() == Icon.class) {
                        rewriteIconField(notification, field);
                    }
                }
            }
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }
    }

    /**
     * mLayoutId is mapped once per RemoteViews. Then every declared field is checked: mApplication
     * is always set to the stored ApplicationInfo, RemoteViews fields are recursed into, and each
     * entry of mActions goes to rewriteAction. An exception stops the scan of the remaining fields
     * and is logged.
     */
    private void rewriteRemoteViews(RemoteViews remoteViews) {
        if (remoteViews == null) {
            return;
        }

        try {
            if (markVisited(remoteViews)) {
                final Field mLayoutField = RemoteViews.class.getDeclaredField("mLayoutId");
                mLayoutField.setAccessible(true);
                final int mLayout = mLayoutField.getInt(remoteViews);
                mLayoutField.set(remoteViews, mapResourceId(mLayout));
            }

            for (final Field field : RemoteViews.class.getDeclaredFields()) {
                if (field != null) {
                    final String fieldName = field.getName();
                    if ("mApplication".equals(fieldName)) {
                        field.setAccessible(true);
                        field.set(remoteViews, appInfo);
                    } else if (field.getType() == RemoteViews.class) {
                        field.setAccessible(true);
                        final RemoteViews subRemoteViews = (RemoteViews) field.get(remoteViews);
                        rewriteRemoteViews(subRemoteViews);
                    } else if ("mActions".equals(fieldName)) {
                        field.setAccessible(true);
                        //noinspection unchecked
                        final List<Object> actionList = (List<Object>) field.get(remoteViews);
                        if (actionList != null) {
                            for (Object action : actionList) {
                                rewriteAction(action);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }
    }

    private void rewriteIconField(Notification notification, Field field) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        try {
            field.setAccessible(true);
            final Icon icon = (Icon) field.get(notification);
            if (icon == null) {
                return;
            }

            if (markVisited(icon)) {
                final Method getTypeMethod = Icon.class.getDeclaredMethod("getType");
                final int type = (int) getTypeMethod.invoke(icon);
                // Only icons whose getType value is 2 are remapped, with their id read through
                // getResId.
                if (type == 2) {
                    final Method getResIdMethod = Icon.class.getDeclaredMethod("getResId");
                    int resId = (int) getResIdMethod.invoke(icon);
                    resId = mapResourceId(resId);
                    // from api 28 a new icon is created instead of changing mInt1
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // On P and later a fresh Icon is built from the mapped id and put into the
                        // field. Marking it visited stops a later pass from mapping that already
                        // mapped id again.
                        final Icon newIcon = Icon.createWithResource(context, resId);
                        if (markVisited(newIcon)) {
                            field.set(notification, newIcon);
                        }
                    } else {
                        // Before P the id is held in mInt1, which is changed in place.
                        final Field mInt1 = Icon.class.getDeclaredField("mInt1");
                        mInt1.setAccessible(true);
                        mInt1.set(icon, resId);
                    }
                }
            }
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }
    }

    private void rewriteAction(Object action) {
        if (action == null) {
            return;
        }

        if (markVisited(action)) {
            try {
                // Fields of the base Action class and of the concrete action class are scanned
                // together, so viewId declared on the base is covered; fields of any class in
                // between are not.
                final Class<?> actionClass = Class.forName("android.widget.RemoteViews$Action");
                final Field[] actionFields = actionClass.getDeclaredFields();
                final Field[] subActionFields = action.getClass().getDeclaredFields();

                final List<Field> fields = new ArrayList<>();
                fields.addAll(Arrays.asList(actionFields));
                fields.addAll(Arrays.asList(subActionFields));

                for (Field field : fields) {
                    if (field == null) {
                        continue;
                    }

                    final String fieldName = field.getName();
                    if (field.getType() != RemoteViews.class) {
                        // Only the viewId and emptyViewId ints are remapped; nested RemoteViews
                        // held by an action are rewritten recursively.
                        if ("viewId".equals(fieldName) || "emptyViewId".equals(fieldName)) {
                            field.setAccessible(true);
                            final int viewId = field.getInt(action);
                            field.set(action, mapResourceId(viewId));
                        }
                    } else {
                        field.setAccessible(true);
                        rewriteRemoteViews((RemoteViews) field.get(action));
                    }
                }

                // A ReflectionAction keeps its argument in value; for setImageResource and
                // setLabelFor that argument is a resource id, so it is mapped too.
                if (action.getClass().getName().contains("ReflectionAction")) {
                    final Field methodNameField = action.getClass().getDeclaredField("methodName");
                    methodNameField.setAccessible(true);
                    final String methodName = (String) methodNameField.get(action);
                    if ("setImageResource".equals(methodName) || "setLabelFor".equals(methodName)) {
                        final Field valueField = action.getClass().getDeclaredField("value");
                        valueField.setAccessible(true);
                        final int value = (int) valueField.get(action);
                        valueField.set(action, mapResourceId(value));
                    }
                }
            } catch (Throwable e) {
                // One try covers the whole action, so a failure abandons its remaining fields, and
                // since the action is already marked visited it is not retried.
                AfuLogger.logWarning(e);
            }
        }
    }

    private int mapResourceId(int resId) {
        final Resources appResources = context.getResources();
        // Passes the id, the context's resources, the resources given to the constructor and the
        // context's package name, with the original id again as the final argument.
        return ResourceIdUtils.transformResIdOrDefault(resId, appResources, resources, context.getPackageName(), resId);
    }

    private boolean markVisited(Object type) {
        // Returns true only the first time an object is seen and records it; later calls for the
        // same key return false.
        final boolean visited = visitedObjects.containsKey(type);
        if (!visited) {
            visitedObjects.put(type, null);
        }
        return !visited;
    }
}
