/*
 * Runs the app update flow. Each time the app comes to the foreground, or when a check is forced,
 * it asks for update info. A silent update is downloaded as an AFU patch and preloaded in the
 * background. Any other update shows a dialog that leads to an APK download and install. The
 * checking flag blocks overlapping runs and must be cleared on every path that ends a run, while
 * downloading guards only the APK download. The dialog and AFU-failure timestamps are saved in
 * preferences so the once-per-day limits survive restarts. Every step is logged and broadcast
 * through postStatusMessage, and a tap on the install notification comes back through onNotify.
 */
package com.renlaro.appupdate;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;

import com.renlaro.app.businessbase.modelapi.appupdate.AppUpdateService;
import com.renlaro.app.businessbase.modelapi.appupdate.AppUpdateInfo;
import com.renlaro.app.libraries.base.notification.NotificationService;
import com.renlaro.app.libraries.channel.ApkInstaller;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppForegroundMonitor;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.FileDownloader;
import com.renlaro.app.libraries.channel.FileUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.FileDigestUtils;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ThrowableUtils;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.VersionUtils;
import com.renlaro.app.stat.BizLogBuilder;

import java.io.File;
import java.io.IOException;

import alnevik.afu.core.preload.AfuPreloadCompleteReceiver;
import alnevik.afu.core.preload.AfuPreloadHelper;
import alnevik.afu.core.preload.AfuPreloadService;

/**
 * Takes three roles at once: foreground listener (starts automatic checks), AppUpdateService
 * (manual, forced and url-based updates) and navigator observer (install notification taps).
 */
public class AppUpdater implements NotificationObserver, AppUpdateService, AppForegroundMonitor.AppStateListener {
    private static final String NOTIFICATION_CHANNEL_ID = "com.renlaro.app.appupdate";
    private static final String LOG_TAG = "AppUpdater, ";
    private static final String LAST_SHOW_DIALOG_TIME_KEY = "app_update_last_show_dialog_time";
    private static final String LAST_AFU_FAIL_TIME_KEY = "app_update_last_afu_fail_time";
    private static final String INSTALL_NOTIFICATION_ACTION = "notification_install_update_app";
    private static final String FILE_PATH_KEY = "file_path";
    /**
     * Set when a check, AFU download or dialog starts, and kept true until that run reaches a
     * final outcome, so later foreground events are ignored while it is true.
     */
    private boolean checking;
    /**
     * Only the APK path sets this; AFU patch downloads rely on checking alone.
     */
    private boolean downloading;
    /**
     * Wall-clock millis of the last dialog shown, or 0 when none is stored; compared with
     * isSameDayAsNow to limit automatic dialogs.
     */
    private long lastShowDialogTime;
    /**
     * Wall-clock millis of the last AFU preload error, or 0 when none is stored; after an error,
     * silent updates are not retried that day.
     */
    private long lastAfuFailTime;
    /**
     * Kept so that showing a new dialog first dismisses the previous one.
     */
    private AppUpdateDialog updateDialog;
    /**
     * A single shared instance, so the exact object added in preloadAfu can be removed again. Each
     * final callback detaches it and ends the run, and only an error records the failure time.
     */
    private final PreloadListenerStub preloadListener = new PreloadListenerStub() {
        @Override
        public void onError(String path, int result, String errorMessage) {
            LogFacade.warnObject(LOG_TAG + "onAfuPreloadFailed path=" + path + ", error=" + result + ", " + errorMessage);
            recordAfuFailure();
            AfuPreloadHelper.getInstance(AppContext.getInstance().getContext()).removeListener(this);
            checking = false;
        }

        @Override
        public void onDone(String path) {
            LogFacade.infoObject(LOG_TAG + "onAfuPreloadComplete path=" + path);
            AfuPreloadHelper.getInstance(AppContext.getInstance().getContext()).removeListener(this);
            checking = false;
        }
    };

    /**
     * Registers this updater as a listener before loading state, so foreground events may arrive
     * as soon as the constructor ends.
     */
    public AppUpdater() {
        AppForegroundMonitor.getInstance().addListener(this);
        lastShowDialogTime = AppContext.getInstance().getPreferences().getLong(LAST_SHOW_DIALOG_TIME_KEY, 0L);
        lastAfuFailTime = AppContext.getInstance().getPreferences().getLong(LAST_AFU_FAIL_TIME_KEY, 0L);
        Framework.getInstance().getNavigator().addObserver(INSTALL_NOTIFICATION_ACTION, this);
    }

