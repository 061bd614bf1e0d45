/*
 * Binds Java to the native library loaded at class initialization. createChannelManager returns a
 * long handle that the per-session native calls (start, input, pause, release, quality, live and
 * reload commands) take, and native_notify receives status messages back for a handle.
 * native_notify maps each known message kind to an SDK code and hands it to CallbackHolder's
 * listener, through sendNotice for errors and sendCommand for everything else.
 * CallbackHolder.setListener must have run before any message arrives, because both paths call the
 * listener without a null check.
 */
package com.renlaro.sdk;

import android.util.Pair;

import com.renlaro.util.Logger;

import java.nio.ByteBuffer;
import java.util.List;

public class JniBridge {
    /**
     * Message kinds carried in native_notify's what argument. Numbers with no constant, such as 1
     * to 3, 13, 17 and 37, match no case and fall to the switch's default.
     */
    private static final int MSG_SERVER_KICK_OUT             = 4;
    /**
     * Compared as a string against param, so only the exact text 415 selects the host-quit branch.
     */
    private static final String SERVER_KICK_OUT_CODE_HOST_QUIT = "415";
    private static final int MSG_GAME_CONNECTION_FAILS       = 5;
    private static final int MSG_APP_FORCETOQUIT             = 6;
    private static final int MSG_GAME_RECEIVE_FIRST_FRAME    = 7;
    private static final int MSG_GAME_ACCOUNTVERIFICATIONFAILS  = 8;
    private static final int MSG_GAME_STARTGAMEFAILS             = 9;
    // 重连
    private static final int MSG_GAME_RECONNECTING           = 10;
    private static final int MSG_GAME_RECONNECT_SUCCESS      = 11;
    private static final int MSG_GAME_RECONNECT_FAILS        = 12;

    private static final int MSG_GAME_SET_QUALITY_SUCCESS    = 14;
    private static final int MSG_GAME_SET_QUALITY_FAIL       = 15;
    private static final int MSG_GAME_CGSP_PROTOCOL_FAIL     = 16;

    private static final int MSG_GAME_RESUMED                = 18;
    private static final int MSG_GAME_NET_SPEED              = 19;

    private static final int MSG_GAME_DROP_FRAMES            = 20;

    private static final int MSG_CONNECT_DATA_FAILS          = 21;
    private static final int MSG_RECONNECT_DATA_FAILS        = 22;
    private static final int MSG_NAKED_PROTOCOL_SUCCESS      = 23;

    private static final int MSG_SETUP_SUCCESS               = 24;
    private static final int MSG_SETUP_RECONNECT_SUCCESS     = 25;

    private static final int MSG_SERVER_GET_SAVE_DATA_FAIL   = 26;

    private static final int MSG_GAME_CONNECT_SUCCESS        = 27;

    private static final int GAME_TAKE_CONTROL_BACK_FAIL     = 28;
    private static final int GAME_TAKE_CONTROL_BACK_SUCCESS  = 29;

    private static final int MSG_GAME_STATUS_CHANGE = 30;

    private static final int MSG_OPEN_IME                   = 31;
    private static final int MSG_CLOSE_IME                  = 32;
    private static final int MSG_OPEN_MOUSE_CURSOR          = 33;
    private static final int MSG_CLOSE_MOUSE_CURSOR         = 34;
    private static final int MSG_OPEN_WEB                   = 35;
    private static final int MSG_SEND_STRING_FAIL           = 36;

    private static final int LIVE_BREAKING                  = 38;
    private static final int LIVE_TRY_SUCCESS               = 39;
    private static final int LIVE_TRY_FAIL                  = 40;
    private static final int LIVE_START_BACK_SUCCESS        = 41;
    private static final int LIVE_START_BACK_FAIL           = 42;
    private static final int LIVE_STOP_BACK_SUCCESS         = 43;
    private static final int LIVE_STOP_BACK_FAIL            = 44;

