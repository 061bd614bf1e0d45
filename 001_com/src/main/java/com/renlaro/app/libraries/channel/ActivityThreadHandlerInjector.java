/*
 * Hooks the main thread's internal Handler so that launched activities get the loaded version's
 * component info and lose saved state from another version. install sets a Handler.Callback on the
 * ActivityThread's mH field, and uninstall clears it. The callback covers both launch formats: the
 * Android 9+ transaction with LaunchActivityItem entries, and the older ActivityClientRecord
 * message. It then delivers each message to the handler itself and returns true. The one exception
 * is a message with what 134, which is consumed. Clearing stale state depends on
 * ActivityManagerInjector having written the version id into the bundle.
 */
package com.renlaro.app.libraries.channel;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * 动态加载的 Activity 的生命周期处理
 */
public class ActivityThreadHandlerInjector implements Patch {

    /**
     * The ActivityThread instance; both install and uninstall read its mH field by reflection.
     */
    private final Object activityThread;

    public ActivityThreadHandlerInjector(Object activityThread) {
        this.activityThread = activityThread;
    }

    @Override
    public long install(UpgradeVersionInfo version) throws Throwable {
        long time = SystemClock.elapsedRealtime();
        Field mH = activityThread.getClass().getDeclaredField("mH");
        mH.setAccessible(true);
        Handler handler = (Handler) mH.get(activityThread);
        Field mCallback = Handler.class.getDeclaredField("mCallback");
        mCallback.setAccessible(true);
        // Handler.dispatchMessage asks mCallback first for every message that has no Runnable of
        // its own. Because this callback returns true and calls handleMessage itself, its patches
        // always run before the handler acts on the message.
        mCallback.set(handler, new ActivityThreadCallback(handler, version));
        return SystemClock.elapsedRealtime() - time;
    }

    @Override
    public void uninstall(UpgradeVersionInfo version) {
        try {
            Field mH = activityThread.getClass().getDeclaredField("mH");
            mH.setAccessible(true);
            Handler handler = (Handler) mH.get(activityThread);
            Field mCallback = Handler.class.getDeclaredField("mCallback");
            mCallback.setAccessible(true);
            // With no callback, messages reach the handler's handleMessage directly again.
            mCallback.set(handler, null);
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }
    }

    @Override
    public String getName() {
        return "activity_thread_handler";
    }

    private static class ActivityThreadCallback implements Handler.Callback {

        /**
         * Compared with msg.what: the first value is the record-based launch path, the second is
         * the transaction path on Android 9 and later.
         */
        private static final int LAUNCH_ACTIVITY = 100;
        private static final int EXECUTE_TRANSACTION = 159;

        private final Handler handler;
        private final UpgradeVersionInfo version;

        public ActivityThreadCallback(Handler handler, UpgradeVersionInfo version) {
            this.handler = handler;
            this.version = version;
        }

        /**
         * Keeps the saved state only when its stored version id equals the current one. Example: a
         * bundle stamped "v1" while "v2" is active is set to null, so the activity starts fresh. A
         * bundle with no stamp is also cleared while a version id is set. If both ids are null,
         * TextUtils.equals returns true and the bundle is kept.
         */
        private void fixSavedInstanceState(Object activityClientRecord, Field mState)
                throws Exception {
            // A null field means the caller could not find the state field, so there is nothing to
            // check.
            if (mState == null) {
                return;
            }

            mState.setAccessible(true);
            Bundle savedInstanceState = (Bundle) mState.get(activityClientRecord);
            if (savedInstanceState != null) {
                boolean clear = true;
                try {
                    String savedVersionId = savedInstanceState.getString("afu:version.id");
                    String currentVersionId = version.getVersionId();
                    AfuLogger.logDebug("launch activity, savedVersionId=" + savedVersionId +
                            ", currentVersionId=" + currentVersionId);
                    clear = !TextUtils.equals(savedVersionId, currentVersionId);
                } catch (Throwable e) {
                    AfuLogger.logWarning(e);
                    ActionReporter.report(
                    		"afu_activity_state_error",
                    		"cls", e.getClass().getName(),
                    		"msg", e.getMessage());
                }

                // clear stays true when reading or comparing threw, so an unreadable bundle is
                // discarded and not restored.
                if (clear) {
                    AfuLogger.logDebug("launch activity, clear savedInstanceState");
                    mState.set(activityClientRecord, null);
                }
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == EXECUTE_TRANSACTION) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                        // A transaction lists its callback items; only LaunchActivityItem entries
                        // describe an activity being launched.
                        Method getCallbacks = msg.obj.getClass().getDeclaredMethod("getCallbacks");
                        getCallbacks.setAccessible(true);
                        List callbacks = (List) getCallbacks.invoke(msg.obj);
                        if (callbacks != null && callbacks.size() > 0) {
                            Class<?> launchClazz = Class.forName("android.app.servertransaction.LaunchActivityItem");
                            for (Object o : callbacks) {
                                // This is an exact class match, so subclasses of
                                // LaunchActivityItem are not patched.
                                if (o.getClass() == launchClazz) {
                                    Field mInfo = launchClazz.getDeclaredField("mInfo");
                                    mInfo.setAccessible(true);
                                    ActivityInfo info2 = (ActivityInfo) mInfo.get(o);
                                    // The ActivityInfo is changed in place before the handler
                                    // builds the activity from it.
                                    version.patchComponentInfo(info2);

                                    //修复 savedInstanceState
                                    Field[] fields = o.getClass().getDeclaredFields();
                                    boolean success = false;
                                    for (Field field : fields) {
                                        if (TextUtils.equals("mState", field.getName())) {
                                            success = true;
                                            fixSavedInstanceState(o, field);
                                            break;
                                        }
                                    }

                                    if (!success) {
                                        ActionReporter.report(
                                        		"afu_activity_state_not_found",
                                        		"fields", Arrays.asList(fields).toString());
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Reflection failures are only logged. The message is still delivered to
                        // the handler below, without the patch.
                        AfuLogger.logWarning(e);
                    }
                }
            } else if (msg.what == LAUNCH_ACTIVITY) {
                try {
                    Class<?> activityClientRecordClass = msg.obj.getClass();
                    // On older releases msg.obj is an ActivityClientRecord, which holds the
                    // activityInfo and state fields.
                    Field fActivityInfo = activityClientRecordClass.getDeclaredField("activityInfo");
                    fActivityInfo.setAccessible(true);
                    ActivityInfo activityInfo = (ActivityInfo) fActivityInfo.get(msg.obj);
                    version.patchComponentInfo(activityInfo);

                    //修复 savedInstanceState
                    Field mState = activityClientRecordClass.getDeclaredField("state");
                    fixSavedInstanceState(msg.obj, mState);
                } catch (Throwable e) {
                    AfuLogger.logWarning(e);
                }
            } else if (msg.what == 134) {
                // remote exception
                String msd = (String) msg.obj;
                AfuLogger.logError("RemoteServiceException: " + msd);
                if (!TextUtils.isEmpty(msd)) {
                    ActionReporter.report("afu_remote_exception", "msg", msd);
                }
                return true;
            }
            // Every other message, patched or not, is delivered here exactly once; returning true
            // stops dispatchMessage from delivering it again.
            handler.handleMessage(msg);
            return true;
        }
    }
}
