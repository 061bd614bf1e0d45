package com.renlaro.app.libraries.channel;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 按厂商与系统版本选择添加悬浮窗的方式
 */
public class WindowManagerCompat {

    /**
     * Tag for every log line written by this class.
     */
    private static final String TAG = "WindowManagerCompat";

    /**
     * Chosen once by init() or replaced by setMode(); every add, update and remove call goes
     * through it.
     */
    private static WindowManagerProxy proxy;

    /**
     * Stays at MODE_SYSTEM_ALERT until init() or setMode() runs; getMode() can report it before
     * any proxy exists.
     */
    private static int mode = WindowManagerCompat.MODE_SYSTEM_ALERT;
    /**
     * Cleared by DefaultWindowManagerProxy when an add fails, so the swapped window type is not
     * tried again.
     */
    private static boolean forceCompat = true;
    /**
     * Saved by addView before it writes 2037 into the params, so a failed add can restore the
     * caller's type.
     */
    public static int originalWindowType = 2038;//TYPE_APPLICATION_OVERLAY

    public static int getMode() {
        return mode;
    }

    /**
     * 使用默认方式
     */
    public static final int MODE_DEFAULT = 0;
    /**
     * 使用SystemAlert
     */
    public static final int MODE_SYSTEM_ALERT = 1;
    /**
     * 使用Toast方式
     */
    public static final int MODE_TOAST = 3;

