/*
 * Declares what callers can do with a video player. A data source is set either from a URL or from
 * vid and sts strings. Nested listener interfaces report preparation, info, size, seek, loading,
 * error, completion, state and rendering events. Playback is driven from prepare through release,
 * and further methods cover mute, looping, volume, scaling, rotation, display surface, caching and
 * logging. Each listener interface here has a matching Invoker stub in this package, which turns a
 * method name and parameter map into a typed call on the listener.
 */
package com.jalvevia.videoplayer.api.base;

import android.view.Surface;
import android.view.SurfaceHolder;

public interface UVideoPlayer {

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnInfoListener {
        /**
         * Here extra is a long, while OnErrorListener passes extra as a String; the two stubs read
         * that key with different types.
         */
        void onInfo(int code, long extra, String msg);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int videoWidth, int videoHeight);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        /**
         * The stub fills percent from an int map entry and netSpeed from a float entry.
         */
        void onLoadingProgress(int percent, float netSpeed);

        void onLoadingEnd();
    }

    interface OnErrorListener {
        void onError(int code, String msg, String extra);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnRenderingStartListener {
        void onRenderingStart();
    }

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }

    void setDataSource(String vid, String sts);

    void setDataSource(String url);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnLoadingStatusListener(OnLoadingStatusListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setOnRenderingStartListener(OnRenderingStartListener listener);

    void prepare();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    boolean isPlaying();

    boolean isMute();

    void setMute(boolean enable);

    void setLooping(boolean looping);

    boolean isLooping();

    void setAutoPlay(boolean value);

    long getDuration();

    long getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    void redraw();

    void seekTo(long position);

    int getVideoRotation();

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder holder);

    /**
     * 画面填充模式，取值见 {@link Constant.PlayerScaleMode}
     */
    void setVideoScalingMode(int mode);

    void setVolume(float volume);

    float getVolume();

    void setConfig(UVideoPlayerConfig config);

    /**
     * The config's public fields can be flattened with UVideoPlayerCacheConfig.toMap.
     */
    void setCacheConfig(UVideoPlayerCacheConfig mCacheConfig);

    String getCacheFilePath(String vid);

    int getRotate();

    void setRotate(int rotate);

    void enableLog(boolean enable);
}
