/*
 * Handles the broadcast that marks a finished preload, at most once per process.
 * sendPreloadComplete broadcasts the upgrade version and the main process id inside the app's own
 * package. onReceive ignores the service process and returns when that version matches the
 * installed versionName. Otherwise it waits on a background thread for the given pid to exit, then
 * hands the version to a listener named in manifest metadata, or kills its own process when there
 * is none.
 */
package alnevik.afu.core.preload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.renlaro.app.libraries.channel.MetaDataReader;
import com.renlaro.app.libraries.channel.AfuLogger;
import com.renlaro.app.libraries.channel.ProcessUtils;

/**
 * 预加载完成广播
 * <p>
 * 收到广播后检查版本号，若不一致，则等待主进程退出后交给监听器处理或结束当前进程。
 */
public class AfuPreloadCompleteReceiver extends BroadcastReceiver {

    public static final String ACTION_PRELOAD_COMPLETE = "afu_action_preload_complete";

    public static final String KEY_UPGRADE_VERSION = "afu_key_upgrade_version";

    public static final String KEY_MAIN_PID = "afu_key_main_pid";

    /**
     * Static and volatile, so the once-only flag is shared by every receiver instance in the
     * process and is visible to AfuPreloadHelper.isPreloadComplete on other threads.
     */
    private static volatile boolean handled;

    public static boolean isHandled() {
        return handled;
    }

    public static void sendPreloadComplete(Context context, String upgradeVersion, int mainPid) {
        Intent intent = new Intent(ACTION_PRELOAD_COMPLETE);
        intent.putExtra(KEY_UPGRADE_VERSION, upgradeVersion);
        intent.putExtra(KEY_MAIN_PID, mainPid);
        // setPackage limits delivery to receivers in this app's package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (handled) {
            return;
        }
        // Set before the service-process check, so every later broadcast in this process returns
        // at once, including in the service process.
        handled = true;
        AfuLogger.logDebug("PreloadCompleteReceiver onReceive.");
        if (ProcessUtils.isServiceProcess(context)) {
            AfuLogger.logDebug("PreloadCompleteReceiver onReceive, preload process, just return!");
            return;
        }
        try {
            final String upgradeVersion = intent.getStringExtra(KEY_UPGRADE_VERSION);
            String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            AfuLogger.logDebug("PreloadCompleteReceiver onReceive, upgradeVersion=" + upgradeVersion + ", currentVersion=" + currentVersion);
            // Stops only for a non-empty version equal to the installed one, e.g. "2.1" vs "2.1";
            // "2.1" vs "2.0", a missing extra or a failed lookup all fall through to the wait
            // below.
            if (!TextUtils.isEmpty(upgradeVersion) && TextUtils.equals(upgradeVersion, currentVersion)) {
                AfuLogger.logDebug("PreloadCompleteReceiver onReceive, same version, just return!");
                return;
            }

        } catch (Exception e) {
            AfuLogger.logWarning(e);
        }
        // -1 when the sender gave no pid; it is passed on unchanged.
        final int mainPid = intent.getIntExtra(KEY_MAIN_PID, -1);
        // Runs off the calling thread so onReceive returns while the wait goes on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AfuLogger.logDebug("PreloadCompleteReceiver onReceive check main process...");
                ProcessUtils.waitForProcessExit(context, mainPid);
                AfuLogger.logDebug("PreloadCompleteReceiver onReceive, main process is gone, kill my self...");
                // A null result means no listener is configured under that metadata key, which
                // leads to the kill branch.
                PreloadCompleteListener listener = (PreloadCompleteListener) MetaDataReader.newInstanceFromMeta(context, "afu_preload_complete_listener");
                if (listener != null) {
                    listener.onPreloadCompleteWithVersion(context, intent.getStringExtra(KEY_UPGRADE_VERSION));
                } else {
                    Process.killProcess(Process.myPid());
                }
            }
        }).start();
    }
}
