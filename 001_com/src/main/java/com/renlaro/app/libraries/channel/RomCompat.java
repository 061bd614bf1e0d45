/*
 * Picks one device-specific implementation on the first getInstance call and reports which
 * settings pages it can open. isSupported builds a key set once from getSupportedKeys and looks
 * keys up in it. startActivitySafely launches an intent through StartActivityTask, which judges
 * success by whether the app has left the foreground one second after the launch, and then reports
 * onFinish when the app comes back. Subclasses supply getSupportedKeys and startSetting.
 */
package com.renlaro.app.libraries.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 操作系统（ROM）的兼容封装，按设备选择具体实现。
 */
public abstract class RomCompat {

    public interface ActivityStartCallback {

        /**
         * 启动Activity成功。
         */
        void onSuccess();

        /**
         * 启动的页面结束、应用回到前台。
         *
         * @param data 附带的数据
         */
        void onFinish(Bundle data);

        /**
         * 启动Activity失败
         */
        void onFailure();

    }

    private static RomCompat instance;

    /**
     * Filled on the first isSupported call and never rebuilt afterwards.
     */
    private Set<String> supportedKeys = null;

    public static RomCompat getInstance() {
        if (instance == null) {
            synchronized (RomCompat.class) {
                if (instance == null) {
                    instance = RomCompatFactory.createRomCompat();
                    // Logged once, when the implementation is chosen.
                    Log.d("RomCompat", String.format("RomCompat >> resolve for this device, rom: %s, ver: %s",
                        RomInfo.getRomName(), RomInfo.getRomVersion()));
                }
            }
        }
        return instance;
    }

    public final boolean isSupported(String key) {
        synchronized (this) {
            if (supportedKeys == null) {
                Set<String> keys = new HashSet<>();
                String[] rawKeys = getSupportedKeys();
                // A null or empty array gives an empty set, so every key is reported as
                // unsupported.
                if (rawKeys != null && rawKeys.length > 0) {
                    keys.addAll(Arrays.asList(rawKeys));
                }
                supportedKeys = keys;
            }
        }
        // The lookup runs outside the lock, once the set has been assigned.
        return supportedKeys.contains(key);
    }

    public abstract boolean startSetting(@NonNull Context context, @NonNull String key, @Nullable Bundle arguments,
        @Nullable ActivityStartCallback callback);

    protected final void startActivitySafely(Context context, Intent intent, ActivityStartCallback callback) {
        // Fails at once through the callback, and no task is created.
        if (intent == null) {
            Log.w("RomCompat", "RomCompat >> intent cannot be null on startActivity()");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        StartActivityTask runner = new StartActivityTask(context, intent, callback);
        runner.start();
    }

    protected abstract String[] getSupportedKeys();

    /**
     * Launches an activity and follows the app's foreground state to report the result: success or
     * failure after the delay, then finish when the app returns.
     */
    public static class StartActivityTask implements AppForegroundMonitor.AppStateListener {

        /**
         * Delay before the launch is judged; the app must be in the background by then for the
         * launch to count as a success.
         */
        private static final long TIMEOUT_MS = 1000;

        /**
         * Holds the task in progress in a static field, which keeps it reachable while the monitor
         * and the delayed runnable refer to it; each new start replaces it, and recycle clears it.
         */
        @SuppressLint("StaticFieldLeak")
        private static StartActivityTask pendingStarter;

        /**
         * Set only when the delayed check runs; foreground events before that are ignored.
         */
        private boolean delayElapsed = false;
        private Context context;
        private Intent intent;
        private ActivityStartCallback callback;

        public StartActivityTask(Context context, Intent intent, ActivityStartCallback callback) {
            this.context = context;
            this.intent = intent;
            this.callback = callback;
        }

        public void start() {
            // These early returns call no callback and register nothing.
            if (context == null) {
                Log.w("RomCompat", "Argument 'context' is null!");
                return;
            }
            if (intent == null) {
                Log.w("RomCompat", "Argument 'intent' is null!");
                return;
            }
            pendingStarter = this;
            // Registered before the launch, so a return to the foreground after the delay is seen.
            AppForegroundMonitor.getInstance().addListener(this);
            try {
                // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK
                // alone, which also allows a start from a context that is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // A launch that throws fails at once and unregisters the task; the delayed check
                // is never scheduled.
                onStartFailure();
                return;
            }
            // The check runs on the main thread after TIMEOUT_MS.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayElapsed = true;
                    // 应用仍在前台说明页面没有打开
                    if (!AppForegroundMonitor.getInstance().isAppForeground()) {
                        // The listener stays registered here, so a later return to the foreground
                        // leads to onFinish.
                        onStartSuccess();
                    } else {
                        onStartFailure();
                    }
                }
            }, TIMEOUT_MS);
        }

        private void onStartSuccess() {
            Log.i("RomCompat", "RomCompat >> StartActivity >> Success.");
            if (callback != null) {
                callback.onSuccess();
            }
        }

        private void onStartFailure() {
            Log.w("RomCompat", "RomCompat >> StartActivity >> Fail!");
            if (callback != null) {
                callback.onFailure();
                callback = null;
            }
            recycle();
        }

        private void recycle() {
            Log.d("RomCompat", "RomCompat >> StartActivity >> Recycled.");
            // After this no foreground event reaches the task, so onFinish happens at most once.
            AppForegroundMonitor.getInstance().removeListener(this);
            callback = null;
            pendingStarter = null;
        }

        @Override
        public void onAppIntoForeground() {
            // Foreground events are ignored until the delayed check has run.
            if (delayElapsed) {
                onStartFinish();
            }
        }

        @Override
        public void onAppIntoBackground() {
        }

        private void onStartFinish() {
            Log.i("RomCompat", "RomCompat >> StartActivity >> Finish!");
            if (callback != null) {
                // The data bundle is always Bundle.EMPTY.
                callback.onFinish(Bundle.EMPTY);
            }
            recycle();
        }
    }

    /**
     * Fallback used when no device-specific type matches; it offers only the usage-setting and
     * floating-window keys.
     */
    static class DefaultRomCompat extends BaseRomCompat {

        @Override
        protected String[] getSupportedKeys() {
            // The clean-storage key is not in this list, so isSupported returns false for it here.
            return new String[]{
                KEY_APP_USAGE_SETTING,
                KEY_OPEN_FLOATING,
            };
        }

    }

    /**
     * 「清理设备存储」页面的键
     */
    public static final String KEY_CLEAN_DEVICE_STORAGE = "clean_device_storage";

    /**
     * 「后台弹出界面权限」页面的键
     */
    public static final String KEY_OPEN_FLOATING = "open_floating";

    /**
     * 「应用使用权限」页面的键
     */
    public static final String KEY_APP_USAGE_SETTING = "app_usage_setting";

}
