/*
 * Static facade over one CloudGameManager: init builds it once, and every other method forwards
 * its arguments unchanged to a CloudGameApi method and returns that method's result. Many facade
 * names differ from the method they reach, such as closeChannel calling reconnect and sendTouch
 * calling sendKeyboardCode, so behavior has to be traced through the callee rather than the name.
 * Calling anything other than init before init leaves core null and throws NullPointerException.
 */
package com.renlaro.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.widget.FrameLayout;

import java.util.List;

public class CoreProxy {
    /**
     * Written once under the class lock in init, then read without locking by every forwarding
     * method.
     */
    private static CloudGameApi core;

    /**
     * Repeated or concurrent calls keep the first instance; a later call's context and config are
     * ignored.
     */
    public static void init(Context context, Config config) {
        if (core == null) {
            synchronized (CoreProxy.class) {
                if (core == null) {
                    core = new CloudGameManager(context, config);
                }
            }
        }
    }

    public static Context getContext() { return core.getContext(); }

    public static void enableLog(boolean enable) { core.enableLog(enable); }

    public static String getDeviceInfo() { return core.getAppId(); }

    /**
     * Returns the long handle that all per-session methods below take; this overload passes
     * sessionType and an int gameId to startSession.
     */
    public static long createSession(
            Activity activity,
            FrameLayout container,
            int musicQuality,
            boolean supportVideoRotate,
            int sessionType,
            String imageUrl,
            int gameId,
            GameConfig gameConfigs,
            GameEventListener gameEventListener,
            boolean useSquareVideo) {
        return core.startSession(activity, container, musicQuality, supportVideoRotate, sessionType, imageUrl, gameId,
                gameConfigs, gameEventListener, useSquareVideo);
    }

    /**
     * This overload goes to startSessionWithId instead, with uniId in the slot where the other
     * overload has sessionType, a long gameId, and an extra streamId.
     */
    public static long createSession(Activity activity,
                                     FrameLayout videoLayout,
                                     int musicQuality,
                                     boolean supportVideoRotate,
                                     int uniId,
                                     String imageUrl,
                                     long gameId,
                                     GameConfig gameConfigs,
                                     GameEventListener listener,
                                     boolean useSquareVideo,
                                     String streamId) {
        return core.startSessionWithId(activity, videoLayout, musicQuality, supportVideoRotate, uniId, imageUrl, gameId, gameConfigs, listener, useSquareVideo, streamId);
    }

    public static String getCoreVersion() {
        return core.getChannel();
    }

    /**
     * Reaches core.reconnect, while release below reaches core.stop.
     */
    public static void closeChannel(long handle) {
        core.reconnect(handle);
    }

    public static void release(long handle) {
        core.stop(handle);
    }

    public static void pause(long handle) {
        core.pause(handle);
    }

    public static void resume(long handle) {
        core.resume(handle);
    }

    /**
     * sendString and sendCommand cross over: sendString reaches core.sendCmd and sendCommand
     * reaches core.sendText.
     */
    public static void sendString(long handle, String str) {
        core.sendCmd(handle, str);
    }

    public static void sendCommand(long handle, String command) {
        core.sendText(handle, command);
    }

    public static int sendInputCode(long handle, int downUp, int keycode, int listenerName) {
        return core.dispatchKey(handle, downUp, keycode, listenerName);
    }

    public static void setAudioVolume(long handle, float volume) {
        core.setVolume(handle, volume);
    }

    public static void setMemoryLogSize(int size) { core.setMemoryLogSize(size); }

    public static void fetchMemoryLog(List<Pair<Long,String>> list) { core.fetchMemoryLog(list); }

    public static void pushAudioFrame(long handle, byte[] buffer, long timestamp) { core.sendData(handle, buffer, timestamp); }

    public static int sendInput(long handle, int status, float x, float y) {
        return core.sendLeftAxis(handle, status, x, y);
    }

    /**
     * Returns whatever core.setQuality reports for the two ints passed in the downUp and keycode
     * slots.
     */
    public static boolean checkSupport(long handle, int downUp, int keycode) {
        return core.setQuality(handle, downUp, keycode);
    }

    public static void reloadGame(long handle, long macGameId) {
        core.reloadGame(handle, macGameId);
    }

    public static boolean isChannelReady(long handle) {
        return core.isRunning(handle);
    }

    public static int getVideoWidth(long handle) { return core.getWidth(handle); }
    public static int getVideoHeight(long handle) { return core.getHeight(handle); }

    /**
     * Fills the caller's bitmap through core.copyFrame; BlackScreenChecker performs the same copy
     * through CallbackHolder's listener.
     */
    public static boolean checkScreenshot(long handle, Bitmap sharedBitmap) {
        return core.copyFrame(handle, sharedBitmap);
    }

    public static Bitmap captureFrame(long handle, float vdpi) {
        return core.captureFrame(handle, vdpi);
    }

    /**
     * The pointer methods map as follows: sendMouseInput to dispatchMotion, sendMouseRelative to
     * sendRightAxis, sendMouseWheel to sendMouseDelta, sendPointer to sendMousePosition,
     * sendPointerCode to sendWheel, and sendTouch to sendKeyboardCode.
     */
    public static int sendMouseInput(long handle, int downUp, int keycode, int listenerName, float x, float y) {
        return core.dispatchMotion(handle, downUp, keycode, listenerName, x, y);
    }

    public static int sendMouseRelative(long handle, int downUp, float x, float y) {
        return core.sendRightAxis(handle, downUp, x, y);
    }

    public static int sendMouseWheel(long handle, int downUp, int dx, int dy) {
        return core.sendMouseDelta(handle, downUp, dx, dy);
    }

    public static int sendPointer(long handle, int downUp, float x, float y) {
        return core.sendMousePosition(handle, downUp, x, y);
    }

    public static int sendPointerCode(long handle, int downUp, int keycode, int listenerName) {
        return core.sendWheel(handle, downUp, keycode, listenerName);
    }

    public static int sendTouch(long handle, int downUp, int keycode, int listenerName) {
        return core.sendKeyboardCode(handle, downUp, keycode, listenerName);
    }
}
