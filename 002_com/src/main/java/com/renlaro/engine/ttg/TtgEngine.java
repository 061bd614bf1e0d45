/*
 * Adapts the Engine contract to the CoreProxy cloud-game SDK. A static initializer sets up
 * CoreProxy once from the server configuration, startGame turns a parameter map into a GameConfig
 * and a session, and the resulting handle is passed to every later CoreProxy call. Input methods
 * translate controller, key and mouse payloads into SDK input calls, and several of them drop
 * values that match the previous event. SDK notifications reach the host through the callback
 * object given at start, under method names such as onCloudGameStart and onCloudGameError. Static
 * helpers let EngineFactory forward log and debug settings without an instance.
 */
package com.renlaro.engine.ttg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.renlaro.engine.BaseEngine;
import com.renlaro.engine.Engine;
import com.renlaro.engine.EngineFactory;
import com.renlaro.engine.Invoker;
import com.renlaro.engine.entity.AxisDataEvent;
import com.renlaro.engine.entity.KeyDataEvent;
import com.renlaro.engine.entity.MouseDataEvent;
import com.renlaro.sdk.Config;
import com.renlaro.sdk.CoreProxy;
import com.renlaro.sdk.GameEventListener;
import com.renlaro.util.Logger;
import com.renlaro.util.MapUtils;
import com.renlaro.util.MapBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TtgEngine extends BaseEngine {
    private static final ServerConfig testConfig = new ServerConfig(
            "13",
            "xxxxx",
            "",
            ""
    );

    /**
     * Reads the server URL from EngineFactory during class initialization, so if no factory has
     * been constructed yet this throws and the class fails to load.
     */
    private static final ServerConfig prodConfig = new ServerConfig(
            "13",
            "yyyyy",
            EngineFactory.getInstance().getServerUrl(),
            "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALH0q9AjvZH+RK3tP4T7y5yrHvDn34Exkf684774SN97IbgTRGlnWtittxY4epAAvFaXtTP+LgBegjKs/jDe+isCAwEAAQ=="
    );

    private static final ServerConfig activeConfig = prodConfig;

    static {
        // Runs once per class load, before any instance exists; it takes the context from the same
        // factory and hands the four strings of activeConfig to the Config builder.
        CoreProxy.init(EngineFactory.getInstance().getContext(), new Config.Builder()
                .setToken(activeConfig.appKey)
                .setUrl(activeConfig.gameId)
                .setSecret(activeConfig.serverUrl)
                .setName(activeConfig.publicKey)
                .build());
    }

    /**
     * Zero until startCloudGame stores the session from createSession; nothing resets it, so
     * exitGame leaves the old value in place for any later call.
     */
    private long engineHandle;

    /**
     * Receives the count given to EngineFactory.setMaxLogLines and applies it as the SDK's memory
     * log size.
     */
    public static void setLogLevel(int logLevel) {
        CoreProxy.setMemoryLogSize(logLevel);
    }

    // 上一次的事件，用于过滤重复事件
    private MotionEvent lastMotionEvent;
    /**
     * Starts as a default AxisDataEvent so the first axis event has a baseline; after that it
     * holds a clone of the previous event.
     */
    private AxisDataEvent lastAxisEvent = new AxisDataEvent();

    /**
     * Converts the game id, wires an SDK listener to the host callback and opens a session,
     * choosing between the token path and a direct address path.
     */
    private void startCloudGame(Activity activity, FrameLayout container, int renderIndex, String gameId,
                                String accessToken, long scheduleId, com.renlaro.sdk.GameConfig config,
                                String address, int port, final Object callback, boolean isMultiClient,
                                boolean takeControl, String pushVideoUrl) {
        int intGameId;
        try {
            // A null or non-numeric id such as "12a" makes parseInt throw; the error reaches the
            // callback as code 5002, no session is created, and engineHandle keeps its earlier
            // value.
            intGameId = Integer.parseInt(gameId);
        } catch (Exception e) {
            reportError(callback, 5002, "Invalid game id: " + gameId);
            return;
        }

        // Each listener method forwards one SDK notification to the host callback under its own
        // method name.
        GameEventListener listener = new GameEventListener() {
            @Override
            public void onStarted() {
                Invoker.callback(callback, "onCloudGameStart", null);
            }

            @Override
            public void onEvent(int code, String msg, Object data) {
                // Repacks the SDK's code, message and payload under the keys code, message and
                // value.
                Map<String, Object> params = new HashMap<>();
                params.put("code", code);
                params.put("message", msg);
                params.put("value", data);
                Invoker.callback(callback, "onCloudGameInfo", params);
            }

            @Override
            public void onResult(boolean ok, int code, String msg) {
                // A result is reported through the error path even when ok is true, with ok
                // carried as playable.
                reportErrorDetail(callback, code, msg, ok);
            }

            @Override
            public void onFrame(byte[] buf) {
                // The buffer is passed through as received, wrapped under the single key "data".
                Invoker.callback(callback, "onCloudGameAudioFrameData",
                        new MapBuilder()
                                .put("data", buf)
                                .getValues());
            }
        };

        // An empty or null test_ip means a normal session authorized by token and schedule id; any
        // other value connects straight to address:port and skips the token, schedule id and
        // pushVideoUrl.
        if (TextUtils.isEmpty(address)) {
            engineHandle = CoreProxy.createSession(activity, container, renderIndex, takeControl, intGameId,
                    accessToken, scheduleId, config, listener, isMultiClient, pushVideoUrl);
        } else {
            Logger.info("TTGEngine, start game by test, address=%s:%d", address, port);
            engineHandle = CoreProxy.createSession(activity, container, renderIndex, takeControl, intGameId,
                    address, port, config, listener, isMultiClient);
        }
    }

    private void reportError(final Object callback, int code, String msg) {
        reportErrorDetail(callback, code, msg, false);
    }

    /**
     * reportError always sends playable as false.
     */
    private void reportErrorDetail(final Object callback, int code, String msg, boolean playable) {
        // The host receives code, message and playable under these keys in a single
        // onCloudGameError call.
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("message", msg);
        params.put("playable", playable);
        Invoker.callback(callback, "onCloudGameError", params);
    }

    public static void dumpLog(List<Pair<Long, String>> result) {
        // Hands the caller's list to CoreProxy.fetchMemoryLog; EngineFactory passes whatever List
        // arrived under "value".
        CoreProxy.fetchMemoryLog(result);
    }

    public static void setDebug(boolean debug) {
        CoreProxy.enableLog(debug);
    }

    @Override
    public boolean captureImage(Map<String, Object> params) {
        // A null map returns false without touching the SDK; otherwise the bitmap under "bitmap"
        // is handed over unchanged and the SDK's boolean is returned.
        if (params == null) {
            return false;
        }

        return CoreProxy.checkScreenshot(engineHandle,
                (Bitmap) MapUtils.getObject(params, "bitmap"));
    }

    @Override
    public Bitmap captureImageNewBitmap(Map<String, Object> params) {
        // A null map yields null; otherwise the "scale" value read by MapUtils.getFloat goes to
        // captureFrame, which produces the returned Bitmap.
        if (params == null) {
            return null;
        }

        return CoreProxy.captureFrame(engineHandle,
                MapUtils.getFloat(params, "scale"));
    }

    @Override
    public void exitGame(Map<String, Object> params) {
        // onDestroy also routes here, so both lifecycle paths call release on the same stored
        // handle.
        CoreProxy.release(engineHandle);
    }

    @Override
    public void gameReload(Map<String, Object> params) {
        // A null map skips the reload; otherwise the "saveid" entry selects the save passed to
        // reloadGame.
        if (params == null) {
            return;
        }

        long saveId = MapUtils.getLong(params, "saveid");
        CoreProxy.reloadGame(engineHandle, saveId);
    }

    @Override
    public int getGameHeight() {
        return CoreProxy.getVideoHeight(engineHandle);
    }

    @Override
    public int getGameWidth() {
        return CoreProxy.getVideoWidth(engineHandle);
    }

    @Override
    public int onAxisEvent(Map<String, Object> params) {
        // Each entry is cast and unboxed directly, so a missing key or a value of another boxed
        // type throws before any filtering happens; only event feeds the logic below.
        final int id = (int) params.get("id");
        AxisDataEvent event = JSON.parseObject((String) params.get("event"), AxisDataEvent.class);
        final double angle = (double) params.get("angle");
        final double power = (double) params.get("power");
        final int direction = (int) params.get("direction");
        final int padMode = (int) params.get("pad_mode");
        // 1.左摇杆
        int res = -4;
        // Float.compare treats two NaNs as equal and 0.0 and -0.0 as different, so sameness here
        // is stricter than ==.
        boolean xAxisEquals = Float.compare(lastAxisEvent.getLeft3DX(), event.getLeft3DX()) == 0;
        final boolean yAxisEquals = Float.compare(lastAxisEvent.getLeft3DY(), event.getLeft3DY()) == 0;
        // 2.右摇杆
        final boolean zAxisEquals = Float.compare(lastAxisEvent.getRight3DZ(), event.getRight3DZ()) == 0;
        final boolean rXAxisEquals = Float.compare(lastAxisEvent.getRight3DRZ(), event.getRight3DRZ()) == 0;
        // When all four stick axes are unchanged, the frame is either a full repeat, which gives
        // 1, or a shoulder or hat change, which keeps -4 and sends nothing.
        if (xAxisEquals && yAxisEquals && zAxisEquals && rXAxisEquals) {
            // 3.所有摇杆都没有触发事件
            xAxisEquals = Float.compare(lastAxisEvent.getL1(), event.getL1()) == 0;
            final boolean R1Equals = Float.compare(lastAxisEvent.getR1(), event.getR1()) == 0;
            final boolean L2Equals = Float.compare(lastAxisEvent.getL2(), event.getL2()) == 0;
            final boolean R2Equals = Float.compare(lastAxisEvent.getR2(), event.getR2()) == 0;
            final boolean hatXEquals = Float.compare(lastAxisEvent.getHatX(), event.getHatX()) == 0;
            final boolean hatYEquals = Float.compare(lastAxisEvent.getHatY(), event.getHatY()) == 0;
            if (xAxisEquals && R1Equals && L2Equals && R2Equals && hatXEquals && hatYEquals) {
                // 4.按键都没触发事件
                res = 1;
            }
        } else {
            xAxisEquals = Float.compare(lastAxisEvent.getLeft3DX(), event.getLeft3DX()) == 0;
            final boolean yAxisEquals1 = Float.compare(lastAxisEvent.getLeft3DY(), event.getLeft3DY()) == 0;
            // Some stick moved and the left one did not, so the right stick is the change to send.
            if (xAxisEquals && yAxisEquals1) {
                // 5.判断是否有右摇杆的事件
                final boolean zAxisEquals1 = Float.compare(lastAxisEvent.getRight3DZ(), event.getRight3DZ()) == 0;
                final boolean rxAxisEquals1 = Float.compare(lastAxisEvent.getRight3DRZ(), event.getRight3DRZ()) == 0;
                if (zAxisEquals1 && rxAxisEquals1) {
                    res = -1;
                } else {
                    res = CoreProxy.sendMouseRelative(engineHandle, 0, event.getRight3DZ(), event.getRight3DRZ());
                }
            } else {
                // A left-stick change is sent alone, while a right-stick change in the same frame
                // is only stored as the new baseline. Example: previous left (0,0) and right
                // (0,0), new left (0.5,0) and right (0.2,0), sends sendInput(0.5, 0) and nothing
                // else.
                res = CoreProxy.sendInput(engineHandle, 0, event.getLeft3DX(), event.getLeft3DY());
            }
        }
        // The baseline is updated on every path, including those that sent nothing.
        lastAxisEvent = event.clone();
        return res;
    }

    @Override
    public void onDestroy(Map<String, Object> params) {
        exitGame(params);
    }

    @Override
    public int onGenericMotionEvent(Map<String, Object> params) {
        // A missing "motion_event" leaves event null, and the axis reads below then throw.
        MotionEvent event = (MotionEvent) MapUtils.getObject(params, "motion_event");
        // 1.摇杆
        int res;
        // With no previous event both flags are false, so the first event always sends the left
        // stick here and the right stick below.
        boolean xAxisEquals = lastMotionEvent != null && Float.compare(lastMotionEvent.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_X)) == 0;
        final boolean yAxisEquals = lastMotionEvent != null && Float.compare(lastMotionEvent.getAxisValue(MotionEvent.AXIS_Y), event.getAxisValue(MotionEvent.AXIS_Y)) == 0;
        if (xAxisEquals && yAxisEquals) {
            res = -1;
        } else {
            res = CoreProxy.sendInput(engineHandle, 0, event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
        }
        // 2.右摇杆，过滤掉重复的事件
        final boolean zAxisEquals = lastMotionEvent != null && Float.compare(lastMotionEvent.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_Z)) == 0;
        final boolean rXAxisEquals = lastMotionEvent != null && Float.compare(lastMotionEvent.getAxisValue(MotionEvent.AXIS_RZ), event.getAxisValue(MotionEvent.AXIS_RZ)) == 0;
        // The right stick is checked independently of the left; when both are sent, res holds the
        // right-stick result and the left one is not returned.
        if (!zAxisEquals || !rXAxisEquals) {
            res = CoreProxy.sendMouseRelative(engineHandle, 0, event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
        }
        // obtain makes a copy, so the saved baseline survives the caller recycling its own event.
        lastMotionEvent = MotionEvent.obtain(event);
        return res;
    }

    @Override
    public int onKeyDown(Map<String, Object> params) {
        // key_code is read, but the code and action sent come from the KeyEvent, which must be
        // present; onKeyUp has the same body, and the event's action is what tells down from up.
        int keyCode = MapUtils.getInt(params, "key_code");
        KeyEvent event = (KeyEvent) MapUtils.getObject(params, "key_event");
        return CoreProxy.sendInputCode(engineHandle, 0, event.getKeyCode(), event.getAction());
    }

    /**
     * @param params id,pad_mode,event
     */
    @Override
    public int onKeyEvent(Map<String, Object> params) {
        // Keycodes arrive as strings inside the JSON "event" entry and are turned into ints with
        // Integer.valueOf, so a non-numeric keycode throws NumberFormatException.
        int id = MapUtils.getInt(params, "id");
        Object origin = params.get("motion_event");
        MotionEvent motionEvent = null;
        if (origin instanceof MotionEvent) {
            motionEvent = (MotionEvent) origin;
        }
        KeyDataEvent event = JSON.parseObject((String) params.get("event"), KeyDataEvent.class);
        final int padMode = (int) params.get("pad_mode");
        // pad_mode 0 sends every key as a plain input code. Any other mode sends keycodes "303",
        // "304" and "305" as mouse buttons at position (0, 0), and every other keycode through
        // sendTouch.
        if (Engine.isHandleLayout(padMode)) {
            return CoreProxy.sendInputCode(engineHandle, 0, Integer.valueOf(event.getKeycode()), event.getAction());
        }

        // 1. 鼠标键盘布局 右键 中键发送

        if ("304".equals(event.getKeycode()) || "305".equals(event.getKeycode()) || "303".equals(event.getKeycode())) {
            // 1. 发送左右键事件
            return CoreProxy.sendMouseInput(engineHandle, 0, Integer.valueOf(event.getKeycode()), event.getAction(), 0f, 0f);
        }
        // 2. 键盘布局
        return CoreProxy.sendTouch(engineHandle, 0, Integer.valueOf(event.getKeycode()), event.getAction());
    }

    @Override
    public int onKeyUp(Map<String, Object> params) {
        // Same path as onKeyDown; the KeyEvent's own action carries the up state to sendInputCode.
        int keyCode = MapUtils.getInt(params, "key_code");
        KeyEvent event = (KeyEvent) MapUtils.getObject(params, "key_event");
        return CoreProxy.sendInputCode(engineHandle, 0, event.getKeyCode(), event.getAction());
    }

    @Override
    public int onMouseDataEvent(Map<String, Object> params) {
        // id and pad_mode are unboxed directly, so a missing entry throws; a missing motion_event
        // only leaves that local null.
        int id = (int) params.get("id");
        MouseDataEvent event = JSON.parseObject((String) params.get("event"), MouseDataEvent.class);
        int res;
        MotionEvent motionEvent = (MotionEvent) params.get("motion_event");
        final int padMode = (int) params.get("pad_mode");
        // 1. 这里要发送鼠标滚轮的事件
        if (Math.abs(event.getWheel()) > 0) {
            // The wheel is sent before and independently of the move or button below, and its
            // result is discarded, so even a frame later rejected with -4 may already have
            // scrolled.
            CoreProxy.sendPointerCode(engineHandle, 0, 0, event.getWheel());
        }
        // In relative mode, button down and up go out as sendMouseInput with the event's x and y,
        // and every other action, hover or not, moves the pointer by offX and offY.
        if (event.isUseRelaviteMode()) {
            // 5.相对坐标
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // 左右键事件
                    res = CoreProxy.sendMouseInput(engineHandle, 0, event.getCode(), event.getAction(), event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_DOWN:
                    // 左右键事件
                    res = CoreProxy.sendMouseInput(engineHandle, 0, event.getCode(), event.getAction(), event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_HOVER_EXIT:
                default:
                    // 相对位置
                    res = CoreProxy.sendMouseRelative(engineHandle, 0, event.getOffX(), event.getOffY());
                    break;
            }
        } else {
            // 6.绝对坐标
            if (event.getX() >= 0f && event.getY() >= 0f) {
                // A press first positions the pointer and then sends the button, with a 30 ms
                // sleep between them that blocks the calling thread. A release sends only the
                // button, and any other action just moves the pointer to (x, y).
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 1. 这里要发送位置
                        int apiScroll = CoreProxy.sendPointer(engineHandle, 0, event.getX(), event.getY());
                        // 2. 延时，避免点击的瞬间没有更新鼠标位置
                        SystemClock.sleep(30);
                        // 3. 发送左右键事件
                        int apiTouch = CoreProxy.sendMouseInput(engineHandle, 0, event.getCode(), event.getAction(), event.getX(), event.getY());
                        // Traced: both calls returning 0 gives 0, and any other pair gives
                        // apiTouch; for example, apiScroll -1 with apiTouch 0 returns 0.
                        res = apiScroll == 0 && apiTouch == 0 ? 0 : apiTouch;
                        break;
                    case MotionEvent.ACTION_UP:
                        // 左右键事件
                        res = CoreProxy.sendMouseInput(engineHandle, 0, event.getCode(), event.getAction(), event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_HOVER_MOVE:
                    default:
                        // 绝对位置
                        res = CoreProxy.sendPointer(engineHandle, 0, event.getX(), event.getY());
                        break;
                }
            } else {
                // Either coordinate below zero rejects the frame without sending a move or a
                // click.
                res = -4;
            }
        }
        return res;
    }

    @Override
    public void onPause(Map<String, Object> params) {
        // Pause and resume go straight to the SDK with the session handle; the map is not
        // consulted.
        CoreProxy.pause(engineHandle);
    }

    @Override
    public void onResume(Map<String, Object> params) {
        CoreProxy.resume(engineHandle);
    }

    /**
     * @param params id,event,pad_mode,direction_x,direction_y
     * @return -4：暂不处理
     */
    @Override
    public int onScreenTouchEvent(Map<String, Object> params) {
        // Every entry is unboxed, so missing keys throw; otherwise each branch is empty and the
        // method returns -4 for every pad_mode.
        int id = (int) params.get("id");
        MotionEvent event = (MotionEvent) params.get("event");
        final int padMode = (int) params.get("pad_mode");
        final int directionX = (int) params.get("direction_x");
        final int directionY = (int) params.get("direction_y");
        int res = -4;
        if (Engine.isHandleLayout(padMode)) {
            // 1.掌机手柄，暂时没有
        } else if (Engine.isMouseKeyLayout(padMode)) {
            // 2.鼠标键盘手柄, 暂时没有触屏事件
        } else if (Engine.isHandleLayout(padMode)) {
            // 3.屏幕手柄
        }
        return res;
    }

    @Override
    public void pushAudioFrame(Map<String, Object> params) {
        if (params == null) {
            return;
        }

        // A null map returns early. A missing "audio_aac_array" passes null on, and a missing or
        // non-Long "audio_push_pts" throws on unboxing.
        byte[] data = (byte[]) params.get("audio_aac_array");
        long timestamp = (long) params.get("audio_push_pts");
        CoreProxy.pushAudioFrame(engineHandle, data, timestamp);
    }

    @Override
    public void sendCmd(Map<String, Object> params) {
        if (params == null) {
            return;
        }

        // Whatever MapUtils.getString returns for "cmd" is passed on without further checks.
        String cmd = MapUtils.getString(params, "cmd");
        CoreProxy.sendCommand(engineHandle, cmd);
    }

    @Override
    public void sendString(Map<String, Object> params) {
        if (params == null) {
            return;
        }

        String data = MapUtils.getString(params, "message");
        CoreProxy.sendString(engineHandle, data);
    }

    @Override
    public boolean setQuality(Map<String, Object> params) {
        int bitRate = MapUtils.getInt(params, "bit_rate");
        int fps = MapUtils.getInt(params, "fps");
        // Returns checkSupport's answer for this pair; the SDK takes the bit rate first and the
        // fps second.
        return CoreProxy.checkSupport(engineHandle, bitRate, fps);
    }

    @Override
    public void setVolume(Map<String, Object> params) {
        // MapUtils.getFloat supplies the level, and no range check is applied before
        // setAudioVolume.
        float volume = MapUtils.getFloat(params, "volume_value");
        CoreProxy.setAudioVolume(engineHandle, volume);
    }

    @Override
    public void startGame(Map<String, Object> params) {
        // 只打印参数名，避免 token 出现在日志里
        Log.d("TTGEngine", "startGame " + (params == null ? null : params.keySet()));
        // "player_index" becomes the render index that both createSession paths receive.
        int renderIndex = MapUtils.getInt(params, "player_index");
        String gameId = MapUtils.getString(params, "supplier_game_id");
        Object callback = MapUtils.getObject(params, "callback");
        String accessToken = MapUtils.getString(params, "token");
        long scheduleId = MapUtils.getLong(params, "schedule_id");
        boolean isMultiClient = MapUtils.getBoolean(params, "need_mc");
        FrameLayout container = (FrameLayout) MapUtils.getObject(params, "engine_view_container");

        // config
        int fps = MapUtils.getInt(params, "fps");
        int maxBitRate = MapUtils.getInt(params, "bit_rate");
        int width = MapUtils.getInt(params, "width");
        int height = MapUtils.getInt(params, "height");
        // Width, height, bit rate and fps from the map are bundled into one GameConfig, which
        // either session path uses.
        com.renlaro.sdk.GameConfig config =
                new com.renlaro.sdk.GameConfig.Builder()
                        .setWidth(width)
                        .setHeight(height)
                        .setBitRate(maxBitRate)
                        .setFps(fps)
                        .build();

        // test controls
        String address = MapUtils.getString(params, "test_ip");
        // test_ip, read just above, selects the session path in startCloudGame; test_port is used
        // only when test_ip is non-empty.
        int port = MapUtils.getInt(params, "test_port");
        boolean takeControl = MapUtils.getBoolean(params, "take_control");
        String pushVideoUrl = MapUtils.getString(params, "push_video_url");

        // The "activity" entry is cast to Activity here, so any other type throws
        // ClassCastException before the session starts.
        startCloudGame((Activity) MapUtils.getObject(params, "activity")
                , container, renderIndex, gameId, accessToken, scheduleId, config, address, port,
                callback, isMultiClient, takeControl, pushVideoUrl);
    }

    @Override
    public void takeControlBack() {
        // Calls isChannelReady on the current handle and ignores what it returns.
        CoreProxy.isChannelReady(engineHandle);
    }

    @Override
    public void trial() {
        // The trial entry point closes the SDK channel for the current handle.
        CoreProxy.closeChannel(engineHandle);
    }

    /**
     * Immutable holder for the four strings that the static initializer passes to CoreProxy's
     * Config.
     */
    private static class ServerConfig {
        public final String gameId;
        public final String appKey;
        public final String serverUrl;
        public final String publicKey;

        public ServerConfig(String id, String key, String url, String pubKey) {
            gameId = id;
            appKey = key;
            serverUrl = url;
            publicKey = pubKey;
        }
    }
}
