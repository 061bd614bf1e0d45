/*
 * Stand-in for the video player plugin (uniformvideoplayer, not rebuilt): the factory the app
 * loads by class name, with a plain player behind the name-and-map bridge of
 * com.jalvevia.videoplayer.api. The player decodes nothing: it keeps its url, state, position,
 * volume, mute, loop and rotation, reports a 1280x720 video of 60 s, and calls the listeners the
 * app sets (prepared, size, state, rendering start, seek complete, completion) when the
 * matching call arrives, on the main thread as the player does. Its position goes out as info
 * CurrentPosition (2), as the player's does, on a pause or seek and every half second while it
 * plays (on the looper of the thread that started it); the end of the video completes it or,
 * looping, starts it over.
 */
package com.jalvevia.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jalvevia.videoplayer.api.Invoker;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayerFactory implements Invoker {

    public static final String VERSION_NAME = "1.0.0";

    public VideoPlayerFactory(Context context) {
    }

    @Override
    public Object invoke(String method, Map<String, Object> params) {
        if ("getVideoPlayer".equals(method)) {
            return new Player();
        } else if ("getVersionName".equals(method)) {
            return VERSION_NAME;
        }
        return null;
    }

    public static class Player implements Invoker {
        public static final int WIDTH = 1280;
        public static final int HEIGHT = 720;
        public static final long DURATION = 60000L;

        private final Map<String, Object> listeners = new HashMap<>();
        private String url;
        private int state = 0;
        private long position;
        private long startedAt;
        private boolean looping;
        private boolean mute;
        private float volume = 1f;
        private int rotate;
        private boolean renderingStarted;
        private Handler ticker;
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (state != 3) {
                    return;
                }
                if (currentPosition() >= DURATION && looping) {
                    position = 0;
                    startedAt = SystemClock.uptimeMillis();
                } else if (currentPosition() >= DURATION) {
                    position = DURATION;
                    setState(6);
                    fire("OnCompletionListener", "onCompletion", null);
                }
                reportPosition();
                ticker.postDelayed(this, 500);
            }
        };

        private void reportPosition() {
            Map<String, Object> info = new HashMap<>();
            info.put("code", 2);
            info.put("extra", currentPosition());
            info.put("msg", "");
            fire("OnInfoListener", "onInfo", info);
        }

        /** The listener is called on the main thread, as the player's are: at once when called there, else posted to it. */
        private void fire(String listenerKey, String method, Map<String, Object> params) {
            Object listener = listeners.get(listenerKey);
            if (listener instanceof Invoker) {
                Map<String, Object> args = params == null ? new HashMap<String, Object>() : params;
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ((Invoker) listener).invoke(method, args);
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> ((Invoker) listener).invoke(method, args));
                }
            }
        }

        private void setState(int newState) {
            state = newState;
            Map<String, Object> params = new HashMap<>();
            params.put("status", newState);
            fire("OnStateChangedListener", "onStateChanged", params);
        }

        private long currentPosition() {
            long now = state == 3 ? position + SystemClock.uptimeMillis() - startedAt : position;
            return Math.min(now, DURATION);
        }

        @Override
        public Object invoke(String method, Map<String, Object> params) {
            if (method.startsWith("setOn") && method.endsWith("Listener") && params != null) {
                listeners.putAll(params);
                return null;
            }
            switch (method) {
                case "setDataSource":
                case "setDataSource2":
                    url = params == null ? null : (String) params.get("url");
                    setState(1);
                    return null;
                case "prepare":
                    if (url == null) {
                        Map<String, Object> error = new HashMap<>();
                        error.put("code", -1);
                        error.put("msg", "no data source");
                        fire("OnErrorListener", "onError", error);
                        return null;
                    }
                    setState(2);
                    fire("OnPreparedListener", "onPrepared", null);
                    Map<String, Object> size = new HashMap<>();
                    size.put("videoWidth", WIDTH);
                    size.put("videoHeight", HEIGHT);
                    fire("OnVideoSizeChangedListener", "onVideoSizeChanged", size);
                    return null;
                case "start":
                    startedAt = SystemClock.uptimeMillis();
                    setState(3);
                    if (!renderingStarted) {
                        renderingStarted = true;
                        // Its first frame shows after start returns: reported later, posted to the main thread.
                        new Handler(Looper.getMainLooper()).post(() -> fire("OnRenderingStartListener", "onRenderingStart", null));
                    }
                    if (Looper.myLooper() != null) {
                        if (ticker != null) {
                            ticker.removeCallbacks(tick);
                        }
                        ticker = new Handler(Looper.myLooper());
                        ticker.post(tick);
                    }
                    return null;
                case "pause":
                    position = currentPosition();
                    setState(4);
                    reportPosition();
                    return null;
                case "stop":
                    position = 0;
                    setState(5);
                    return null;
                case "reset":
                case "release":
                    url = null;
                    position = 0;
                    renderingStarted = false;
                    setState(0);
                    return null;
                case "seekTo":
                    Object pos = params == null ? null : params.get("position");
                    position = pos instanceof Number ? Math.min(((Number) pos).longValue(), DURATION) : 0;
                    startedAt = SystemClock.uptimeMillis();
                    reportPosition();
                    fire("OnSeekCompleteListener", "onSeekComplete", null);
                    if (position >= DURATION && !looping) {
                        setState(6);
                        fire("OnCompletionListener", "onCompletion", null);
                    }
                    return null;
                case "getCurrentPosition":
                    return currentPosition();
                case "getDuration":
                    return state >= 2 ? DURATION : 0L;
                case "isPlaying":
                    return state == 3;
                case "setLooping":
                    looping = Boolean.TRUE.equals(params == null ? null : params.get("looping"));
                    return null;
                case "isLooping":
                    return looping;
                case "setMute":
                    mute = Boolean.TRUE.equals(params == null ? null : params.get("mute"));
                    return null;
                case "isMute":
                    return mute;
                case "setVolume":
                    Object v = params == null ? null : params.get("volume");
                    volume = v instanceof Number ? ((Number) v).floatValue() : volume;
                    return null;
                case "getVolume":
                    return volume;
                case "setRotate":
                    Object r = params == null ? null : params.get("rotate");
                    rotate = r instanceof Number ? ((Number) r).intValue() : 0;
                    return null;
                case "getRotate":
                    return rotate;
                case "getVideoRotation":
                    return 0;
                case "getVideoWidth":
                    return state >= 2 ? WIDTH : 0;
                case "getVideoHeight":
                    return state >= 2 ? HEIGHT : 0;
                case "getCacheFilePath":
                    return "";
                default:
                    return null;
            }
        }
    }
}
