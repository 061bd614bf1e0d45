/*
 * Stand-in for the Agora RTC SDK's engine (io.agora.rtc), which no registry serves and which needs
 * native libraries: no audio is captured or sent. It keeps the role, mute and volume settings the app
 * makes (readable through getParameter) and answers joinChannel/leaveChannel with the events the
 * handler expects, posted on the main thread as the real engine's callbacks arrive asynchronously.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class RtcEngine {

    private static RtcEngine sInstance;

    private final IRtcEngineEventHandler mHandler;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParameters = new HashMap<>();
    private String mChannel;
    private long mJoinTime;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sInstance == null) {
            sInstance = new RtcEngine(handler);
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setClientRole(int role) {
        mParameters.put("rtc.client_role", String.valueOf(role));
        return 0;
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return 0;
    }

    public int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return 0;
    }

    public int renewToken(String token) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        mParameters.put("che.audio.record.signal.volume", String.valueOf(volume));
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        mParameters.put("che.audio.playout.signal.volume", String.valueOf(volume));
        return 0;
    }

    public String getParameter(String key, String defaultValue) {
        String value = mParameters.get(key);
        return value != null ? value : defaultValue;
    }

    public int joinChannel(final String token, final String channelName, String optionalInfo, final int optionalUid) {
        return join(channelName, optionalUid);
    }

    public int joinChannelWithUserAccount(String token, String channelName, String userAccount) {
        return join(channelName, 0);
    }

    private int join(final String channelName, final int uid) {
        mChannel = channelName;
        mJoinTime = System.currentTimeMillis();
        mMain.post(() -> mHandler.onJoinChannelSuccess(channelName, uid, 0));
        return 0;
    }

    public int leaveChannel() {
        if (mChannel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - mJoinTime) / 1000);
        mChannel = null;
        mMain.post(() -> mHandler.onLeaveChannel(stats));
        return 0;
    }
}
