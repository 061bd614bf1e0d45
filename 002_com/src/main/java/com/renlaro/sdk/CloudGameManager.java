/*
 * Keeps a map from session id to GameSession and sends each per-session API call to the matching
 * entry, with a fixed fallback value when the id is unknown. Sessions enter the map when
 * startSession or startSessionWithId builds a GameRuntime. They leave it only when that runtime
 * calls onExit through the ExitListener this class registers. The constructor also installs this
 * instance in CallbackHolder, which is how PingMonitor reaches sendCommand without holding a
 * manager reference. Logging calls act on both the Java-side buffer and the native side through
 * JniBridge.
 */
package com.renlaro.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;
import android.util.Pair;
import android.widget.FrameLayout;

import com.renlaro.util.LogBuffer;
import com.renlaro.util.Logger;
import com.renlaro.request.Analytics;

import java.util.List;

class CloudGameManager implements CloudGameApi, GameRuntime.ExitListener {

    public final String url;

    public final String secret;
    /**
     * Maps session id to session; ids come from GameRuntime.getChannelHandle. Start, lifecycle and
     * onExit calls are synchronized on this manager, while the plain input and query calls read
     * the map without taking the lock.
     */
    private final LongSparseArray<GameSession> sessions = new LongSparseArray<>();
    public final Context appContext;
    public final String token;

    public CloudGameManager(Context context, Config config) {
        // Keeps the application context rather than the one passed in, so the manager does not
        // hold on to an Activity or other short-lived context.
        appContext = context.getApplicationContext();
        url = config.getUrl();
        token = config.getToken();
        secret = config.getSecret();

        // After this, CallbackHolder.getListener returns this manager, so PingMonitor's delay
        // reports go through sendCommand to the matching session.
        CallbackHolder.setListener(this);
        CallbackHolder.setContext(appContext);

        Analytics.getInstance().report(appContext, config.getSecret(), config.getName());
    }

