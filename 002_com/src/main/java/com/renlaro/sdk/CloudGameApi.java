/*
 * Declares what a caller can do with cloud game sessions. A start call builds a session and
 * returns a long id, and every later per-session call takes that id to reach the same session.
 * Input calls return an int status, and queries return numbers, bitmaps or flags. The logging,
 * context, app id and channel calls are global and take no session id. CloudGameManager implements
 * this by forwarding each id-keyed call to its stored session.
 */
package com.renlaro.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.widget.FrameLayout;

import java.util.List;

interface CloudGameApi {

    int sendLeftAxis(long sessionId, int action, float x, float y);

    int dispatchKey(long sessionId, int eventId, int code, int state);

    int dispatchMotion(long sessionId, int eventId, int button, int action, float x, float y);

    /**
     * Returns the session id that the id-keyed methods expect. In CloudGameManager that id keeps
     * working until the session's exit callback removes it.
     */
    long startSession(Activity activity, FrameLayout layout, int playerIndex,
                      boolean takeControl, int gameId, String cgsHost, int cgsPort,
                      GameConfig config, GameEventListener listener,
                      boolean audioEnabled);

    /**
     * Like startSession, but the caller supplies the values that startSession fills in itself,
     * plus a push video URL.
     */
    long startSessionWithId(Activity activity, FrameLayout layout, int playerIndex,
                      boolean takeControl, int gameId, String token, long scheduleId,
                      GameConfig config, GameEventListener listener,
                      boolean audioEnabled, String pushVideoUrl);

    Context getContext();

    void setMemoryLogSize(int maxLogSize);

    void setVolume(long sessionId, float volume);

    void sendCommand(long sessionId, int action, String text, Object object);

    void reloadGame(long sessionId, long number);

    void sendText(long sessionId, String text);

    void sendNotice(long sessionId, boolean outerClient, int action, String text);

    void sendData(long sessionId, byte[] data, long offset);

    /**
     * Fills the given list with (Long, String) log items gathered from both the Java-side and
     * native logs.
     */
    void fetchMemoryLog(List<Pair<Long, String>> logItemList);

    void enableLog(boolean enable);

    boolean isRunning(long sessionId);

    boolean setQuality(long sessionId, int bps, int fps);

    boolean copyFrame(long sessionId, Bitmap bitmap);

    int sendRightAxis(long sessionId, int action, float x, float y);

    int sendMouseDelta(long sessionId, int eventId, int x, int y);

    Bitmap captureFrame(long sessionId, float scale);

    String getAppId();

    void pause(long sessionId);

    void sendCmd(long sessionId, String text);

    int sendMousePosition(long sessionId, int action, float x, float y);

    int sendWheel(long sessionId, int eventId, int x, int y);

    String getChannel();

    void resume(long sessionId);

    void stop(long sessionId);

    int sendKeyboardCode(long sessionId, int eventId, int button, int status);

    void destroy(long sessionId);

    int getWidth(long sessionId);

    int getHeight(long sessionId);

    int getFps(long sessionId);

    long getLatency(long sessionId);

    int getPacketLoss(long sessionId);

    void reconnect(long sessionId);
}
