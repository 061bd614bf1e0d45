/*
 * Collects shared string keys and integer code tables for the player API. One parameter key names
 * the video type and has two type values. There are two method-name strings, one parameter-name
 * string, and nested constant sets for player state, info codes, scale mode and rotation.
 */
package com.jalvevia.videoplayer.api.base;

public class Constant {

    public static final String PARAM_VIDEO_TYPE = "video_type";
    public static final String TYPE_SYS = "sys";
    public static final String TYPE_ALIYUN = "aliyun";

    public static final String METHOD_GET_VIDEO_PLAYER = "getVideoPlayer";
    public static final String METHOD_GET_VERSION_NAME = "getVersionName";

    public static final String PARAM_VIDEO_PLAYER = "videoPlayer";

    /**
     * States run from idle at 0 to error at 7, with -1 for an unknown state; they are plain ints,
     * so nothing rejects an out-of-range value.
     */
    public interface PlayerState {
        int unknow = -1;
        int idle = 0,
                initalized = 1,
                prepared = 2,
                started = 3,
                paused = 4,
                stopped = 5,
                completion = 6,
                error = 7;
    }

    public interface PlayerInfoCode {
        int Unknown = -1;
        /**
         * Codes jump from 3 to 100 and skip 107, so match against the named constants rather than
         * a continuous range.
         */
        int LoopingStart = 0, BufferedPosition = 1, CurrentPosition = 2, AutoPlayStart = 3,
                SwitchToSoftwareVideoDecoder = 100,
                AudioCodecNotSupport = 101,
                AudioDecoderDeviceError = 102,
                VideoCodecNotSupport = 103,
                VideoDecoderDeviceError = 104,
                VideoRenderInitError = 105,
                DemuxerTraceID = 106,
                NetworkRetry = 108,
                CacheSuccess = 109,
                CacheError = 110,
                LowMemory = 111;
    }

    public interface PlayerScaleMode {
        int SCALE_ASPECT_FIT = 0,
                SCALE_ASPECT_FILL = 1,
                SCALE_TO_FILL = 2;
    }

    /**
     * Values are degrees in 90-degree steps, not indexes, so ROTATE_90 is 90 and not 1.
     */
    public interface RotateMode {
        int ROTATE_0 = 0,
                ROTATE_90 = 90,
                ROTATE_180 = 180,
                ROTATE_270 = 270;
    }

}
