/*
 * Exposes the SDK as static methods that forward to a single GameSdkApi instance held in a static
 * field. init must run before any other call: it builds a GameHost from the given Context and
 * AuthConfig. Until then every forwarding method dereferences a null field and throws
 * NullPointerException, and later init calls keep the first instance. Apart from init, the methods
 * keep no state of their own and pass arguments and return values straight through.
 */
package com.renlaro.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.widget.FrameLayout;

import java.util.List;

public class GameSdk {
    /**
     * Set once by init and never cleared here; release forwards to the instance but leaves this
     * field pointing at it.
     */
    private static com.renlaro.sdk.GameSdkApi api;

    /**
     * Passes every argument through in the same order; startGameWithTime differs only by taking a
     * long time where this takes videoMode.
     */
    public static void startGame(Activity activity,
                                 FrameLayout container,
                                 int gameId,
                                 boolean isLandscape,
                                 int holdOnSecond,
                                 String holdOnCode,
                                 int videoMode,
                                 PlayConfig config,
                                 GameListener listener,
                                 boolean isDebug
    ) {
        api.startGame(activity, container, gameId, isLandscape, holdOnSecond, holdOnCode, videoMode, config, listener, isDebug);
    }

    public static void startGameWithTime(Activity activity,
                                         FrameLayout container,
                                         int gameId,
                                         boolean isLandscape,
                                         int holdOnSecond,
                                         String holdOnCode,
                                         long time,
                                         PlayConfig config,
                                         GameListener listener,
                                         boolean isDebug
    ) {
        api.startGameWithTime(activity, container, gameId, isLandscape, holdOnSecond, holdOnCode, time, config, listener, isDebug);
    }

    public static void pause() {
        api.pause();
    }

    public static void resume() {
        api.lowMemory();
    }

    public static void destroy() {
        api.onRestart();
    }

    public static Context getContext() {
        return api.getContext();
    }

    public static void init(Context context, AuthConfig authConfig) {
        if (api == null) {
            // Locks on the class so that two threads which both saw null do not each build a
            // GameHost; the inner check makes the second thread reuse the first one's instance.
            synchronized (GameSdk.class) {
                if (api == null) {
                    api = new GameHost(context, authConfig);
                }
            }
        }
    }

    /**
     * The static field still holds the instance afterwards, so a later init call does not build a
     * new one.
     */
    public static void release() {
        api.release();
    }

    public static void sendText(String text) {
        api.sendCommand(text);
    }

    public static void sendCommand(String command) {
        api.loadUrl(command);
    }

    public static void sendMouseEvent(int x, float xValue, float yValue) {
        api.sendMouseEvent(x, xValue, yValue);
    }

    public static void fetchLogs(List<Pair<Long, String>> log) {
        api.fetchLogs(log);
    }

    public static void sendMouseAxis(int scanCode, int axis, int flag, float x, float y) {
        api.sendMouseAxis(scanCode, axis, flag, x, y);
    }

    public static void enableLog(boolean enable) {
        api.enableLog(enable);
    }

    public static void sendAxis(int startAxisValue, float xValue, float yValue) {
        api.sendAxis(startAxisValue, xValue, yValue);
    }

    public static void pushAudioFrame(byte[] bytes, long now) {
        api.pushAudioFrame(bytes, now);
    }

    public static void sendButton(int keycode, int scanCode, int flag) {
        api.sendButton(keycode, scanCode, flag);
    }

    public static void sendPointer(int start, float xValue, float yValue) {
        api.sendPointer(start, xValue, yValue);
    }

    public static boolean isKeyCodeSupported(int code, int type) {
        return api.checkFeature(code, type);
    }

    public static int getVideoWidth() {
        return api.getStatus();
    }

    public static int getVideoHeight() {
        return api.getFrameRate();
    }

    public static boolean isColorful(Bitmap bitmap) {
        return api.saveBitmap(bitmap);
    }

    public static Bitmap captureFrame(float scaleFactor) {
        return api.captureFrame(scaleFactor);
    }

    public static String getSessionId() {
        return api.getSessionId();
    }

    public static String getGameId() {
        return api.getGameId();
    }

    public static void setRotation(int rotation) {
        api.setRotation(rotation);
    }

    public static void setScale(float scale) {
        api.setScale(scale);
    }
}
