/*
 * Preloads an update APK on one background HandlerThread: the file at the given path is moved or
 * copied into a new numbered version directory, parsed and checked against the host package, its
 * native libraries for the device ABI are unpacked, and its dex is loaded to prove the application
 * class resolves. Each stage sets a volatile state value and is reported through the optional
 * PreloadCallback, while logMessage keeps the latest 20 log lines. On failure the version
 * directory is removed and a moved APK is put back. On success a broadcast is posted to the main
 * thread, the app's processes are killed, a listener named in metadata is called, and the current
 * process ends.
 */
package alnevik.afu.core.preload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renlaro.app.libraries.channel.AfuPackageChecker;
import com.renlaro.app.libraries.channel.ActionReporter;
import com.renlaro.app.libraries.channel.FileUtils;
import com.renlaro.app.libraries.channel.AfuLogger;
import com.renlaro.app.libraries.channel.MetaDataReader;
import com.renlaro.app.libraries.channel.ProcessUtils;
import com.renlaro.app.libraries.channel.UpgradePaths;
import com.renlaro.app.libraries.channel.UpgradeVersionInfo;
import com.renlaro.app.libraries.channel.VersionInfoFinder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 预加载管理器 - 管理 AFU 热更包的预加载过程
 * 采用 Singleton 模式 + 后台工作线程，支持进度回调
 */
public class PreloadManager {

    /** 预加载过程的状态常量 */
    public static final int STATE_IDLE = 0;
    public static final int STATE_REQUESTED = 1;
    public static final int STATE_COPYING = 2;
    public static final int STATE_CHECKING = 3;
    public static final int STATE_EXTRACTING = 4;
    public static final int STATE_COMPLETE = 5;
    /**
     * STATE_FINISHED has the same value as STATE_COMPLETE, so after the final updateState
     * isPreloading returns false and onProgress reports progress equal to the total.
     */
    public static final int STATE_FINISHED = 5;

    /**
     * Created by the first getInstance call; later calls ignore the context they pass.
     */
    private static PreloadManager instance;