    private static final int MSG_TRIAL_SUCCESS              = 45;
    private static final int MSG_TRIAL_FAIL                 = 46;

    //游戏reload
    private static final int GAME_RELOAD_RESP_SUCCESS       = 47;
    private static final int GAME_RELOAD_RESP_FAIL          = 48;

    private static final int GAME_LEND_CONTROL_SUCCESS      = 49;
    private static final int GAME_LEND_CONTROL_FAIL         = 50;

    private static final int GAME_LEND_CONTROL_QUIT         = 51;

    /**
     * Zero means success and each failure is a distinct negative value from -1 to -7, so a result
     * below zero marks any failure.
     */
    public static final int GAME_CONTROLEVENT_STATUS_SUCCESSED = 0;
    public static final int GAME_CONTROLEVENT_STATUS_FAILED = -1;           //常规失败
    public static final int GAME_CONTROLEVENT_STATUS_GAMERUNTIME_UNREDAY = -2;      //传给游戏的channel还没准备好
    public static final int GAME_CONTROLEVENT_STATUS_NOT_GAMERUNTIME = -3;          //不是为游戏传的
    public static final int GAME_CONTROLEVENT_STATUS_UNSUPPORT = -4;                //命令不支持
    public static final int GAME_CONTROLEVENT_STATUS_CHANNEL_UNREDAY = -5;                //没有channel
    public static final int GAME_CONTROLEVENT_STATUS_CHANNEL_RELEASED = -6;                //channel已经release了
    public static final int GAME_CONTROLEVENT_STATUS_CHANNEL_NOTOPENED = -7;           //channel还没有start

    static {
        // Runs once when the class is first initialized; if the library cannot be found, loading
        // throws UnsatisfiedLinkError and no native method here can be called.
        System.loadLibrary("ttgcore");
    }

    /**
     * The returned handle identifies the channel in the per-session native calls below and in
     * native_notify.
     */
    public static native long createChannelManager(
        int backend,
        int hostType,
        int streamMode,
        String host,
        long sessionId,
        int channelType,
        int videoBitrate,
        int yawmaxrate,
        int yawfps,
        String clientIp
    );

    public static native void start(long handle,
                                    String playId,
                                    int audioSampleRate,
                                    String wakeupUrl,
                                    int testGameId,
                                    boolean supportSensors,
                                    String extra);

    /**
     * Both readers take a caller-supplied ByteBuffer and return an int array whose meaning the
     * native side defines.
     */
    public static native int[] readAudioData(long handle, ByteBuffer buffer);
    public static native int[] readVideoData(long handle, ByteBuffer buffer);
    public static native void pushAudioFrame(long handle, byte[] buffer, int length, long timestamp);
    /**
     * The input entry points take int coordinates and return an int status, so callers holding
     * float positions must convert them before calling.
     */
    public static native int rcInput(long handle, int type, int code, int x, int y, int connectedController);
    public static native int rcInputKeyboardCode(long handle, int sync, int keyboardCode);
    public static native int rcInputMouse(long handle, int x, int y);
    public static native int rcInputMouseRelative(long handle, int x, int y);
    public static native int rcInputWheel(long handle, int x, int y);
    public static native int rcInputCode(long handle, int code, int state);
    public static native int rcInputMouseCode(long handle, int type, int listenerName, int x, int y);
    public static native void sendString(long handle, String string);
    public static native void resume(long handle);
    public static native void pause(long handle);
    public static native void release(long handle);
    public static native void trial(long handle);
    /**
     * Apart from createChannelManager, enableLog, setMemoryLogSize and fetchAndClearMemoryLog are
     * the only declarations without a handle, so they act on state outside any single channel.
     */
    public static native void enableLog(boolean watchVersion);
    public static native int setQuality(long handle, int quality, int fps);
    public static native  int rcInputLeftAxis( long handle, int x, int y);
    public static native  int rcInputRightAxis( long handle, int x, int y);
    public static native void fetchAndClearMemoryLog(List<Pair<Long,String>> out);
    public static native void setMemoryLogSize(int size);
    public static native void gameReload(long handle, long macAppId);
    public static native int getVideoWidth(long handle);
    public static native int getVideoHeight(long handle);
    public static native void sendCmd(long handle, String cmd);
    public static native void startLive(long handle, String watchId);
    public static native void stopLive(long handle);
    public static native int takeControlBack(long handle);

