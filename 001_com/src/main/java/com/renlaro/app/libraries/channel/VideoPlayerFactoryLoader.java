/*
 * Loads a player factory object through DynamicLoader, first from an installed version and then by
 * checking the remote config and downloading a newer one. The first awaitReady call starts
 * loading, and later calls only queue their PlayerReadyCallback. The queue stays until
 * onFactoryLoaded or notifyFailure drains it under the lock and posts the results to the main
 * thread. An optional PlayerLoadListener hears each stage. Once the factory is loaded, it is
 * called reflectively through its invoke(String, Map) method. The class also serves as
 * DynamicLoader's LoadParams, naming the plugin config, target class and constructor.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VideoPlayerFactoryLoader implements DynamicLoader.LoadParams {

    private final static String logTag = "VideoPlayerFactoryLoader";

    /**
     * Guards videoFactory, loading and pendingCallbacks together. The zero-length array serves
     * only as a monitor.
     */
    private final byte[] lock = new byte[0];
    private final Context context;
    /**
     * Becomes non-null when a load succeeds, which is what isLoaded checks. It is volatile because
     * getVideoPlayer and getVersionName read it without the lock.
     */
    private volatile Object videoFactory;
    /**
     * True from the first awaitReady until success or failure, so only one load sequence runs at a
     * time.
     */
    private volatile boolean loading;
    private String configVersion;
    private String configUrl;
    private PlayerLoadListener listener;
    /**
     * A HashMap used as a set with unused values, so registering the same callback twice notifies
     * it only once.
     */
    private final HashMap<PlayerReadyCallback, Void> pendingCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so the Method is looked up from the first factory's class and then reused for every
     * instance.
     */
    private static Method invokeMethod = null;

    /**
     * Leaves configVersion and configUrl null, so VideoPlayerConfigLoader falls back to its
     * default config URL.
     */
    @Deprecated
    public VideoPlayerFactoryLoader(Context context) {
        this.context = context;
    }

    public VideoPlayerFactoryLoader(Context context, String configVersion, String configUrl) {
        this.context = context;
        this.configVersion = configVersion;
        this.configUrl = configUrl;
    }

    public void setListener(PlayerLoadListener listener) {
        this.listener = listener;
    }

    /**
     * When the factory is already loaded, onReady runs at once if the caller is on the main thread
     * and is posted there otherwise. No load is started in that case.
     */
    public void awaitReady(final PlayerReadyCallback callback) {

        if (isLoaded()) {
            if (callback != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onReady();
                } else {
                    final Handler handler = mainHandler;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onReady();
                        }
                    });
                }
            }
            return;
        }

        // 等到加载成功后，回调
        synchronized (lock) {
            // Queueing and the loading test share one lock, so the callback is either drained by
            // the running load or covered by the load this call starts.
            if (callback != null) {
                pendingCallbacks.put(callback, null);
            }

            // Only the caller that flips loading from false to true goes on to start
            // DynamicLoader.
            if (loading) {
                return;
            }
            loading = true;
        }

        DynamicLoader.setLogEnabled(false);
        // Loading an installed version comes first. Success installs the factory and still checks
        // for updates, while failure goes straight to the update check, which then becomes the
        // only path to a factory.
        DynamicLoader.loadExistingVersion(context, this, new DynamicLoader.LoadCallback() {
            @Override
            public void onStart() {
                final PlayerLoadListener listener1 = listener;
                if (listener1 != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener1.onReady();
                        }
                    });
                }
            }

            // The waiting callbacks are released here, so the non-null versionInfo tells
            // checkUpdate not to notify them again.
            @Override
            public void onSuccess(final VersionInfo versionInfo, Object factory) {
                onFactoryLoaded(factory, false);
                // 加载成功后，检查更新
                checkUpdate(versionInfo);
            }

            @Override
            public void onFailure(Throwable tr) {
                // 加载失败后，检查更新
                checkUpdate(null);
            }
        });
    }

    /**
     * Clears loading so a later awaitReady can start a new attempt. The queue is copied under the
     * lock and the callbacks run outside it on the main thread.
     */
    private void notifyFailure(final int code, final String message) {
        final Set<PlayerReadyCallback> callbacks;
        synchronized (lock) {
            loading = false;
            callbacks = new HashSet<>(pendingCallbacks.keySet());
            pendingCallbacks.clear();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerReadyCallback callback : callbacks) {
                    if (callback != null) {
                        callback.onFailure(code, message);
                    }
                }
                PlayerLoadListener listener1 = listener;
                if (listener1 != null) {
                    listener1.onFailure(code, message);
                }
            }
        });
    }

    /**
     * isUpdate is true only for a factory that came from a fresh download with no prior version
     * loaded.
     */
    private void onFactoryLoaded(Object factory, final boolean isUpdate) {
        final Set<PlayerReadyCallback> callbacks;
        synchronized (lock) {
            videoFactory = factory;
            loading = false;
            callbacks = new HashSet<>(pendingCallbacks.keySet());
            pendingCallbacks.clear();
        }
        AppLog.logInfo((Object) ("VideoPlayerFactoryLoader load video version " + getVersionName()));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerReadyCallback callback : callbacks) {
                    if (callback != null) {
                        callback.onReady();
                    }
                }
                PlayerLoadListener listener1 = listener;
                if (listener1 != null) {
                    listener1.onLoaded(isUpdate);
                }
            }
        });
    }

    // 检查更新
    private void checkUpdate(final VersionInfo versionInfo) {

        // When versionInfo is null no factory exists, so every failure below must call
        // notifyFailure or the waiting callbacks are never released. When it is non-null, failures
        // reach only the listener.
        final PlayerLoadListener currentListener = listener;

        if (currentListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    currentListener.onLoading();
                }
            });
        }

        // The config loader posts its result to the main thread, so both methods below run there
        // and can start the AsyncTask.
        VideoPlayerConfigLoader.create(configVersion, configUrl).load(new VideoPlayerConfigLoader.ConfigCallback() {

            @Override
            public void onSuccess(VideoPlayerConfig videoPlayerConfig) {
                if (videoPlayerConfig == null) {
                    onFailure(0, "update info is null");
                    return;
                }
                final String updateUrl = videoPlayerConfig.updateUrl;
                final String newVersion = videoPlayerConfig.version;
                AppLog.logInfo((Object) ("VideoPlayerFactoryLoader check version newVersion " + newVersion + ", loaded version " + versionInfo));
                // Empty strings come from keys missing in the config JSON. Calling onFailure sends
                // this case through the same listener and callback handling as a network error.
                if (TextUtils.isEmpty(updateUrl) || TextUtils.isEmpty(newVersion)) {
                    onFailure(0, "version or url is empty");
                    return;
                }
                if (currentListener != null) {
                    // Fires before the version comparison, so it is reported even when no download
                    // follows.
                    currentListener.onUpdateAvailable();
                }
                // A download happens when nothing is loaded, or when compareVersions returns a
                // positive value for the remote version against the loaded one.
                final boolean needUpdate = versionInfo == null || VersionInfo.compareVersions(newVersion, versionInfo.versionName) > 0;
                if (needUpdate) {
                    new AsyncTask<Object, Object, Object>() {

                        @Override
                        protected Object doInBackground(Object... params) {
                            // The target is files/tmp/uvp_<version>.so. Any earlier file with that
                            // name is deleted first, so the existence check below cannot pass on a
                            // leftover file.
                            File tmpdir = new File(context.getFilesDir(), "tmp");
                            tmpdir.mkdirs();
                            final File file = new File(tmpdir, "uvp_" + newVersion + ".so");
                            file.delete();
                            try {
                                FileDownloader.downloadToFile(updateUrl, file, null);
                                if (!file.exists()) {
                                    throw new Exception("Download file not exist");
                                }
                            } catch (Throwable tr) {
                                AppLog.logError((Object) "VideoPlayerFactoryLoader new version load download fail, sad!!!");
                                AppLog.logError(tr);
                                file.delete();
                                // A failed update keeps the factory that is already loaded. Only a
                                // first-time install reports the failure to the waiting callbacks.
                                if (versionInfo == null) {
                                    notifyFailure(0, rootCause(tr).getMessage());
                                }
                                return null;
                            }
                            // update tells DynamicLoader whether an older version exists. The
                            // downloaded file is deleted on either outcome.
                            boolean update = versionInfo != null;
                            DynamicLoader.loadNewVersion(update, context, versionInfo == null ? null : versionInfo.versionName, newVersion, file,
                                    VideoPlayerFactoryLoader.this, new DynamicLoader.LoadCallback() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(VersionInfo loadedVersion, Object o) {
                                            file.delete();
                                            // When a factory is already loaded, the newly loaded
                                            // one is not installed into videoFactory.
                                            if (versionInfo == null) {
                                                onFactoryLoaded(o, true);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable e) {
                                            file.delete();
                                            if (versionInfo == null) {
                                                // Code 1 marks an install failure, and code 0 marks
                                                // config or download failures.
                                                notifyFailure(1, rootCause(e).getMessage());
                                            }
                                        }
                                    });
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            // Reached both from the config loader and directly from the checks in onSuccess. The
            // listener always receives code 0, whatever errCode is.
            @Override
            public void onFailure(final int errCode, final String errMessage) {
                AppLog.logError((Object) ("VideoPlayerFactoryLoader video check update onFailure " + errCode + " " + errMessage));
                if (currentListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentListener.onUpdateFailure(0, errMessage);
                        }
                    });
                }
                if (versionInfo == null) {
                    notifyFailure(0, errMessage);
                }
            }
        });
    }

    public boolean isLoaded() {
        synchronized (lock) {
            return videoFactory != null;
        }
    }

    /**
     * Waits for the factory, then calls its getVideoPlayer through invoke. The result or the error
     * reaches callback on the main thread, so callback must be non-null.
     */
    public void getVideoPlayer(final String videoType, final Map<String, Object> params, final VideoPlayerCallback callback) {

        awaitReady(new PlayerReadyCallback() {
            @Override
            public void onReady() {
                Map<String, Object> map;
                if (params == null) {
                    map = new HashMap<>();
                } else {
                    map = params;
                }
                // A caller-supplied map is modified in place, so reusing one map keeps the last
                // video_type written.
                map.put("video_type", videoType);
                Object result = null;
                try {
                    result = invokeReflective(videoFactory, "getVideoPlayer", map);
                } catch (Throwable tr) {
                    AppLog.logError(tr);
                    Throwable rootCause = rootCause(tr);
                    onFailure(0, rootCause == null ? "invoke error" : rootCause.getMessage());
                    return;
                }
                if (result == null) {
                    onFailure(0, "Video Object is null");
                } else {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                callback.onFailure(errCode, errMessage);
            }
        });
    }

    public String getVersionName() {
        return (String) VideoPlayerFactoryLoader.invokeSafely(videoFactory, "getVersionName", null);
    }

    /**
     * Returns null on any error, including when no factory is loaded yet, so getVersionName is
     * null before loading.
     */
    private static Object invokeSafely(Object videoObject, String methodName, Map<String, Object> params) {
        try {
            return invokeReflective(videoObject, methodName, params);
        } catch (Throwable tr) {
            AppLog.logError(tr);
        }
        return null;
    }

    /**
     * Every factory call goes through the target's public invoke(String, Map), with the wanted
     * method named as a string. Errors thrown inside arrive wrapped, which is why callers unwrap
     * them with rootCause.
     */
    private static Object invokeReflective(Object videoObject, String methodName, Map<String, Object> params) throws Throwable {
        if (videoObject == null) {
            throw new IllegalArgumentException("video factory object is null");
        }
        if (VideoPlayerFactoryLoader.invokeMethod == null) {
            invokeMethod = videoObject.getClass().getMethod("invoke", String.class, Map.class);
        }
        return invokeMethod.invoke(videoObject, methodName, params);
    }

    /**
     * Follows getCause to the innermost throwable and returns null only for null input. For
     * example, an InvocationTargetException wrapping a RuntimeException that wraps an IOException
     * yields the IOException.
     */
    private static Throwable rootCause(Throwable throwable) {
        if (throwable != null) {
            while (true) {
                Throwable cause = throwable.getCause();
                if (cause == null) {
                    break;
                }
                throwable = cause;
            }
        }
        return throwable;
    }

    /**
     * DynamicLoader reads these LoadParams to find the plugin files and to build the target class
     * with a single Context argument.
     */
    @Override
    public LoaderConfig getVersionConfig() {
        return new UniformPlayerPluginConfig();
    }

    @Override
    public Class[] getConstructorTypes() {
        return new Class[]{Context.class};
    }

    /**
     * Uses the Context that DynamicLoader passes in, not the field, and ignores versionInfo.
     */
    @Override
    public Object[] getConstructorArgs(Context context, VersionInfo versionInfo) {
        return new Object[]{context};
    }

    @Override
    public String getTag() {
        return "uvp_loader";
    }

    @Override
    public String getMiniVersion() {
        return "2.1.0";
    }

    @Override
    public String getTargetClassName() {
        return "com.jalvevia.videoplayer.VideoPlayerFactory";
    }

    @Override
    public boolean shouldUseProxyContext() {
        return false;
    }
}
