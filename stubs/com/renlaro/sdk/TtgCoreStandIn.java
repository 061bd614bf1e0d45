/*
 * Stand-in for the native cloud-game core libttgcore (not rebuilt, not served): a plain Java
 * session with the same calls as JniBridge's natives. A started session reports, from its own
 * thread and through JniBridge.native_notify as the core does, setup (24), connection (27, video
 * ready), first frame (7) and the game's page (30): the game's launcher ("launcher") first, which
 * a trial's login (trial: 45) leaves for the game ("ingame"). It accepts every input call
 * (recorded and, but for audio frames, printed; result 0), gives a 1280x720 video size and sends no video or audio data.
 * Pause/resume, quality, take-control and reload answer with their success messages (a reload is
 * recorded with the inputs). A session that takes control (host type 1) of a play (its token and
 * schedule id) tells the play's other sessions, as the game server does, that control was lent
 * (49). Tests register it for JniBridge with the Robolectric shadow
 * ShadowJniBridge (001_com/src/test/java/com/renlaro/testing).
 */
package com.renlaro.sdk;

import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class TtgCoreStandIn {

    public static final int VIDEO_WIDTH = 1280;
    public static final int VIDEO_HEIGHT = 720;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private static volatile Boolean logEnabled;
    /** Messages go out one after another on one thread, as the core's callback thread does. */
    private static final ExecutorService notifier = Executors.newSingleThreadExecutor();

    static class Session {
        final long handle;
        /** The play the session joins (its token and schedule id), and whether it takes control of it. */
        String token;
        long scheduleId;
        boolean takeControl;
        final List<String> inputs = new ArrayList<>();
        boolean started;
        boolean paused;
        /** The game shows its launcher (not yet logged in). */
        boolean launcher;

        Session(long handle) {
            this.handle = handle;
        }
    }

    /** The handle of the session created last. */
    public static long lastHandle() {
        return nextHandle.get() - 1;
    }

    /** Every input a session received, in order, e.g. "rcInputCode 96 1". */
    public static synchronized List<String> getInputs(long handle) {
        Session s = sessions.get(handle);
        return s == null ? new ArrayList<String>() : new ArrayList<>(s.inputs);
    }

    public static boolean isStarted(long handle) {
        Session s = sessions.get(handle);
        return s != null && s.started;
    }

    public static boolean isPaused(long handle) {
        Session s = sessions.get(handle);
        return s != null && s.paused;
    }

    private static void notifyLater(final long handle, final int what, final String param, final float value) {
        notifier.execute(new Runnable() {
            @Override
            public void run() {
                if (sessions.containsKey(handle)) {
                    JniBridge.native_notify(handle, what, param, value);
                }
            }
        });
    }

    private static synchronized int input(long handle, String event) {
        Session s = sessions.get(handle);
        if (s == null) {
            return JniBridge.GAME_CONTROLEVENT_STATUS_CHANNEL_UNREDAY;
        }
        if (!s.started) {
            return JniBridge.GAME_CONTROLEVENT_STATUS_CHANNEL_NOTOPENED;
        }
        s.inputs.add(event);
        if (!event.startsWith("pushAudioFrame")) {
            // printed as the servers' replacement prints what it stores, so a try sees the pad reach the core
            System.out.println("[core stand-in] session " + handle + " took " + event);
        }
        return JniBridge.GAME_CONTROLEVENT_STATUS_SUCCESSED;
    }

    public static long createChannelManager(int backend, int hostType, int streamMode, String host, long sessionId,
                                            int channelType, int videoBitrate, int yawmaxrate, int yawfps, String clientIp) {
        long handle = nextHandle.getAndIncrement();
        Session s = new Session(handle);
        s.takeControl = hostType == 1;
        s.token = host;
        s.scheduleId = sessionId;
        sessions.put(handle, s);
        return handle;
    }

    public static void start(long handle, String playId, int audioSampleRate, String wakeupUrl, int testGameId,
                             boolean supportSensors, String extra) {
        Session s = sessions.get(handle);
        if (s == null) {
            return;
        }
        s.started = true;
        s.launcher = true;
        notifyLater(handle, 24, "", 0);
        notifyLater(handle, 27, "", 1.0f);
        notifyLater(handle, 7, "", 0);
        notifyLater(handle, 30, "launcher", 0);
        if (s.takeControl) {
            for (Session lender : sessions.values()) {
                if (lender != s && lender.started && !lender.takeControl && lender.scheduleId == s.scheduleId
                        && lender.token != null && lender.token.equals(s.token)) {
                    notifyLater(lender.handle, 49, "", 0);
                }
            }
        }
    }

    public static int[] readAudioData(long handle, ByteBuffer buffer) {
        return null;
    }

    public static int[] readVideoData(long handle, ByteBuffer buffer) {
        return null;
    }

    public static void pushAudioFrame(long handle, byte[] buffer, int length, long timestamp) {
        input(handle, "pushAudioFrame " + length + " " + timestamp);
    }

    public static int rcInput(long handle, int type, int code, int x, int y, int connectedController) {
        return input(handle, "rcInput " + type + " " + code + " " + x + " " + y + " " + connectedController);
    }

    public static int rcInputKeyboardCode(long handle, int sync, int keyboardCode) {
        return input(handle, "rcInputKeyboardCode " + sync + " " + keyboardCode);
    }

    public static int rcInputMouse(long handle, int x, int y) {
        return input(handle, "rcInputMouse " + x + " " + y);
    }

    public static int rcInputMouseRelative(long handle, int x, int y) {
        return input(handle, "rcInputMouseRelative " + x + " " + y);
    }

    public static int rcInputWheel(long handle, int x, int y) {
        return input(handle, "rcInputWheel " + x + " " + y);
    }

    public static int rcInputCode(long handle, int code, int state) {
        return input(handle, "rcInputCode " + code + " " + state);
    }

    public static int rcInputMouseCode(long handle, int type, int listenerName, int x, int y) {
        return input(handle, "rcInputMouseCode " + type + " " + listenerName + " " + x + " " + y);
    }

    public static int rcInputLeftAxis(long handle, int x, int y) {
        return input(handle, "rcInputLeftAxis " + x + " " + y);
    }

    public static int rcInputRightAxis(long handle, int x, int y) {
        return input(handle, "rcInputRightAxis " + x + " " + y);
    }

    public static void sendString(long handle, String string) {
        input(handle, "sendString " + string);
    }

    public static void sendCmd(long handle, String cmd) {
        input(handle, "sendCmd " + cmd);
    }

    public static void resume(long handle) {
        Session s = sessions.get(handle);
        if (s != null && s.paused) {
            s.paused = false;
            notifyLater(handle, 18, "", 0);
        }
    }

    public static void pause(long handle) {
        Session s = sessions.get(handle);
        if (s != null) {
            s.paused = true;
        }
    }

    public static void release(long handle) {
        sessions.remove(handle);
    }

    public static void trial(long handle) {
        Session s = sessions.get(handle);
        if (s == null) {
            return;
        }
        notifyLater(handle, 45, "", 0);
        if (s.launcher) {
            s.launcher = false;
            notifyLater(handle, 30, "ingame", 0);
        }
    }

    /** The core's debug-log switch as last set, or null when nothing set it. */
    public static Boolean isLogEnabled() {
        return logEnabled;
    }

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public static int setQuality(long handle, int quality, int fps) {
        if (!sessions.containsKey(handle)) {
            return JniBridge.GAME_CONTROLEVENT_STATUS_CHANNEL_UNREDAY;
        }
        notifyLater(handle, 14, quality + "/" + fps, 0);
        return 0;
    }

    public static void fetchAndClearMemoryLog(List<Pair<Long, String>> out) {
    }

    public static void setMemoryLogSize(int size) {
    }

    public static void gameReload(long handle, long gameId) {
        input(handle, "gameReload " + gameId);
        notifyLater(handle, 47, String.valueOf(gameId), 0);
    }

    public static int getVideoWidth(long handle) {
        return sessions.containsKey(handle) ? VIDEO_WIDTH : 0;
    }

    public static int getVideoHeight(long handle) {
        return sessions.containsKey(handle) ? VIDEO_HEIGHT : 0;
    }

    public static void startLive(long handle, String watchId) {
    }

    public static void stopLive(long handle) {
    }

    public static int takeControlBack(long handle) {
        if (!sessions.containsKey(handle)) {
            return JniBridge.GAME_CONTROLEVENT_STATUS_CHANNEL_UNREDAY;
        }
        notifyLater(handle, 29, "", 0);
        return 0;
    }
}