    /**
     * Maps one native message to an SDK code. Connection, account, start-game, protocol and data
     * failures go to onError with four-digit codes from 8006 to 8019. Everything else, including
     * failures such as MSG_GAME_SET_QUALITY_FAIL, LIVE_TRY_FAIL, MSG_TRIAL_FAIL and
     * GAME_RELOAD_RESP_FAIL, goes to onInfo with five-digit codes starting with 800. Unknown kinds
     * are dropped after the debug log.
     */
    public static void native_notify(long handle, int what, String param, float value) {
        Logger.debug("JniBridge Message, type from core layer: " + what + " " + param, new Object[0]);

        switch (what) {
            case MSG_SERVER_KICK_OUT:
                // Kick-out splits on param: the host-quit code becomes info 80025 with no message
                // or extra. Any other reason, including null, becomes error 8019 carrying that
                // reason.
                if (SERVER_KICK_OUT_CODE_HOST_QUIT.equals(param)) {
                    onInfo(handle, 80025, null, null);
                } else {
                    onError(handle, 8019, param);
                }
                break;
            case MSG_GAME_CONNECTION_FAILS:
                onError(handle, 8006, param);
                break;
            case MSG_APP_FORCETOQUIT:
                onError(handle, 8007, param);
                break;
            // The kick-out, first-frame, reconnecting, reconnect-success, quality and resume
            // notices pass null as extra, so the native float value is not forwarded for them.
            case MSG_GAME_RECEIVE_FIRST_FRAME:
                onInfo(handle, 80033, param, null);
                break;
            case MSG_GAME_ACCOUNTVERIFICATIONFAILS:
                onError(handle, 8008, param);
                break;
            case MSG_GAME_STARTGAMEFAILS:
                onError(handle, 8009, param);
                break;
            case MSG_GAME_RECONNECTING:
                onInfo(handle, 80008, param, null);
                break;
            case MSG_GAME_RECONNECT_SUCCESS:
                onInfo(handle, 80009, param, null);
                break;
            case MSG_GAME_RECONNECT_FAILS:
                onError(handle, 8011, param);
                break;
            case MSG_GAME_SET_QUALITY_SUCCESS:
                onInfo(handle, 80011, param, null);
                break;
            case MSG_GAME_SET_QUALITY_FAIL:
                onInfo(handle, 80015, param, null);
                break;
            case MSG_GAME_CGSP_PROTOCOL_FAIL:
                onError(handle, 8012, param);
                break;
            case MSG_GAME_RESUMED:
                onInfo(handle, 80014, param, null);
                break;
            // From here on, most info cases forward value as a boxed Float in extra; for example,
            // a net-speed value of 2.5 reaches the listener as Float 2.5 under code 80002.
            case MSG_GAME_NET_SPEED:
                onInfo(handle, 80002, param, value);
                break;
            case MSG_GAME_DROP_FRAMES:
                onInfo(handle, 80007, param, value);
                break;
            case MSG_CONNECT_DATA_FAILS:
                onError(handle, 8016, param);
                break;
            case MSG_RECONNECT_DATA_FAILS:
                onError(handle, 8017, param);
                break;
            case LIVE_BREAKING:
                onInfo(handle, 80044, param, value);
                break;
            case LIVE_TRY_SUCCESS:
                onInfo(handle, 80045, param, value);
                break;
            case LIVE_TRY_FAIL:
                onInfo(handle, 80046, param, value);
                break;
            case LIVE_START_BACK_SUCCESS:
                onInfo(handle, 80047, param, value);
                break;
            case LIVE_START_BACK_FAIL:
                onInfo(handle, 80048, param, value);
                break;
            case LIVE_STOP_BACK_SUCCESS:
                onInfo(handle, 80049, param, value);
                break;
            case LIVE_STOP_BACK_FAIL:
                onInfo(handle, 80050, param, value);
                break;
            case MSG_TRIAL_SUCCESS:
                onInfo(handle, 80051, param, value);
                break;
            case MSG_TRIAL_FAIL:
                onInfo(handle, 80052, param, value);
                break;
            case MSG_SETUP_SUCCESS:
                onInfo(handle, 80017, param, value);
                break;
            case GAME_TAKE_CONTROL_BACK_SUCCESS:
                onInfo(handle, 80023, param, value);
                break;
            case GAME_TAKE_CONTROL_BACK_FAIL:
                onInfo(handle, 80022, param, value);
                break;
            case MSG_NAKED_PROTOCOL_SUCCESS:
                onInfo(handle, 80016, param, value);
                break;
            case MSG_SERVER_GET_SAVE_DATA_FAIL:
                onError(handle, 8018, param);
                break;
            case MSG_GAME_CONNECT_SUCCESS:
                // Converted to a Boolean: exactly 1.0 gives true, and anything else, such as 0.0
                // or 2.0, gives false.
                onInfo(handle, 80021, param, value == 1.0f);
                break;
            case MSG_GAME_STATUS_CHANGE:
                onInfo(handle, 80026, param, value);
                break;
            case MSG_OPEN_IME:
                onInfo(handle, 80027, param, value);
                break;
            case MSG_CLOSE_IME:
                onInfo(handle, 80028, param, value);
                break;
            case MSG_OPEN_MOUSE_CURSOR:
                onInfo(handle, 80030, param, value);
                break;
            case MSG_CLOSE_MOUSE_CURSOR:
                onInfo(handle, 80031, param, value);
                break;
            case MSG_OPEN_WEB:
                onInfo(handle, 80029, param, value);
                break;
            case MSG_SEND_STRING_FAIL:
                onInfo(handle, 80032, param, value);
                break;
            case MSG_SETUP_RECONNECT_SUCCESS:
                onInfo(handle, 80018, param, value);
                break;
            case GAME_RELOAD_RESP_SUCCESS:
                onInfo(handle, 80054, param, value);
                break;
            case GAME_RELOAD_RESP_FAIL:
                onInfo(handle, 80055, param, value);
                break;
            case GAME_LEND_CONTROL_SUCCESS:
                onInfo(handle, 80056, param, value);
                break;
            case GAME_LEND_CONTROL_FAIL:
                onInfo(handle, 80057, param, value);
                break;
            case GAME_LEND_CONTROL_QUIT:
                onInfo(handle, 80058, param, value);
                break;
            default:
                break;
        }
    }

    /**
     * Used by every error case in native_notify, always with serverKick false.
     */
    private static void onError(long handle, int code, String message) {
        onError(handle, false, code, message);
    }

    /**
     * serverKick is logged under the label playable and forwarded as sendNotice's boolean. In the
     * shown callers it is always false, because only the three-argument overload calls this
     * private one.
     */
    private static void onError(long handle, boolean serverKick, int code, String message) {
        Logger.info("JniBridge onError: errorCode:" + code
                + " errorMsg:" + message
                + " playable:" + serverKick);
        CallbackHolder.getListener().sendNotice(handle, serverKick, code, message);
    }

    /**
     * Shares the listener's sendCommand entry with BlackScreenChecker, so native info codes and
     * the checker's own codes (80042, 80043, 80059 to 80061) arrive through the same callback,
     * with what as the code.
     */
    private static void onInfo(long handle, int what, String msg, Object extra) {
        Logger.info("JniBridge onInfo: infoCode:" + what + ", msg:" + msg + ", value:" + extra);
        CallbackHolder.getListener().sendCommand(handle, what, msg, extra);
    }
}
