/*
 * Process-wide loader for a downloadable video player plugin. The constructor attaches a listener
 * that turns each load and update-check stage of the factory loader into a tech log event.
 * getPlayer hands out one cached player, built on first success and reused until release, while
 * createPlayer builds a new proxy on every call for the caller to own. mode is only stored for
 * callers and is not read here.
 */
package com.renlaro.app.videoloader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.jalvevia.videoplayer.api.base.UVideoPlayerProxy;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PlayerLoadListener;
import com.renlaro.app.libraries.channel.VideoPlayerCallback;
import com.renlaro.app.libraries.channel.VideoPlayerFactoryLoader;
import com.renlaro.app.stat.BizLogBuilder;

/**
 * 管理播放器资源
 */

public class HostAppVideoLoader {

    private static final String LOG_TAG = "HostAppVideoLoader##";

    /**
     * Values for setMode and getMode; a new loader starts unset.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_UNSET = -1;

    /**
     * Volatile so the double-checked getInstance publishes a fully built instance.
     */
    private static volatile HostAppVideoLoader sInstance;

    private final VideoPlayerFactoryLoader downloader;
    private UVideoPlayerProxy player;
    private Object playerObject;
    private Context appContext;
    private int mode = STATUS_UNSET;

    /**
     * The context passed on the first call builds the instance; contexts on later calls are
     * ignored.
     */
    public static HostAppVideoLoader getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HostAppVideoLoader.class) {
                if (sInstance == null) {
                    sInstance = new HostAppVideoLoader(context);
                }
            }
        }
        return sInstance;
    }

    private HostAppVideoLoader(Context context) {

        // Keeps the application context rather than the caller's, so the singleton does not hold a
        // short-lived context through this field.
        appContext = context.getApplicationContext();
        downloader = new VideoPlayerFactoryLoader(context);
        // Each stage logs at error level to Logcat and sends a tech event; failure events carry
        // type and message joined by an underscore, e.g. 3_timeout for type 3 with message
        // timeout.
        downloader.setListener(new PlayerLoadListener() {
            @Override
            public void onReady() {
                Log.e(LOG_TAG, "onLoadStart");
                BizLogBuilder.createTech("video_player_load_start").commitAsync();
            }

            @Override
            public void onLoaded(boolean existedFactory) {
                Log.e(LOG_TAG, "onLoadSuccess: " + existedFactory);
                BizLogBuilder.createTech("video_player_load_success")
                    .putValue("k1", existedFactory)
                    .commitAsync();
            }

            @Override
            public void onFailure(int expType, String msg) {
                Log.e(LOG_TAG, "onLoadFail: " + msg);
                BizLogBuilder.createTech("video_player_load_fail")
                    .putValue("k1", expType + "_" + msg)
                    .commitAsync();
            }

            @Override
            public void onLoading() {
                Log.e(LOG_TAG, "onCheckUpdateStart");
                BizLogBuilder.createTech("video_player_check_update_start").commitAsync();
            }

            @Override
            public void onUpdateAvailable() {
                Log.e(LOG_TAG, "onCheckUpdateSuccess");
                BizLogBuilder.createTech("video_player_check_update_success").commitAsync();
            }

            @Override
            public void onUpdateFailure(int expType, String msg) {
                Log.e(LOG_TAG, "onCheckUpdateFail: " + msg);
                BizLogBuilder.createTech("video_player_check_update_fail")
                    .putValue("k1", expType + "_" + msg)
                    .commitAsync();
            }
        });
    }

    public void checkUpdate() {
        // Starts the factory loader with no callback of its own; its progress still reaches the
        // tech log through the listener set in the constructor.
        downloader.awaitReady(null);
    }

    /**
     * @return 获取本地已经下载好的播放器插件的版本
     */
    public String getLocalVersion() {
        return downloader.getVersionName();
    }

    /**
     * @param uniqueKey 标识播放器id
     *                  加载播放器
     */
    public void getPlayer(String uniqueKey, @NonNull final LoadCallback callback) {

        LogFacade.debugObject("VideoLoader getVideoPlayer");
        // A cached player is returned synchronously on the caller's thread; otherwise the answer
        // comes through the factory loader's callback.
        if (player != null) {
            LogFacade.debugObject("VideoLoader getVideoPlayer user cache:" + player.hashCode());
            callback.onSuccess(player);
            return;
        }

        downloader.getVideoPlayer(uniqueKey, null, new VideoPlayerCallback() {
            @Override
            public void onSuccess(Object data) {
                // A null result is reported as an error with code 0 and message null obj.
                if (data != null) {
                    playerObject = data;
                    // Caches both the raw object and its proxy; release clears them together.
                    player = new UVideoPlayerProxy(playerObject);
                    LogFacade.debugObject("VideoLoader getVideoPlayer new player:" + player.hashCode());
                    callback.onSuccess(player);
                } else {
                    onFailure(0, "null obj");
                }
            }

            @Override
            public void onFailure(int majorCode, String message) {
                callback.onError(majorCode, message);
            }
        });
    }

    /**
     * Nothing is cached here, so release does not touch players made by this method.
     */
    public void createPlayer(String uniqueKey, @NonNull final LoadCallback callback) {
        downloader.getVideoPlayer(uniqueKey, null, new VideoPlayerCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    callback.onSuccess(new UVideoPlayerProxy(data));
                } else {
                    onFailure(0, "null obj");
                }
            }

            @Override
            public void onFailure(int majorCode, String message) {
                callback.onError(majorCode, message);
            }
        });
    }

    public void release() {
        // Stops and releases only the cached player, then clears the cache so the next getPlayer
        // loads a fresh one; with nothing cached it does nothing.
        if (playerObject != null) {
            player.stop();
            player.release();
            player = null;
            playerObject = null;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Receives the result of getPlayer or createPlayer: either the player proxy or an error code
     * and message.
     */
    public interface LoadCallback {

        void onError(int code, String msg);

        void onSuccess(UVideoPlayerProxy player);
    }
}