    /**
     * The application context is kept so the long-lived singleton holds no Activity.
     */
    private final Context appContext;
    private final Handler mainHandler;
    /**
     * Each preloaded version gets a subdirectory here named by its local version number.
     */
    private final File versionsDir;
    private final HandlerThread workerThread;
    /**
     * Every request is posted to this handler, so preloads run one at a time in arrival order.
     */
    private final Handler workerHandler;
    /**
     * Written on the worker thread and copied by getLogs from any thread, hence the synchronized
     * wrapper; logMessage caps it at 20 entries.
     */
    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());

    /**
     * Callbacks run on the worker thread, not the main thread.
     */
    private PreloadCallback listener;
    /**
     * Both are volatile because the worker writes them while the getters may be called from other
     * threads.
     */
    private volatile String preloadPath;
    private volatile int state = STATE_IDLE;

    /**
     * Set only after every preload step has succeeded; once true, startPreload just reports
     * completion again.
     */
    private static volatile boolean preloadCompleted;

    /**
     * In this class onProgress always gets STATE_COMPLETE as total, and onFailure always gets
     * STATE_REQUESTED as errorCode.
     */
    public interface PreloadCallback {
        void onStart(String path);
        void onProgress(String path, int progress, int total);
        void onComplete(String path);
        void onFailure(String path, int errorCode, String msg);
        void onLog(String message);
    }

    /** 获取单例实例 */
    public static PreloadManager getInstance(Context context) {
        // The unlocked check skips the lock once the instance exists; the check inside the lock
        // stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager(context);
                }
            }
        }
        return instance;
    }

    private PreloadManager(Context context) {
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        versionsDir = new File(UpgradePaths.getBaseDir(context), "versions");
        workerThread = new HandlerThread("afu_preload_thread");
        // The thread is started before getLooper so the handler can bind to its looper; it keeps
        // running until release.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /** 设置预加载回调 */
    public void setListener(PreloadCallback cb) { listener = cb; }

    /** 是否正在预加载 */
    public boolean isPreloading() { return state > STATE_IDLE && state < STATE_COMPLETE; }

    /** 预加载是否完成 */
    public boolean isPreloadCompleted() { return preloadCompleted; }

    /** 获取当前状态 */
    public int getState() { return state; }

    /** 获取正在预加载的路径 */
    public String getPreloadPath() { return preloadPath; }

    /**
     * 启动预加载
     * 在工作线程中执行：复制 APK -> 校验 -> 解压 SO -> 加载 Dex
     * 通过回调报告进度和结果，成功后结束应用的各个进程
     */
    public void startPreload(final String path) {
        // The work is queued, so startPreload returns at once and a second call waits for the
        // first to finish.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reports the path of the earlier successful preload, not the new argument, and
                // leaves state unchanged.
                if (preloadCompleted) {
                    logMessage("PreLoad request, preload already completed, return.");
                    notifyComplete(preloadPath);
                    return;
                }

                preloadPath = path;
                updateState(path, STATE_REQUESTED);
                notifyStart(path);

                // elapsedRealtime is used for all timings so wall-clock changes do not skew them.
                long totalStart = SystemClock.elapsedRealtime();
                ActionReporter.report("afu_preload_start");

                // Declared outside the try so the cleanup after the catch can tell how far the
                // work got.
                Throwable err = null;
                boolean apkMoved = false;
                File sourceApk = null;
                File versionDir = null;
                UpgradeVersionInfo version = null;
                String appVersion = null;
                FileLock lock = null;
                FileOutputStream lockOs = null;
                File lockFile = null;
                try {
                    logMessage("PreLoad request " + path);
                    sourceApk = new File(path);
                    // Each of these checks throws into the catch below, which turns it into a
                    // failure callback.
                    if (!sourceApk.exists()) {
                        throw new FileNotFoundException(path);
                    }
                    if (!sourceApk.isFile()) {
                        throw new FileNotFoundException(path);
                    }
                    if (!sourceApk.canRead()) {
                        throw new SecurityException("cannot access file: " + path);
                    }

                    // 统计已有版本数，确定新版本号（递增）
                    List<UpgradeVersionInfo> existingVersions = VersionInfoFinder.findVersions(versionsDir);
                    logMessage("PreLoad exist versions count=" + existingVersions.size());
                    // The first entry's localVersion plus one is the new number: if it is 3 the
                    // new directory is versions/4; with no versions found it is 1.
                    int newLocalVersion = existingVersions.size() > 0
                            ? existingVersions.get(0).localVersion + 1 : 1;
                    logMessage("PreLoad newLocalVersion=" + newLocalVersion);

                    // 在版本目录下创建版本子目录结构
                    versionDir = new File(versionsDir, String.valueOf(newLocalVersion));
                    // Clearing leftovers first matters because mkdirs returns false when the
                    // directory already exists, which would fail the preload.
                    FileUtils.deleteRecursive(versionDir);
                    if (!versionDir.mkdirs()) {
                        throw new SecurityException("cannot make version dir: " + versionDir);
                    }
                    // 版本锁文件，用于多进程并发安全
                    lockFile = new File(versionDir, "version.lock");
                    lockOs = new FileOutputStream(lockFile);
                    // lock() blocks until this process holds the exclusive lock; it is released
                    // after the catch on both success and failure.
                    lock = lockOs.getChannel().lock();
                    // 版本信息解析 - 根据版本目录创建版本信息对象
                    version = new UpgradeVersionInfo(newLocalVersion, versionDir);
                    logMessage("preload version = " + version);

                    // 移动 APK 到版本目录，移动失败则复制
                    long startCopy = SystemClock.elapsedRealtime();
                    // renameTo only succeeds within one filesystem; if it fails the file is copied
                    // instead, and apkMoved records which happened so failure cleanup knows
                    // whether to move it back.
                    if (sourceApk.renameTo(version.apkFile) && version.apkFile.exists()) {
                        logMessage("Preload apk moved.");
                        apkMoved = true;
                    } else {
                        logMessage("Preload apk fail to move, try copy.");
                        FileUtils.copyFile(sourceApk, version.apkFile);
                        apkMoved = false;
                    }
                    // 校验 APK 文件
                    version.validateApkFile();
                    long copyTime = SystemClock.elapsedRealtime() - startCopy;
                    logMessage("PreLoad copy apk time=" + copyTime);
                    ActionReporter.report("afu_preload_copy_apk", "time", String.valueOf(copyTime));
                    updateState(path, STATE_COPYING);

                    // 读取补丁包与宿主的包信息
                    long startLoadPkg = SystemClock.elapsedRealtime();
                    // Both package infos carry signatures and metadata so the checker can compare
                    // patch and host.
                    version.loadPackageInfoWithFlags(appContext, PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
                    PackageInfo patchPkg = version.getPackageInfo();
                    PackageManager pm = appContext.getPackageManager();
                    PackageInfo hostPkg = pm.getPackageInfo(appContext.getPackageName(),
                            PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
                    appVersion = patchPkg.versionName;
                    // May be null or empty when the patch declares no Application class; that case
                    // is handled before class loading.
                    String appClsName = patchPkg.applicationInfo.className;
                    long pkgTime = SystemClock.elapsedRealtime() - startLoadPkg;
                    logMessage("PreLoad loadPackageInfo time=" + pkgTime
                            + ", upgradeVersion=" + appVersion + ", application_class_name=" + appClsName);
                    ActionReporter.report("afu_preload_package", "time", String.valueOf(pkgTime), "upgrade_version", appVersion);

                    // 检查补丁包是否可用
                    AfuPackageChecker checker = (AfuPackageChecker) MetaDataReader.newInstanceFromMeta(appContext, "afu_package_checker");
                    logMessage("PreLoad check package, meta data package checker=" + checker);
                    if (checker == null) {
                        logMessage("PreLoad check package, meta data package checker is null, use default.");
                        checker = new AfuPackageChecker.DefaultAfuPackageChecker();
                    }
                    checker.checkUpgrade(appContext, hostPkg, patchPkg);
                    logMessage("PreLoad check package ok.");
                    updateState(path, STATE_CHECKING);

                    // 解压当前 ABI 的 so 文件到版本目录
                    long startExtract = SystemClock.elapsedRealtime();
                    File soDir = new File(versionDir, "lib/arm");
                    // versionDir was just emptied and recreated, so mkdirs normally creates the
                    // directory and returns true.
                    if (soDir.mkdirs()) {
                        logMessage("PreLoad start to extract so files...");
                        extractSoFiles(version.apkFile, soDir);
                        long extractTime = SystemClock.elapsedRealtime() - startExtract;
                        logMessage("PreLoad extractSoFiles time=" + extractTime);
                        ActionReporter.report("afu_preload_extract_so", "time", String.valueOf(extractTime), "upgrade_version", appVersion);
                        updateState(path, STATE_EXTRACTING);
                    } else {
                        throw new SecurityException("cannot make so dir: " + soDir);
                    }

                    // 加载 dex 文件并创建类加载器对象
                    logMessage("PreLoad start to load class loader...");
                    long startLoadCls = SystemClock.elapsedRealtime();
                    ClassLoader hostClassLoader = appContext.getClassLoader();
                    // Loading the named Application class through the new class loader confirms
                    // the dex is usable; a missing class throws and fails the preload.
                    version.loadDex(hostClassLoader, null);
                    Class<?> appCls = null;
                    if (TextUtils.isEmpty(appClsName)) {
                        AfuLogger.logWarning("Application class is empty");
                    } else {
                        appCls = version.getClassLoader().loadClass(appClsName);
                    }
                    long clsTime = SystemClock.elapsedRealtime() - startLoadCls;
                    logMessage("Preload class loader, new_application_class=" + appCls + ", time=" + clsTime);
                    ActionReporter.report("afu_preload_class_loader", "time", String.valueOf(clsTime), "upgrade_version", appVersion);

                    // 删除过期旧版本
                    logMessage("PreLoad start to delete old versions...");
                    // The loop starts at index 1, skipping the first found version, the one the
                    // new number was built from.
                    if (existingVersions.size() > 1) {
                        for (int i = 1; i < existingVersions.size(); i++) {
                            existingVersions.get(i).isVersionDirValid();
                        }
                    }
                    logMessage("PreLoad start to delete origin apk file...");
                    // Runs only after every step succeeded; when the APK was moved the source path
                    // is already gone.
                    FileUtils.deleteRecursive(sourceApk);

                    // Set before the completion callback so any request queued after this one sees
                    // the preload as done.
                    preloadCompleted = true;
                    long totalTime = SystemClock.elapsedRealtime() - totalStart;
                    logMessage("Preload complete, local version " + newLocalVersion + ", total time=" + totalTime);
                    ActionReporter.report("afu_preload_success", "time", String.valueOf(totalTime), "upgrade_version", appVersion);
                    updateState(path, STATE_FINISHED);
                    notifyComplete(path);
                } catch (Throwable t) {
                    // The innermost cause is kept so the reported class name and message describe
                    // the real failure.
                    err = getRootCause(t);
                    logMessage(err);
                    logMessage("Preload failed, so sadly.................");
                }

                // 释放锁、删除锁文件
                FileUtils.releaseQuietly(lock);
                FileUtils.closeQuietly(lockOs);
                FileUtils.deleteRecursive(lockFile);

                // 如果失败，清理现场
                if (null != err) {
                    // Clearing the logs on failure means getLogs afterwards returns only lines
                    // logged later.
                    logs.clear();
                    // Only a moved APK is renamed back; after a copy the source file was never
                    // touched.
                    if (null != version && null != sourceApk && apkMoved) {
                        AfuLogger.logDebug("Preload failed, move the apk back to " + sourceApk);
                        version.apkFile.renameTo(sourceApk);
                    }
                    FileUtils.deleteRecursive(versionDir);
                    // appVersion is still null here if the failure happened before the patch
                    // package info was read.
                    ActionReporter.report("afu_preload_fail", "cls", err.getClass().getName(), "msg", err.getMessage(), "upgrade_version", appVersion);
                    // notifyFailure resets state to idle and clears preloadPath, so isPreloading
                    // is false and a new request can run.
                    notifyFailure(path, STATE_REQUESTED, err.toString());
                    return;
                }

                // 成功后通知主线程发送广播，并依次结束主进程、其它进程和本进程
                logMessage("Preload successfully, congratulations!!!!!!!!!!!!!!");
                // mainPid, as returned by getCurrentPid, is passed to the broadcast and is the
                // first process killed.
                final int mainPid = ProcessUtils.getCurrentPid(appContext);
                List<Integer> otherPids = ProcessUtils.getSiblingProcessIds(appContext);
                final String upgradeVersion = appVersion;
                // post does not wait, so the worker goes on to kill processes while the broadcast
                // is sent on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AfuLogger.logDebug("Preload complete, send broadcast.");
                        AfuPreloadCompleteReceiver.sendPreloadComplete(appContext, upgradeVersion, mainPid);
                    }
                });
                ProcessUtils.killProcesses(appContext, Collections.singletonList(mainPid));
                AfuLogger.logDebug("Preload, main process is gone, wait other processes to kill self...");
                // Waits at most 200 × 50 ms, about 10 seconds, for the other processes to exit on
                // their own before killing those still running.
                for (int i = 0; i < 200 && ProcessUtils.isAnyProcessRunning(appContext, otherPids); i++) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        AfuLogger.logWarning(e);
                    }
                }
                ProcessUtils.killProcesses(appContext, otherPids);
                AfuLogger.logDebug("Preload, other processes are all gone...");
                // A one-second pause follows before the completion listener is created.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    AfuLogger.logWarning(e);
                }
                // A fresh listener instance is built from metadata on each success, and only the
                // overload without a version is called.
                PreloadCompleteListener completeListener = (PreloadCompleteListener) MetaDataReader.newInstanceFromMeta(appContext,
                        "afu_preload_complete_listener");
                AfuLogger.logDebug("Preload, AfuPreloadCompleteListener=" + completeListener);
                if (completeListener != null) {
                    completeListener.onPreloadComplete(appContext);
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        AfuLogger.logWarning(e);
                    }
                }
                AfuLogger.logDebug("Preload finally, all done, kill my self.");
                // Ends the current process, so this runnable never returns after a successful
                // preload.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * 输出日志并通知回调
     * @param obj 日志内容（Throwable 输出警告日志，其它输出调试日志）
     */
    private void logMessage(Object obj) {
        // Null messages are dropped before reaching the logger, the buffer or the callback.
        if (obj == null) return;
        if (obj instanceof Throwable) {
            AfuLogger.logWarning(obj);
        } else {
            AfuLogger.logDebug(obj);
        }
        String msg = obj.toString();
        logs.add(msg);
        // Keeps the newest 20 lines: the 21st add removes the oldest entry.
        if (logs.size() > 20) {
            logs.remove(0);
        }
        // The listener is read once into a local so a concurrent setListener(null) cannot null it
        // between the check and the call.
        PreloadCallback cb = listener;
        if (cb != null) {
            cb.onLog(msg);
        }
    }

    private void notifyStart(String path) {
        PreloadCallback cb = listener;
        if (cb != null) {
            cb.onStart(path);
        }
    }

    /**
     * progress is a state constant measured against STATE_COMPLETE; STATE_CHECKING, for example,
     * reports 3 of 5.
     */
    private void updateState(String path, int progress) {
        state = progress;
        PreloadCallback cb = listener;
        if (cb != null) {
            cb.onProgress(path, progress, STATE_COMPLETE);
        }
    }

    private void notifyFailure(String path, int errorCode, String msg) {
        // Resetting here lets isPreloading return false and getPreloadPath return null after any
        // failure.
        preloadPath = null;
        state = STATE_IDLE;
        PreloadCallback cb = listener;
        if (cb != null) {
            cb.onFailure(path, errorCode, msg);
        }
    }

    private void notifyComplete(final String path) {
        PreloadCallback cb = listener;
        if (cb != null) {
            cb.onComplete(path);
        }
    }

    /** 获取日志副本 */
    public List<String> getLogs() {
        // Returns a snapshot so callers can iterate without holding the list's lock.
        return new ArrayList<>(logs);
    }

    /** 释放资源，停止工作线程 */
    public void release() {
        // Looper.quit drops queued requests, and after it further startPreload posts are not run.
        workerThread.quit();
    }

    private static void extractSoFiles(File apkFile, File soDir) throws Exception {
        ZipFile zipFile = new ZipFile(apkFile);
        List<String> supportedAbis = new ArrayList<>();
        // On API 21 and later SUPPORTED_ABIS lists ABIs in the device's order of preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportedAbis.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        } else {
            // before API 21 only CPU_ABI and CPU_ABI2 are available
            supportedAbis.add(Build.CPU_ABI);
            supportedAbis.add(Build.CPU_ABI2);
        }
        AfuLogger.logDebug("extractSoFiles abiList=" + supportedAbis);
        boolean extracted = false;
        // ABIs are tried in order and the search stops after the first one that yields any .so
        // file, so if arm64-v8a libraries are found no later ABI is extracted.
        for (String abi : supportedAbis) {
            String prefix = "lib/" + abi;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String entryName = entry.getName();
                if (!entryName.startsWith(prefix)) {
                    continue;
                }
                if (!entryName.endsWith(".so")) {
                    continue;
                }
                AfuLogger.logDebug("extractSoFiles " + entry);
                // Keeps only the text after the last separator, so lib/arm64-v8a/libfoo.so is
                // written as soDir/libfoo.so with no subdirectories.
                String soFileName = entryName.substring(entryName.lastIndexOf(File.separator) + 1, entryName.length());

                // Save so file
                InputStream is = null;
                BufferedOutputStream os = null;
                try {
                    is = zipFile.getInputStream(entry);
                    os = new BufferedOutputStream(new FileOutputStream(new File(soDir, soFileName)));
                    // Copies in 8 KB chunks until read returns -1 at the end of the entry.
                    byte[] buffer = new byte[8192];
                    int length = is.read(buffer);
                    while (length != -1) {
                        os.write(buffer, 0, length);
                        length = is.read(buffer);
                    }
                    os.flush();
                } finally {
                    FileUtils.closeQuietly(is);
                    FileUtils.closeQuietly(os);
                }

                extracted = true;
            }
            if (extracted) {
                break;
            }
        }
    }

    /**
     * Follows getCause until it returns null and returns that innermost throwable; a null argument
     * is returned unchanged.
     */
    private static Throwable getRootCause(Throwable t) {
        if (null != t) {
            while (null != t.getCause()) {
                t = t.getCause();
            }
        }
        return t;
    }
}