    /**
     * Picks a proxy only when none exists, so a mode set earlier with setMode() is kept. Every
     * public window call runs this first.
     */
    public static void init() {
        if (proxy == null) {
            int type;
            // From N_MR1 on, setMode() forces the default mode, so the vendor checks only run on
            // older releases.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                // The Huawei branch is tested first, so a Huawei device on N never reaches the
                // vendor Toast branch below.
                if (ManufacturerChecker.isHuawei() && Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    type = MODE_SYSTEM_ALERT;
                } else if (ManufacturerChecker.isOppo() || ManufacturerChecker.isVivo() || ManufacturerChecker.isMeizu()) {
                    type = MODE_TOAST;
                } else if (RomChecker.isColorOsRom() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    type = MODE_SYSTEM_ALERT;
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                        try {
                            // On N, the mode is kept only if Toast$TN still declares handleShow.
                            // Any reflection failure falls back to the default mode.
                            Class<?> tnClass = Class.forName("android.widget.Toast$TN");
                            tnClass.getDeclaredMethod("handleShow");
                        } catch (Exception e) {
                            type = MODE_DEFAULT;
                        }
                    }
                } else {
                    type = MODE_DEFAULT;
                }
            } else {
                type = MODE_DEFAULT;
            }
            setMode(type);
        }
    }

    public static void setForceCompat(boolean f) {
        forceCompat = f;
    }

    public static boolean isForceCompat() {
        return forceCompat;
    }

    /**
     * Below N_MR1 the requested type is used as given. From N_MR1 on, a non-default type is
     * logged, but the branch below still sets mode and proxy from the requested type.
     */
    public static void setMode(int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && type != MODE_DEFAULT) {
            mode = MODE_DEFAULT;
            Log.d(TAG, "setMode error Build.VERSION.SDK_INT >= 25");
        }

        if (type == MODE_SYSTEM_ALERT) {
            mode = MODE_SYSTEM_ALERT;
            proxy = new SystemAlertWindowProxy();
        } else if (type == MODE_TOAST) {
            mode = MODE_TOAST;
            proxy = new ColorOsWindowManagerProxy();
        } else {
            mode = MODE_DEFAULT;
            proxy = new DefaultWindowManagerProxy();
        }

        // Logs the requested type, which can differ from the mode actually stored.
        Log.d(TAG, "mode>" + type);
    }

    public static WindowManager getWindowManager(Context context) {
        init();
        return proxy.getWindowManager(context);
    }

    /**
     * Uses the current forceCompat and treats the window as an overlay.
     */
    public static void addView(View view, WindowManager.LayoutParams layoutParams) {
        init();
        addView(view, layoutParams, true, forceCompat);
    }

    /**
     * Does nothing when view or params is null. The params object is changed in place and stays
     * changed after the call.
     */
    public static void addView(View view, WindowManager.LayoutParams layoutParams, boolean overlay, boolean forceCompat) {
        if (view == null || layoutParams == null) {
            Log.d(TAG, "addView view == null || layoutParams == null");
            return;
        }
        // The Toast type wins over the forceCompat swap; the two are never applied together.
        if (isToastWindowRequired() && overlay) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (forceCompat && !canDrawOverlays(view.getContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Saved before the overwrite so DefaultWindowManagerProxy can put it back if the
                // add throws.
                originalWindowType = layoutParams.type;
                layoutParams.type = 2037;
            } catch (Exception e) {
            }
        }
        // proxy is not null-checked here. Callers of this overload must have run init() or
        // setMode() first.
        proxy.addView(view, layoutParams);
    }

    public static void updateViewLayout(View view, WindowManager.LayoutParams layoutParams) {
        init();
        if (view == null || layoutParams == null) {
            Log.d(TAG, "updateViewLayout view == null || layoutParams == null");
            return;
        }
        proxy.updateViewLayout(view, layoutParams);
    }

    public static void removeView(View view) {
        init();
        if (view == null) {
            Log.d(TAG, "removeView view == null");
            return;
        }
        proxy.removeView(view);
    }

    /**
     * 是否需要Toast Window
     */
    private static boolean isToastWindowRequired() {
        // On Xiaomi with N, a missing Toast$TN.handleShow means no Toast window. Otherwise the API
        // range below decides.
        if (ManufacturerChecker.isXiaomi() && Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            try {
                Class<?> tnClass = Class.forName("android.widget.Toast$TN");
                tnClass.getDeclaredMethod("handleShow");
            } catch (Exception e) {
                return false;
            }
        }

        // True only from KITKAT up to, but not including, N_MR1.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;
    }

    /**
     * Up to N, the answer is true unless a Xiaomi-specific check below says otherwise.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            if (ManufacturerChecker.isXiaomi()) {
                // On Xiaomi N, app ops are checked only when the Toast$TN.handleShow lookup fails;
                // if the lookup succeeds, the method returns true.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    try {
                        Class<?> tnClass = Class.forName("android.widget.Toast$TN");
                        tnClass.getDeclaredMethod("handleShow");
                    } catch (Exception e) {
                        return checkOpNoThrow(context);
                    }
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M
                        && RomChecker.isMiuiOs()) {
                    return checkOpNoThrow(context);
                }
            }
            return true;
        }

        // For Vivo on API 25 or 27 the vendor provider decides. A currentmode of 0 means allowed;
        // a missing row gives -1, which means denied.
        if (ManufacturerChecker.isVivo() && (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor;
            try {
                cursor = resolver.query(Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps"), null, "pkgname=?", new String[]{context.getPackageName()}, null);
                int mode = -1;
                if (cursor != null && cursor.moveToNext()) {
                    mode = cursor.getInt(cursor.getColumnIndex("currentmode"));
                    // The cursor is closed only when it had a row. An empty cursor is left open.
                    cursor.close();
                }
                return mode == 0;
            } catch (Exception e) {
                // 查询失败时改用系统接口判断
            }
        }
        // Reached on non-Vivo devices, or when the Vivo query throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkOpNoThrow(context);
        }
        return true;
    }

    /**
     * Above N_MR1 with forceCompat still on, this reports true without checking the permission.
     */
    public static boolean canShowWindow(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && isForceCompat()) {
            return true;
        }
        return canDrawOverlays(context);
    }

    public static void openOverlayPermissionSettings(Context context) {
        try {
            Intent intent = null;
            // The Vivo screen takes the package name and app label as extras. If the label can't
            // be read, an empty title is sent.
            if (ManufacturerChecker.isVivo() && (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)) {
                intent = new Intent("com.vivo.permissionmanager");
                intent.setClassName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                intent.putExtra("packagename", context.getPackageName());
                try {
                    String title = context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0)).toString();
                    intent.putExtra("title", title);
                } catch (PackageManager.NameNotFoundException e) {
                    intent.putExtra("title", "");
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
            }
            // The settings screen is started only if some activity resolves the intent. Any
            // failure is swallowed, so the call may do nothing.
            if (intent != null
                    && context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    .size() > 0) {
                // NEW_TASK lets a non-Activity context start the screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Any reflection failure, including the -1 returned by invokeAppOpsMethod, counts as not
     * allowed.
     */
    private static boolean checkOpNoThrow(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            int status;
            try {
                // The calling uid comes from Binder. Outside an incoming binder call, that is this
                // process's own uid.
                status = (int) invokeAppOpsMethod(manager, "checkOp",
                        Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                return false;
            }
            return status == AppOpsManager.MODE_ALLOWED;
        } else {
            return false;
        }
    }

    /**
     * Calls a hidden (int, int, String) method on AppOpsManager by reflection, with the op code
     * fixed at 24. Returns -1 on any failure.
     */
    private static Object invokeAppOpsMethod(AppOpsManager manager, String methodName, int uid, String packageName) {
        final Class<?> clazz = manager.getClass();
        try {
            final Class<?>[] paramTypes = new Class[]{int.class, int.class, String.class};
            final Object[] params = new Object[]{24, uid, packageName};
            final Method method = clazz.getDeclaredMethod(methodName, paramTypes);
            return method.invoke(manager, params);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