    @Override
    public int sendLeftAxis(long sessionId, int action, float x, float y) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return session.sendLeftAxis(action, x, y);
        }
        // -3 is the status every input method returns when no session exists for the id, for
        // example after onExit has removed it.
        return -3;
    }

    @Override
    public int dispatchKey(long sessionId, int eventId, int code, int state) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return session.dispatchKey(eventId, code, state);
        }
        return -3;
    }

    @Override
    public int dispatchMotion(long sessionId, int eventId, int button, int action, float x, float y) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return session.dispatchMotion(eventId, button, action, x, y);
        }
        return -3;
    }

    @Override
    public synchronized long startSession(Activity activity, FrameLayout frameLayout, int playerIndex,
                                          boolean takeControl, int gameId, String cgsHost, int cgsPort,
                                          GameConfig config, GameEventListener listener,
                                          boolean audioEnabled) {
        // A null config is replaced with defaults: a 3000 timeout, 60 fps, 1280x720 and a fixed
        // game id.
        if (config == null) {
            config = new GameConfig.Builder()
                    .setTimeout(3000)
                    .setFps(60)
                    .setHeight(720)
                    .setWidth(1280)
                    .setGameId("123487")
                    .build();
        }

        String randomKey = "ssh11au/jhectPQF+8ksIz7Xnbm+TD/XuBXdaGIajtfGJ4HRoDWb2aShwRmud0Q/AwqmMr";

        // Gives a value in 0..59999 from the wall clock; for example, a millisecond time ending in
        // 123456 yields 3456. It fills the slot that startSessionWithId fills with the caller's
        // scheduleId.
        long randomNumber = System.currentTimeMillis() % 60000L;

        GameRuntime game = new GameRuntime(activity, frameLayout, playerIndex, takeControl, gameId, randomKey, randomNumber, config, audioEnabled, listener, "");

        // The runtime's channel handle doubles as the session id returned to the caller.
        long sessionId = game.getChannelHandle();

        // The entry is stored and the exit listener set before startGame, so an exit reported once
        // the game is running finds an entry to remove.
        sessions.put(sessionId, game);

        game.setExitListener(this);

        game.startGame(cgsHost, cgsPort);

        return sessionId;
    }

    @Override
    public synchronized long startSessionWithId(Activity activity, FrameLayout frameLayout, int playerIndex, boolean takeControl, int gameId, String token, long scheduleId, GameConfig config, GameEventListener listener, boolean audioEnabled, String pushVideoUrl) {
        // The token parameter, not the token field, is handed to the runtime. acquireResource
        // takes the place of startGame, so no cgs host or port is used on this path.
        GameRuntime game = new GameRuntime(activity, frameLayout, playerIndex, takeControl, gameId, token, scheduleId, config, audioEnabled, listener, pushVideoUrl);
        long sessionId = game.getChannelHandle();
        sessions.put(sessionId, game);

        game.setExitListener(this);
        game.acquireResource();

        return sessionId;
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public void setMemoryLogSize(int maxLogSize) {
        LogBuffer.setMaxSize(maxLogSize);
        JniBridge.setMemoryLogSize(maxLogSize);
    }

    @Override
    public void setVolume(long sessionId, float volume) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            // A call on an unknown id is ignored without any signal, as in every void forwarding
            // method here.
            session.setVolume(volume);
        }
    }

    @Override
    public synchronized void sendCommand(long sessionId, int action, String text, Object object) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            session.sendCommand(action, text, object);
        }
    }

    @Override
    public void reloadGame(long sessionId, long number) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            session.reloadGame(number);
        }
    }

    @Override
    public void sendText(long sessionId, String text) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            session.sendText(text);
        }
    }

    @Override
    public synchronized void sendNotice(long sessionId, boolean outerClient, int action, String text) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            session.sendNotice(outerClient, action, text);
        }
    }

    @Override
    public void sendData(long sessionId, byte[] data, long offset) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            session.sendData(data, offset);
        }
    }

    @Override
    public void fetchMemoryLog(List<Pair<Long, String>> logItemList) {
        LogBuffer.drainTo(logItemList);
        JniBridge.fetchAndClearMemoryLog(logItemList);
    }

    @Override
    public void enableLog(boolean enable) {
        Logger.setEnabled(enable);
        JniBridge.enableLog(enable);
    }

    @Override
    public boolean isRunning(long sessionId) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return  session.isRunning();
        }
        // An unknown id reads as not running, so a caller can poll this after exit without
        // checking first.
        return false;
    }

    @Override
    public synchronized boolean setQuality(long sessionId, int bps, int fps) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return  session.setQuality(bps, fps);
        }
        return false;
    }

    @Override
    public boolean copyFrame(long sessionId, Bitmap bitmap) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return  session.copyFrame(bitmap);
        }
        return false;
    }

    @Override
    public int sendRightAxis(long sessionId, int action, float x, float y) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return session.sendRightAxis( action, x, y);
        }
        return -3;
    }

    @Override
    public int sendMouseDelta(long sessionId, int eventId, int x, int y) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return session.sendMouseDelta( eventId, x, y);
        }
        return -3;
    }

    @Override
    public Bitmap captureFrame(long sessionId, float scale) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return session.captureFrame(scale);
        }
        // Returns null when no session matches, so callers must check the result.
        return null;
    }

    @Override
    public String getAppId() {
        // Returns the URL taken from Config at construction.
        return url;
    }

    @Override
    public synchronized void pause(long sessionId) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            session.pause();
        }
    }

    @Override
    public void sendCmd(long sessionId, String text) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            session.sendCmd(text);
        }
    }

    @Override
    public int sendMousePosition(long sessionId, int action, float x, float y) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return session.sendMousePosition(action, x, y);
        }
        return -3;
    }

    @Override
    public int sendWheel(long sessionId, int eventId, int x, int y) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return session.sendWheel( eventId, x, y);
        }
        return -3;
    }

    @Override
    public String getChannel() {
        // Returns the token taken from Config at construction.
        return token;
    }

    @Override
    public synchronized void resume(long sessionId) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            session.resume();
        }
    }

    @Override
    public synchronized void stop(long sessionId) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            session.stop();
        }
    }
    
    @Override
    public int sendKeyboardCode(long sessionId, int eventId, int button, int status) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return session.sendKeyboardCode(eventId, button, status);
        }
        return -3;
    }
    
    @Override
    public synchronized void destroy(long sessionId) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            session.destroy();
        }
    }

    @Override
    public int getWidth(long sessionId) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return session.getWidth();
        }
        // Width, height, fps, latency and packet loss all read as 0 for an unknown id.
        return 0;
    }

    @Override
    public int getHeight(long sessionId) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return session.getHeight();
        }
        return 0;
    }

    @Override
    public int getFps(long sessionId) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return session.getFps();
        }
        return 0;
    }

    @Override
    public long getLatency(long sessionId) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return session.getLatency();
        }
        return 0;
    }

    @Override
    public int getPacketLoss(long sessionId) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            return session.getPacketLoss();
        }
        return 0;
    }

    @Override
    public void reconnect(long sessionId) {
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            session.reconnect();
        }
    }

    @Override
    public synchronized void onExit(long sessionId) {
        Logger.info("Cloud game onGameExited " + sessionId);
        sessions.remove(sessionId);
    }
}
