/*
 * Implements UVideoPlayer on top of an arbitrary target object by routing every call through
 * BaseInvoker's callNoThrow, as an operation name plus a map of named arguments. Setters pack
 * their arguments with MapBuilder under PARAM_* keys, or pass null when there are none. The two
 * config setters instead pass maps built by the config classes' toMap. Getters accept the returned
 * Object only if it has the exact boxed type expected, and otherwise fall back to 0, false or an
 * empty string. Listener setters wrap the caller's listener in a new stub before sending it.
 */
package com.jalvevia.videoplayer.api.base;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.jalvevia.videoplayer.api.util.BaseInvoker;
import com.jalvevia.videoplayer.api.util.MapBuilder;

public class UVideoPlayerProxy extends BaseInvoker implements UVideoPlayer, UVideoPlayerConstant {
    /**
     * The target is handed to BaseInvoker as is; every later call is directed at it through
     * callNoThrow.
     */
    public UVideoPlayerProxy(Object target) {
        super(target);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // Each single-argument setter builds a fresh one-entry map. The key comes from
        // UVideoPlayerConstant and the value is the caller's argument unchanged, so a null holder
        // is sent as a null value.
        callNoThrow(METHOD_SET_DISPLAY, new MapBuilder()
                .put(PARAM_SURFACE_HOLDER, holder)
                .build());
    }

    @Override
    public void setSurface(Surface surface) {
        callNoThrow(METHOD_SET_SURFACE, new MapBuilder()
                .put(PARAM_SURFACE, surface)
                .build());
    }

    @Override
    public void setDataSource(String url) {
        callNoThrow(METHOD_SET_DATA_SOURCE, new MapBuilder()
                .put(PARAM_URL, url)
                .build());
    }

    @Override
    public void prepare() {
        // Operations without arguments pass null instead of an empty map.
        callNoThrow(METHOD_PREPARE, null);
    }

    @Override
    public void start() {
        callNoThrow(METHOD_START, null);
    }

    @Override
    public void stop() {
        callNoThrow(METHOD_STOP, null);
    }

    @Override
    public void pause() {
        callNoThrow(METHOD_PAUSE, null);
    }

    @Override
    public void reset() {
        callNoThrow(METHOD_RESET, null);
    }

    @Override
    public void release() {
        callNoThrow(METHOD_RELEASE, null);
    }

    @Override
    public void seekTo(long position) {
        callNoThrow(METHOD_SEEK_TO, new MapBuilder()
                .put(PARAM_POSITION, position)
                .build());
    }

    @Override
    public long getCurrentPosition() {
        Object o = callNoThrow(METHOD_GET_CURRENT_POSITION, null);
        // The check requires exactly a Long. A result of Integer 5000, or of null, fails
        // instanceof and yields 0, so the target must box positions as Long.
        return o instanceof Long ? (Long) o : 0;
    }

    @Override
    public long getDuration() {
        Object o = callNoThrow(METHOD_GET_DURATION, null);
        // Same rule as getCurrentPosition: anything other than a Long, including null, reads as a
        // duration of 0.
        return o instanceof Long ? (Long) o : 0;
    }

    @Override
    public void setVideoScalingMode(int scaleMode) {
        callNoThrow(METHOD_SET_VIDEO_SCALING_MODE, new MapBuilder()
                .put(PARAM_SCALE_MODE, scaleMode)
                .build());
    }

    @Override
    public void setLooping(boolean looping) {
        callNoThrow(METHOD_SET_LOOPING, new MapBuilder()
                .put(PARAM_LOOPING, looping)
                .build());
    }

    @Override
    public boolean isLooping() {
        Object o = callNoThrow(METHOD_IS_LOOPING, null);
        // A null or non-Boolean result reads as false. Callers therefore cannot tell "not looping"
        // from "no answer".
        return o instanceof Boolean ? (Boolean) o : false;
    }

    @Override
    public void setMute(boolean mute) {
        callNoThrow(METHOD_SET_MUTE, new MapBuilder()
                .put(PARAM_MUTE, mute)
                .build());
    }

    @Override
    public boolean isMute() {
        Object o = callNoThrow(METHOD_IS_MUTE, null);
        return o instanceof Boolean ? (Boolean) o : false;
    }

    @Override
    public void setRotate(int rotation) {
        callNoThrow(METHOD_SET_ROTATE, new MapBuilder()
                .put(PARAM_ROTATE, rotation)
                .build());
    }

    @Override
    public int getRotate() {
        Object o = callNoThrow(METHOD_GET_ROTATE, null);
        // Rotation must come back as an Integer; a Long 90 would fail the check and return 0.
        return o instanceof Integer ? (Integer) o : 0;
    }

    @Override
    public int getVideoRotation() {
        Object o = callNoThrow(METHOD_GET_VIDEOROTATION, null);
        return o instanceof Integer ? (Integer) o : 0;
    }

    @Override
    public String getCacheFilePath(String url) {
        // This is the one getter that sends an argument: the url goes under the same key used by
        // setDataSource.
        Object o = callNoThrow(METHOD_GET_CACHE_FILE_PATH, new MapBuilder()
                .put(PARAM_URL, url)
                .build());
        // A null or non-String result becomes "" rather than null, so callers always get a
        // non-null String.
        return o instanceof String ? (String) o : "";
    }

