/*
 * Per-session operations that CloudGameManager reaches by id. The GameRuntime objects it creates
 * are stored as this type, and each manager method forwards to the method of the same name here.
 */
package com.renlaro.sdk;

import android.graphics.Bitmap;

public interface GameSession {

    void pause();

    void resume();

    void stop();

    void destroy();

    boolean isRunning();

    int sendKeyboardCode(int eventId, int button, int status);

    int getWidth();

    int getHeight();

    int getFps();

    long getLatency();

    int getPacketLoss();

    void reconnect();

    /**
     * The boolean is passed straight back to setQuality callers; for an unknown id the manager
     * returns false without calling this.
     */
    boolean setQuality(int bps, int fps);

    void sendCommand(int action, String text, Object object);

    void sendText(String text);

    void sendCmd(String text);

    void sendNotice(boolean outerClient, int action, String text);

    void sendData(byte[] data, long offset);

    /**
     * CloudGameManager.reloadGame forwards its number here.
     */
    void reloadGame(long macGameId);

    void setVolume(float volume);

    boolean copyFrame(Bitmap img);

    /**
     * The manager returns this bitmap unchanged, or null when the id is unknown.
     */
    Bitmap captureFrame(float scale);

    int sendLeftAxis(int action, float x, float y);

    int sendRightAxis(int action, float x, float y);

    int sendMousePosition(int action, float x, float y);

    int dispatchKey(int eventId, int code, int state);

    int sendMouseDelta(int eventId, int x, int y);

    int sendWheel(int eventId, int x, int y);

    /**
     * The input calls (axis, mouse, wheel, key and motion) return an int status code from the session.
     */
    int dispatchMotion(int eventId, int button, int action, float x, float y);
}
