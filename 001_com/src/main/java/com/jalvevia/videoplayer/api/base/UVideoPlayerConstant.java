/*
 * Defines the string vocabulary the player proxy sends across its invoker. METHOD_* values name
 * the operation to run, and PARAM_* values are the keys under which arguments travel in the
 * argument map. Fields of an interface are implicitly public, static and final, so an implementing
 * class such as UVideoPlayerProxy can use them unqualified. The proxy sends these exact strings,
 * so editing a value changes what the target receives, not just a label.
 */
package com.jalvevia.videoplayer.api.base;

/**
 * 播放器静态常量
 */
public interface UVideoPlayerConstant {
    /**
     * Operation names mostly match the Java method names of UVideoPlayer, so the target receives
     * the same word the caller used. Each value must be unique, because the name alone selects the
     * operation.
     */
    String METHOD_SET_DISPLAY = "setDisplay";
    String METHOD_SET_SURFACE = "setSurface";
    String METHOD_SET_DATA_SOURCE = "setDataSource";
    /**
     * The two-argument setDataSource overload cannot reuse "setDataSource", since the name is what
     * tells the overloads apart. It is sent under this separate name with both a url and a cache
     * path.
     */
    String METHOD_SET_DATA_SOURCE_2 = "setDataSource2";
    String METHOD_PREPARE = "prepare";
    String METHOD_START = "start";
    String METHOD_STOP = "stop";
    String METHOD_PAUSE = "pause";
    String METHOD_RESET = "reset";
    String METHOD_RELEASE = "release";
    String METHOD_SEEK_TO = "seekTo";
    String METHOD_GET_CURRENT_POSITION = "getCurrentPosition";
    String METHOD_GET_DURATION = "getDuration";
    String METHOD_SET_VIDEO_SCALING_MODE = "setVideoScalingMode";
    String METHOD_SET_LOOPING = "setLooping";
    /**
     * These callback names use the onXxx form and are not paired with a setter here. Values such
     * as "onCompletion" and "onVideoSizeChanged" differ from their constant names, so match on the
     * value, not the identifier.
     */
    String METHOD_ON_COMPLETE = "onCompletion";
    String METHOD_ON_ERROR = "onError";
    String METHOD_ON_INFO = "onInfo";
    String METHOD_ON_PREPARED = "onPrepared";
    String METHOD_ON_STATE_CHANGED = "onStateChanged";
    String METHOD_ON_RENDERING_START = "onRenderingStart";
    String METHOD_ON_LOADING_BEGIN = "onLoadingBegin";
    String METHOD_ON_LOADING_PROGRESS = "onLoadingProgress";
    String METHOD_ON_LOADING_END = "onLoadingEnd";
    String METHOD_ON_SEEK_COMPLETE = "onSeekComplete";
    String METHOD_ON_VIDEO_SIZE_CHANGE = "onVideoSizeChanged";
    /**
     * Listener-registration operations; each one pairs with the PARAM_*_LISTENER key below that
     * carries the wrapped listener.
     */
    String METHOD_SET_COMPLETE_LISTENER = "setOnCompletionListener";
    String METHOD_SET_ERROR_LISTENER = "setOnErrorListener";
    String METHOD_SET_INFO_LISTENER = "setOnInfoListener";
    String METHOD_SET_PREPARED_LISTENER = "setOnPreparedListener";
    String METHOD_SET_STATE_CHANGE_LISTENER = "setOnStateChangedListener";
    String METHOD_SET_RENDERING_START_LISTENER = "setOnRenderingStartListener";
    String METHOD_SET_SEEK_COMPLETE_LISTENER = "setOnSeekCompleteListener";
    String METHOD_SET_VIDEO_SIZE_CHANGE_LISTENER = "setOnVideoSizeChangedListener";
    String METHOD_SET_LOADING_STATUS_LISTENER = "setOnLoadingStatusListener";
    String METHOD_IS_LOOPING = "isLooping";
    String METHOD_SET_MUTE = "setMute";
    String METHOD_IS_MUTE = "isMute";
    String METHOD_SET_ROTATE = "setRotate";
    String METHOD_GET_ROTATE = "getRotate";
    String METHOD_GET_VIDEOROTATION = "getVideoRotation";
    String METHOD_GET_CACHE_FILE_PATH = "getCacheFilePath";
    String METHOD_IS_PLAYING = "isPlaying";
    String METHOD_GET_VOLUME = "getVolume";
    String METHOD_SET_VOLUME = "setVolume";
    String METHOD_GET_VIDEOWIDTH = "getVideoWidth";
    String METHOD_GET_VIDEOHEIGHT = "getVideoHeight";
    String METHOD_REDRAW = "redraw";
    String METHOD_SET_AUTO_PLAY = "setAutoPlay";
    String METHOD_ENABLE_LOG = "enableLog";
    String METHOD_SET_CONFIG = "setConfig";
    String METHOD_SET_CACHE_CONFIG = "setCacheConfig";

    /**
     * Argument keys are case-sensitive. Surface and listener keys are capitalised like type names,
     * while scalar keys are lowerCamelCase, and each must match exactly what the target reads.
     */
    String PARAM_SURFACE_HOLDER = "SurfaceHolder";
    String PARAM_URL = "url";
    String PARAM_SCALE_MODE = "scaleMode";
    String PARAM_POSITION = "position";
    String PARAM_LOOPING = "looping";
    /**
     * Under these keys the proxy puts a stub wrapping the caller's listener, never the listener
     * itself.
     */
    String PARAM_COMPLETE_LISTENER = "OnCompletionListener";
    String PARAM_ERROR_LISTENER = "OnErrorListener";
    String PARAM_INFO_LISTENER = "OnInfoListener";
    String PARAM_PREPARED_LISTENER = "OnPreparedListener";
    String PARAM_STATE_CHANGE_LISTENER = "OnStateChangedListener";
    String PARAM_RENDERING_START_LISTENER = "OnRenderingStartListener";
    String PARAM_SEEK_COMPLETE_LISTENER = "OnSeekCompleteListener";
    String PARAM_VIDEO_SIZE_CHANGE_LISTENER = "OnVideoSizeChangedListener";
    String PARAM_LOADING_STATUS_LISTENER = "OnLoadingStatusListener";
    String PARAM_SURFACE = "Surface";
    String PARAM_MUTE = "mute";
    String PARAM_ROTATE = "rotate";
    /**
     * setDataSource2 sends its cacheFileName argument under this key, so the key's wording and the
     * argument's name differ.
     */
    String PARAM_CACHE_FILE_PATH = "cacheFilePath";
    String PARAM_WIDTH = "videoWidth";
    String PARAM_HEIGHT = "videoHeight";
    String PARAM_CODE = "code";
    String PARAM_EXTRA = "extra";
    String PARAM_STATUS = "status";
    String PARAM_MSG = "msg";
    String PARAM_PERCENT = "percent";
    String PARAM_NET_SPEED = "netSpeed";
    String PARAM_VOLUME = "volume";
    /**
     * The key is "enable" although the operation is "enableLog"; keys and operation names are
     * separate strings that need not match.
     */
    String PARAM_ENABLE_LOG = "enable";
    String PARAM_AUTO_PLAY = "autoPlay";
    String PARAM_CONFIG = "config";
    String PARAM_CACHE_CONFIG = "cacheConfig";
}