    @Override
    public boolean isPlaying() {
        Object o = callNoThrow(METHOD_IS_PLAYING, null);
        return o instanceof Boolean ? (Boolean) o : false;
    }

    @Override
    public void setVolume(float volume) {
        callNoThrow(METHOD_SET_VOLUME, new MapBuilder()
                .put(PARAM_VOLUME, volume)
                .build());
    }

    @Override
    public float getVolume() {
        Object o = callNoThrow(METHOD_GET_VOLUME, null);
        // Only a Float is accepted. A Double 0.5 from the target fails instanceof and returns 0,
        // so volume must be boxed as Float.
        return o instanceof Float ? (Float) o : 0;
    }

    @Override
    public int getVideoWidth() {
        Object o = callNoThrow(METHOD_GET_VIDEOWIDTH, null);
        return o instanceof Integer ? (Integer) o : 0;
    }

    @Override
    public int getVideoHeight() {
        Object o = callNoThrow(METHOD_GET_VIDEOHEIGHT, null);
        return o instanceof Integer ? (Integer) o : 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        // A new OnPreparedListenerStub is built around the caller's listener on every
        // registration, even when the listener is null. The target therefore receives the stub,
        // never the caller's object.
        callNoThrow(METHOD_SET_PREPARED_LISTENER, new MapBuilder()
                .put(PARAM_PREPARED_LISTENER, new OnPreparedListenerStub(listener))
                .build());
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        callNoThrow(METHOD_SET_ERROR_LISTENER, new MapBuilder()
                .put(PARAM_ERROR_LISTENER, new OnErrorListenerStub(listener))
                .build());
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        callNoThrow(METHOD_SET_COMPLETE_LISTENER, new MapBuilder()
                .put(PARAM_COMPLETE_LISTENER, new OnCompletionListenerStub(listener))
                .build());
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        callNoThrow(METHOD_SET_INFO_LISTENER, new MapBuilder()
                .put(PARAM_INFO_LISTENER, new OnInfoListenerStub(listener))
                .build());
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        // The stub class here is OnVideoSizeChangeListenerStub, without the "d", unlike the
        // listener type.
        callNoThrow(METHOD_SET_VIDEO_SIZE_CHANGE_LISTENER, new MapBuilder()
                .put(PARAM_VIDEO_SIZE_CHANGE_LISTENER, new OnVideoSizeChangeListenerStub(listener))
                .build());
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        callNoThrow(METHOD_SET_SEEK_COMPLETE_LISTENER, new MapBuilder()
                .put(PARAM_SEEK_COMPLETE_LISTENER, new OnSeekCompleteListenerStub(listener))
                .build());
    }

    @Override
    public void redraw() {
        callNoThrow(METHOD_REDRAW, null);
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        callNoThrow(METHOD_SET_AUTO_PLAY, new MapBuilder()
                .put(PARAM_AUTO_PLAY, autoPlay)
                .build());
    }

    @Override
    public void enableLog(boolean enable) {
        callNoThrow(METHOD_ENABLE_LOG, new MapBuilder()
                .put(PARAM_ENABLE_LOG, enable)
                .build());
    }

    @Override
    public void setConfig(UVideoPlayerConfig config) {
        // Unlike the other setters, the argument map comes from UVideoPlayerConfig.toMap rather
        // than MapBuilder; PARAM_CONFIG is not used to wrap it.
        callNoThrow(METHOD_SET_CONFIG, UVideoPlayerConfig.toMap(config));
    }

    @Override
    public void setCacheConfig(UVideoPlayerCacheConfig cacheConfig) {
        // Like setConfig, the map comes from the config class, here UVideoPlayerCacheConfig.toMap.
        callNoThrow(METHOD_SET_CACHE_CONFIG, UVideoPlayerCacheConfig.toMap(cacheConfig));
    }

    @Override
    public void setDataSource(String url, String cacheFileName) {
        // This overload sends a two-entry map under METHOD_SET_DATA_SOURCE_2. The url key is
        // shared with the one-argument form, and cacheFileName goes under the "cacheFilePath" key.
        callNoThrow(METHOD_SET_DATA_SOURCE_2, new MapBuilder()
                .put(PARAM_URL, url)
                .put(PARAM_CACHE_FILE_PATH, cacheFileName)
                .build());
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        // As with the other listener setters, the listener is always wrapped, here in
        // OnStateChangeListenerStub, before being sent.
        callNoThrow(METHOD_SET_STATE_CHANGE_LISTENER, new MapBuilder()
                .put(PARAM_STATE_CHANGE_LISTENER, new OnStateChangeListenerStub(listener))
                .build());
    }

    @Override
    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        callNoThrow(METHOD_SET_RENDERING_START_LISTENER, new MapBuilder()
                .put(PARAM_RENDERING_START_LISTENER, new OnRenderingStartListenerStub(listener))
                .build());
    }

    @Override
    public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
        // The last listener setter follows the same wrap-and-send pattern, using the
        // "OnLoadingStatusListener" key.
        callNoThrow(METHOD_SET_LOADING_STATUS_LISTENER, new MapBuilder()
                .put(PARAM_LOADING_STATUS_LISTENER, new OnLoadingStatusListenerStub(listener))
                .build());
    }
}