    /**
     * All download and install notifications use this one id, so each new notification replaces
     * the last, and onNotify can cancel it with the same value.
     */
    private int notificationId() {
        return hashCode();
    }

    /**
     * Passes the callback straight to AppUpdateChecker as a manual check; it does not touch
     * checking, show dialogs or start downloads.
     */
    @Override
    public void checkUpdate(final DataResultCallback<AppUpdateInfo> callback) {
        AppUpdateChecker.checkUpdate(true, callback);
    }

    /**
     * Runs one check; the manual flag controls the toasts and lets the dialog bypass the daily
     * limit.
     */
    private void startUpdateCheck(final boolean isManuallyUpdate) {
        if (checking) {
            if (isManuallyUpdate) {
                ToastUtils.showAppShortToast("正在检查更新中...");
            }
            postStatusMessage("already checking, return");
            return;
        }
        // Once a preload has completed, further checks are dropped; the status message asks for
        // the main process to be restarted.
        if (AfuPreloadCompleteReceiver.isHandled()) {
            postStatusMessage("afu preload is already completed. please kill the main process!");
            if (isManuallyUpdate) {
                ToastUtils.showAppShortToast("已经是最新版本");
            }
            return;
        }

        checking = true;
        postStatusMessage("start check, manual=" + isManuallyUpdate);
        BizLogBuilder.createTech("app_update_check_start").commitAsync();

        AppUpdateChecker.checkUpdate(isManuallyUpdate, new DataResultCallback<AppUpdateInfo>() {
            @Override
            public void onSuccess(final AppUpdateInfo appUpdateInfo) {
                BizLogBuilder.createTech("app_update_check_api_success").commitAsync();
                postStatusMessage("start check onSuccess " + appUpdateInfo);
                postStatusMessage("currentVersion=" + BuildConfig.VERSION_NAME + " " + BuildConfig.VERSION_CODE);
                if (appUpdateInfo != null) {
                    BizLogBuilder.createTech("app_update_check_success")
                        .putValue("upgrade_version", appUpdateInfo.versionName)
                        .putValue("type", appUpdateInfo.type)
                        .commitAsync();
                }
                if (appUpdateInfo == null || TextUtils.isEmpty(appUpdateInfo.updateUrl)
                    || appUpdateInfo.versionCode < BuildConfig.VERSION_CODE
                    || VersionUtils.compareVersionNames(appUpdateInfo.versionName, BuildConfig.VERSION_NAME) <= 0) {
                    postStatusMessage("empty result, or wrong version, return");
                    if (isManuallyUpdate) {
                        ToastUtils.showAppShortToast("已经是最新版本");
                    }
                    checking = false;
                } else {
                    // Silent updates are never announced, so a manual check still reports "already
                    // latest" while the patch is fetched in the background.
                    if (appUpdateInfo.isSilentUpdate()) {
                        if (isManuallyUpdate) {
                            ToastUtils.showAppShortToast("已经是最新版本");
                        }
                        // Any AFU failure recorded today stops further silent attempts until the
                        // date changes.
                        if (TimeUtils.isSameDayAsNow(lastAfuFailTime)) {
                            postStatusMessage("Afu has failed today, do not try again.");
                            checking = false;
                            return;
                        }
                        // checking stays true here; the download error callback or the preload
                        // listener clears it later.
                        downloadAfuPatch(appUpdateInfo.toUniqueFileName() + ".so", appUpdateInfo.size,
                                appUpdateInfo.updateUrl, appUpdateInfo.versionName);
                    } else {
                        // Automatic checks show a normal update dialog at most once per day;
                        // manual checks and forced updates skip this limit.
                        if (!isManuallyUpdate && !appUpdateInfo.isForceUpdate() && TimeUtils.isSameDayAsNow(lastShowDialogTime)) {
                            postStatusMessage("auto check not time yet, do not show dialog.");
                            checking = false;
                            return;
                        }
                        // checking stays true while the dialog is open and is cleared by
                        // onDismissed or when the APK download ends.
                        showUpdateDialog(appUpdateInfo);
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // Clearing the flag first lets the next foreground event retry after any failure.
                checking = false;
                postStatusMessage("start check onFailure " + errorCode + " " + errorMessage);
                BizLogBuilder.createTech("app_update_check_failed")
                    .putValue("code", errorCode)
                    .putValue("message", errorMessage)
                    .commitAsync();
                if (isManuallyUpdate) {
                    // ChannelKeyParser.rewriteKey turns the error code and message into the text
                    // shown in the toast.
                    ToastUtils.showAppShortToast("检查更新失败，请重试:" + ChannelKeyParser.rewriteKey(errorCode, errorMessage));
                }
            }
        });
    }

    /**
     * Needs a live top activity to host the dialog; without one the run is abandoned and checking
     * is reset.
     */
    private void showUpdateDialog(final AppUpdateInfo appUpdateInfo) {
        final Activity activity = AppContext.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) {
            checking = false;
            return;
        }
        if (null != updateDialog) {
            updateDialog.dismiss();
        }
        updateDialog = new AppUpdateDialog(activity, appUpdateInfo);

        updateDialog.setUpdateListener(new AppUpdateDialog.UpdateListener() {
            @Override
            public void onUpdateClicked() {
                LogFacade.infoObject(LOG_TAG + "onAppUpdateConfirm");
                // This starts the download but does not clear checking; downloadApk clears it on
                // every exit except its early return when a download is already running.
                downloadApk(appUpdateInfo);
            }

            @Override
            public void onDismissed() {
                LogFacade.infoObject(LOG_TAG + "onAppUpdateRefuse");
                // For a forced update, refusing the dialog closes the activity and kills the
                // process, so the old version cannot keep running.
                checking = false;
                if (appUpdateInfo.isForceUpdate()) {
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
        updateDialog.show();
        // Recorded only after show() succeeds, so a run that found no activity does not use up the
        // day's dialog.
        recordDialogShown();
    }

    private void downloadApk(final AppUpdateInfo appUpdateInfo) {
        postStatusMessage("checking install apk file...");
        // Repeated taps during a download only toast; checking is left as it is.
        if (downloading) {
            ToastUtils.showAppShortToast("下载更新中...");
            postStatusMessage("already downloading apk file...");
            return;
        }
        final Context context = AppContext.getInstance().getContext();
        // APKs go under the external files dir so the installer can read them; each version gets
        // its own unique file name.
        final File updateRootFile = new File(context.getExternalFilesDir(null), "app_update");
        final String fileName = appUpdateInfo.toUniqueFileName() + ".apk";
        final File apkFile = new File(updateRootFile, fileName);
        // An existing file is reused only if its length equals the expected size exactly; a
        // partial or different file is downloaded again.
        if (apkFile.exists() && apkFile.isFile() && appUpdateInfo.size == apkFile.length()) {
            postStatusMessage("install apk file already exists, starting to install...");
            checking = false;
            showInstallNotification(apkFile);
            return;
        }

        downloading = true;
        BizLogBuilder.createTech("app_update_install_download_start")
            .putValue("upgrade_version", appUpdateInfo.versionName)
            .putValue("type", appUpdateInfo.type)
            .commitAsync();
        // uptimeMillis is used so the reported duration is not affected by wall-clock changes.
        final long startTime = SystemClock.uptimeMillis();
        final NotificationCompat.Builder builder = NotificationService.createBuilder(NOTIFICATION_CHANNEL_ID);
        builder.setOngoing(true);
        builder.setContentTitle("开始下载更新包...");
        NotificationService.show(notificationId(), builder.build());
        ToastUtils.showAppShortToast("开始下载更新...");
        // Downloading to a "_temp" sibling and renaming afterwards means apkFile only appears once
        // the download is complete.
        final File tmpFile = new File(apkFile.getParentFile(), apkFile.getName() + "_temp");
        FileDownloader.downloadAsync(appUpdateInfo.updateUrl, tmpFile, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(long downloadSize, long totalSize) {
                // When the server gives no total size, progress is skipped, which avoids dividing
                // by zero.
                if (totalSize <= 0) {
                    return;
                }
                final NotificationCompat.Builder progressBuilder = NotificationService.createBuilder(NOTIFICATION_CHANNEL_ID);
                progressBuilder.setOngoing(true);
                progressBuilder.setContentTitle("更新包下载中...");
                // Percent complete, for example 3,000,000 of 12,000,000 bytes gives 0.25 × 100 =
                // 25.
                progressBuilder.setProgress(100, (int) (downloadSize * 1.0f / totalSize * 100f), false);
                NotificationService.show(notificationId(), progressBuilder.build());
            }

            @Override
            public void onError(Exception e) {
                LogFacade.warnThrowable(e);
                final NotificationCompat.Builder failureBuilder = NotificationService.createBuilder(NOTIFICATION_CHANNEL_ID);
                failureBuilder.setContentTitle("更新包下载失败");
                NotificationService.show(notificationId(), failureBuilder.build());
                ToastUtils.showAppShortToast("更新包下载失败");
                BizLogBuilder.createTech("app_update_install_download_failed")
                    .putValue("upgrade_version", appUpdateInfo.versionName)
                    .putValue("type", appUpdateInfo.type)
                    .putValue("message", ThrowableUtils.getRootCauseDescription(e))
                    .commitAsync();
                // Both flags are reset so that a later check can start a new download.
                downloading = false;
                checking = false;
            }

            @Override
            public void onSuccess(String path, File savedFile) {
                // Any old file at the destination is removed before the rename. A failed rename
                // goes through onError, so the flags are reset the same way.
                apkFile.delete();
                if (!tmpFile.renameTo(apkFile)) {
                    onError(new IOException("cannot rename file to " + apkFile));
                } else {
                    BizLogBuilder.createTech("app_update_install_download_success")
                        .putValue("upgrade_version", appUpdateInfo.versionName)
                        .putValue("type", appUpdateInfo.type)
                        .putValue("duration", SystemClock.uptimeMillis() - startTime)
                        .commitAsync();
                    downloading = false;
                    checking = false;
                    showInstallNotification(apkFile);
                }
            }
        });
    }

    /**
     * Replaces the progress notification with a clickable one that carries the APK path, then
     * starts the installer at once. Tapping the notification later calls this method again through
     * onNotify.
     */
    private void showInstallNotification(File apkFile) {
        final NotificationCompat.Builder builder = NotificationService.createBuilder(NOTIFICATION_CHANNEL_ID);
        builder.setContentTitle("更新包下载完毕");
        builder.setContentText("更新包已下载完毕，点击更新");
        builder.setTicker("更新包已下载完毕，点击更新");
        NotificationService.showClickable(notificationId(), builder, INSTALL_NOTIFICATION_ACTION,
            new BundleBuilder().putString(FILE_PATH_KEY, apkFile.getAbsolutePath()).getBundle());

        ApkInstaller.from(AppContext.getInstance().getContext(), apkFile).install();
    }

    private void downloadAfuPatch(final String fileName, long fileSize, String soUrl, final String afuVersion) {
        postStatusMessage("checking apk file " + fileName + ", url=" + soUrl);
        final File targetFile;
        final Context context = AppContext.getInstance().getContext();
        final File upgradeRootFile;
        // an absolute path points to a local patch file instead of a download url
        if (soUrl.startsWith("/")) {
            targetFile = new File(soUrl);
            // For a local file, the expected size is its own length, so the check below passes
            // whenever the file exists.
            fileSize = targetFile.length();
            upgradeRootFile = null;
        } else {
            // Remote patches go under the internal files dir in one afu_upgrade folder.
            upgradeRootFile = new File(context.getFilesDir(), "afu_upgrade");
            targetFile = new File(upgradeRootFile, fileName);
        }
        // updateFromUrl passes a size of 0, so a cached non-empty file never matches and is always
        // downloaded again.
        if (targetFile.exists() && targetFile.isFile() && fileSize == targetFile.length()) {
            postStatusMessage("apk file already exists, starting to preload...");
            preloadAfu(targetFile);
            return;
        }

        final long startTime = SystemClock.uptimeMillis();
        BizLogBuilder.createTech("app_update_afu_download_start")
            .putValue("upgrade_version", afuVersion)
            .commitAsync();
        postStatusMessage("apk file does not exist, starting to download.....");

        // The whole folder is wiped and recreated before downloading, so at most one downloaded
        // patch is kept.
        if (null != upgradeRootFile) {
            FileUtils.deleteRecursive(upgradeRootFile);
            upgradeRootFile.mkdirs();
        }

        final File tmpFile = new File(targetFile.getParentFile(), targetFile.getName() + "_temp");
        FileDownloader.downloadAsync(soUrl, tmpFile, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(long downloadSize, long totalSize) {
                if (totalSize <= 0) {
                    return;
                }
                // AFU progress is only logged and broadcast; no notification is shown.
                postStatusMessage("download progress " + (downloadSize * 100.0f) / totalSize);
            }

            @Override
            public void onError(Exception e) {
                FileUtils.deleteRecursive(upgradeRootFile);
                postStatusMessage("apk file download failed, so sadly, error=" + e);
                // A download failure ends the run but does not set lastAfuFailTime; only a preload
                // error does.
                checking = false;
                BizLogBuilder.createTech("app_update_afu_download_failed")
                    .putValue("upgrade_version", afuVersion)
                    .putValue("message", ThrowableUtils.getRootCauseDescription(e))
                    .commitAsync();
            }

            @Override
            public void onSuccess(String path, File savedFile) {
                // Same temp-then-rename step as the APK path; a rename failure is treated as a
                // download error.
                targetFile.delete();
                if (!tmpFile.renameTo(targetFile)) {
                    onError(new IOException("cannot rename file to " + targetFile));
                } else {
                    // checking stays true until preloadListener reports done or error.
                    preloadAfu(targetFile);
                    BizLogBuilder.createTech("app_update_afu_download_success")
                        .putValue("upgrade_version", afuVersion)
                        .putValue("duration", SystemClock.uptimeMillis() - startTime)
                        .commitAsync();
                }
            }
        });
    }

    /**
     * Starts the preload service with the file's path, then attaches the shared listener. If the
     * start throws, the listener is never added, so checking is reset here.
     */
    private void preloadAfu(final File file) {
        postStatusMessage("start to afu preload " + file);
        try {
            AfuPreloadService.startPreloadService(AppContext.getInstance().getContext(), file.getAbsolutePath());
            AfuPreloadHelper.getInstance(AppContext.getInstance().getContext()).addListener(preloadListener);
        } catch (Exception e) {
            checking = false;
            LogFacade.warnThrowable(e);
        }
    }

    /**
     * Saved so the once-per-day dialog limit still applies after a process restart.
     */
    private void recordDialogShown() {
        lastShowDialogTime = System.currentTimeMillis();
        AppContext.getInstance().getPreferences().putLong(LAST_SHOW_DIALOG_TIME_KEY, lastShowDialogTime);
    }

    /**
     * Saved so that an AFU failure stops silent retries for the rest of the day, even across
     * restarts.
     */
    private void recordAfuFailure() {
        lastAfuFailTime = System.currentTimeMillis();
        AppContext.getInstance().getPreferences().putLong(LAST_AFU_FAIL_TIME_KEY, lastAfuFailTime);
    }

    /**
     * The value passed as version is used as the download url, or as a local path when it starts
     * with "/". Its md5 names the cached ".so" file, the expected size of 0 forces a download, and
     * the version sent to logs is null.
     */
    @Override
    public void updateFromUrl(String version) {
        if (AfuPreloadCompleteReceiver.isHandled()) {
            postStatusMessage("afu preload is already completed. please kill the main process!");
            return;
        }
        if (checking) {
            postStatusMessage("already checking, return");
            return;
        }
        if (TextUtils.isEmpty(version)) {
            postStatusMessage("empty url, return");
            return;
        }
        checking = true;
        downloadAfuPatch(FileDigestUtils.md5(version) + ".so", 0L, version, null);
    }

    /**
     * A user-triggered check, so it shows toasts and bypasses the daily dialog limit.
     */
    @Override
    public void forceCheckUpdate() {
        startUpdateCheck(true);
    }

    /**
     * Every move to the foreground starts an automatic check; the checking flag drops repeats
     * while one is running.
     */
    @Override
    public void onAppIntoForeground() {
        startUpdateCheck(false);
    }

    @Override
    public void onAppIntoBackground() {

    }

    /**
     * Each message is logged and posted under CHECK_AFU_MESSAGE_ACTION with the text under
     * MESSAGE_KEY, so any observer can follow the update progress.
     */
    private void postStatusMessage(String message) {
        LogFacade.infoObject("AppUpdater, message### " + message);
        Framework.getInstance().getNavigator()
            .postNotification(FrameworkNotification.create(UpdateMessageKeys.CHECK_AFU_MESSAGE_ACTION,
                new BundleBuilder().putString(UpdateMessageKeys.MESSAGE_KEY, message).getBundle()));
    }

    /**
     * Handles taps on the install notification. If the file still exists, the notification is
     * re-posted and the installer runs again; otherwise a toast is shown and the notification is
     * cancelled.
     */
    @Override
    public void onNotify(FrameworkNotification notification) {
        if (INSTALL_NOTIFICATION_ACTION.equals(notification.name)) {
            String filePath = BundleUtils.getString(notification.data, FILE_PATH_KEY);
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                showInstallNotification(file);
            } else {
                ToastUtils.showAppShortToast("安装包不存在");
                NotificationService.cancel(notificationId());
            }
        }
    }
}
