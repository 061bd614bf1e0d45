/*
 * Wraps one Agora RtcEngine: init creates and configures it once, token requests go over HTTP, and
 * engine events are relayed to the registered VoiceCallback and VolumeChangeListener sets. The
 * info passed to joinChannel is kept in mPendingVoiceChannelInfo and reused by later error, user,
 * volume and leave events. The parameters of the last successful token request are saved so the
 * expiry warning can fetch and renew a token with the same parameters. The mic flag and the
 * capture and playback gains are cached here, so a join with syncVolume set can reapply the gains.
 * Methods that reach getRtcEngine() need init to have run and destroy not to have cleared the
 * engine.
 */
package com.renlaro.app.libraries.voicechat;

import android.content.Context;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.modelapi.voicechat.CallbackResult;
import com.renlaro.app.businessbase.modelapi.voicechat.VoiceCallback;
import com.renlaro.app.businessbase.modelapi.voicechat.PcmDataCallback;
import com.renlaro.app.businessbase.modelapi.voicechat.VoiceChannelInfo;
import com.renlaro.app.libraries.channel.AppForegroundMonitor;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.NetResponse;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.voicechat.stat.AgoraUsageStat;
import com.renlaro.app.stat.BizLogBuilder;

import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 语音相关具体实现
 *
 */
class VoiceChatAdapter implements CallbackResult, AppForegroundMonitor.AppStateListener, IVoiceChatLogTag {

    /**
     * Records join and leave events; isInChannel and channelName read their answers from it rather
     * than from the engine.
     */
    private final AgoraUsageStat mAgoraUsageStat = new AgoraUsageStat();


    /**
     * 麦克风、耳机输入音量提示上报间隔
     */
    public static final int AUDIO_VOLUME_INDICATION_INTERVAL = 500;

    /**
     * 麦克风大小截取平滑度
     */
    private static final int AUDIO_VOLUME_INDICATION_SMOOTH = 3;

    /**
     * Returned as the token when a request fails, and used as the value key in the foreground and
     * background tech logs.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Used with CHANNEL_OUT for both the recorded and played frame parameters in
     * setRecordFrameParam.
     */
    private static final int SAMPLE_RATE = 48000;

    /**
     * 单声道
     */
    private static final int CHANNEL_OUT = 1;

    /**
     * Passed to enableAudioVolumeIndication in init so that volume reports include the local
     * speaker, whose entry the handler treats as uid 0.
     */
    private static final boolean REPORT_LOCAL_SPEAKER = true;

    /**
     * Null until init creates it and again after destroy. isEnable reports this, and setters such
     * as setMicOpened dereference it directly, so they must only run between init and destroy.
     */
    private RtcEngine sRtcEngine;


    /**
     * Copy-on-write so that engine callbacks can iterate while callers register or remove entries.
     * Being a set, registering the same callback twice keeps one entry.
     */
    private Set<VoiceCallback> mCallbacks = new CopyOnWriteArraySet<>();


    /**
     * Same copy-on-write set behaviour as mCallbacks, for listeners that want the raw per-speaker
     * volume array.
     */
    private Set<VoiceChatManager.VolumeChangeListener> mVolumeChangeListeners = new CopyOnWriteArraySet<>();


    /**
     * Single listener: each call to setMicEnableChangedListener replaces the previous one, and
     * null turns notification off.
     */
    private IMicEnableChangedListener mListener;

    /**
     * Bound to the engine in init. Each event fans out to every callback in mCallbacks, and
     * several events attach mPendingVoiceChannelInfo, the info from the latest joinChannel.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onError(int i) {
            super.onError(i);
            // Maps engine error codes to channel results: 17 and 109 become join failures, 18 a
            // leave failure, and any other code reaches no callback.
            for (VoiceCallback callback : mCallbacks) {
                switch (i) {
                    case 17: {
                        callback.onJoinChannelResult(
                                ChannelResult.JOIN_CHANNEL_FAIL_SERVER_REJECT, mPendingVoiceChannelInfo
                        );
                    }

                    break;

                    case 18: {
                        callback.onLeaveChannelResult(
                                ChannelResult.LEVAE_CHANNEL_FAIL_SERVER_REJECT, mPendingVoiceChannelInfo
                        );
                    }

                    break;

                    case 109: {
                        callback.onJoinChannelResult(
                                ChannelResult.JOIN_CHANNEL_FAIL_TOKEN_TIMEOUT, mPendingVoiceChannelInfo
                        );
                    }

                    break;

                    default: {
                    }
                    break;
                }
            }

        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            super.onUserMuteAudio(uid, muted);
        }

        @Override
        public void onWarning(int i) {
            super.onWarning(i);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            // Only logs the state; callbacks are not told about connection changes.
            LogFacade.infoObject(TAG, state + "");
        }

        @Override
        public void onTokenPrivilegeWillExpire(String s) {
            super.onTokenPrivilegeWillExpire(s);


            // Re-requests a token with the parameters saved by the last successful requestToken,
            // synchronously inside this event. If that request fails, token.second is the empty
            // string, and that is what renewToken receives.
            Pair<Integer, String> token = requestToken(mRefreshTokenParams);

            sRtcEngine.renewToken(token.second);
        }


        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);

            // VoiceCallback gets only the uids whose volume is above zero, in engine order.
            // Example: uids [7, 0, 9] with volumes [0, 35, 12] keep entries 0 and 9, giving
            // orderedUids [own account uid, 9]. Volume listeners instead get the full array.
            if (speakers != null) {

                List<AudioVolumeInfo> infos = new ArrayList<>();

                for (AudioVolumeInfo info : speakers) {
                    if (info.volume > 0) {
                        infos.add(info);


                    }
                }

                int[] orderedUids = new int[infos.size()];


                // uid为0代表自己，换成当前用户的uid
                for (int i = 0; i < infos.size(); i++) {
                    AudioVolumeInfo info = infos.get(i);
                    orderedUids[i] = info.uid == 0 ? (int) ServiceLocator.getAccountService().getUid() : info.uid;
                }

                for (VoiceCallback callback : mCallbacks) {
                    callback.onAudioVolumeIndication(orderedUids);
                }

                for (VoiceChatManager.VolumeChangeListener listener : mVolumeChangeListeners) {
                    // Listeners receive the pending channel name and the original speakers array,
                    // still including zero-volume entries and uid 0.
                    listener.onVolumeChanged(mPendingVoiceChannelInfo.channelName, speakers);
                }
            }
        }

        /**
         * 当前网络中断，如果没有主动断开是丢包的原因
         */
        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
        }

        /**
         * @param uid
         * @param elapsed time elapsed (ms) from the user calling joinChannel until this
         */
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            for (final VoiceCallback callback : mCallbacks) {

                // The joined user is reported with the channel name of the last joinChannel call,
                // not one taken from the event.
                callback.onUserJoined(mPendingVoiceChannelInfo.channelName, uid);
            }
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            super.onUserOffline(uid, reason);
            for (final VoiceCallback callback : mCallbacks) {

                // Offline reason 0 becomes onUserLeave and 1 becomes onUserLost; other reasons are
                // not forwarded.
                switch (reason) {
                    case 0: {
                        callback.onUserLeave(uid);
                    }

                    break;


                    case 1: {
                        callback.onUserLost(uid);
                    }

                    break;

                    default: {

                    }

                    break;

                }

            }
        }


        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {

            // The mic flag is reset below without calling mListener or muting the engine stream,
            // so isMicOpened reads false until setMicOpened runs again.
            LogFacade.infoObject(TAG, uid + ("成功加入了频道：" + channel + ""));

            //进入新频道关麦
            mMicOpened = false;

            mAgoraUsageStat.onJoinSuccess(channel, uid, elapsed);


            // In the manager, only the token-fetching join sets syncVolume, so only it reapplies
            // the cached gains. Before either setter has run, both cached gains are 0, and 0 is
            // what gets applied.
            if (mPendingVoiceChannelInfo.syncVolume) {
                setFriendIndication(mFriendIndication);
                setMicIndication(mMicIndication);
            }

            super.onJoinChannelSuccess(channel, uid, elapsed);
            // Success is reported with a fresh info holding only the channel name from the engine,
            // not the pending info with its syncVolume and ext.
            VoiceChannelInfo info = new VoiceChannelInfo();
            info.channelName = channel;

            for (final VoiceCallback callback : mCallbacks) {

                callback.onJoinChannelResult(
                        ChannelResult.JOIN_CHANNEL_SUCCESS, info
                );
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            LogFacade.infoObject(TAG, ("离开频道，闭麦"));

            //离开频道携带关麦
            mMicOpened = false;

            // The mic flag was just cleared without notifying mListener; the usage stat then
            // records the leave statistics.
            mAgoraUsageStat.onLeaveSuccess(stats);

            for (final VoiceCallback callback : mCallbacks) {

                callback.onLeaveChannelResult(
                        ChannelResult.LEVAE_CHANNEL_SUCCESS, mPendingVoiceChannelInfo
                );
            }


        }
    };


    /**
     * Last capture gain given to setMicIndication, reapplied on a syncVolume join.
     */
    private int mMicIndication;

    /**
     * Last playback gain given to setFriendIndication, reapplied on a syncVolume join.
     */
    private int mFriendIndication;


    /**
     * Each ext value is stringified with String.valueOf, so a null value becomes "null". roleType
     * and channelName are put afterwards, so an ext entry with either key is overwritten.
     */
    Pair<Integer, String> requestToken(String channelName, Map<String, Object> ext) {
        JSONObject params = new JSONObject();
        if (ext != null) {
            for (Map.Entry<String, Object> entry : ext.entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        // 以broadcaster角色申请token
        params.put("roleType", 1);

        params.put("channelName", channelName);

        return requestToken(params);
    }

    /**
     * Parameters of the last successful token request, reused by onTokenPrivilegeWillExpire; null
     * until a request succeeds.
     */
    private JSONObject mRefreshTokenParams;

    
    /**
     * Returns (error code, token) from a synchronous NetClient request. On success the params are
     * saved for refresh. On failure the token is the empty string, and the code is null when there
     * is no response at all. Callers test the token with TextUtils.isEmpty.
     */
    private Pair<Integer, String> requestToken(JSONObject params) {

        NetResponse response = NetClient.getInstance().request(new HttpClient("/client/1/chat.getAgoraToken")
                .setHost(ChannelHost.CORE)
                .setParams(params));

        if (response != null && response.isSuccess()) {
            mRefreshTokenParams = params;
            return new Pair<>(response.getError().getCode(), response.getData().getString("token"));
        } else {
            return new Pair<>(response != null ? response.getError().getCode() : null, EMPTY_STRING);
        }
    }

    /**
     * Applies the same sample rate, mono channel count and 1024 samples per call to both the
     * recorded and the played frame callbacks. The manager calls it before each join.
     */
    public void setRecordFrameParam() {
        sRtcEngine.setRecordingAudioFrameParameters(SAMPLE_RATE, CHANNEL_OUT, 0, 1024);
        sRtcEngine.setPlaybackAudioFrameParameters(SAMPLE_RATE, CHANNEL_OUT, 0, 1024);
    }


    @Override
    public void onAppIntoForeground() {
        // Logs channel membership each time the app comes to the foreground; the background
        // handler below does the same.
        BizLogBuilder.createTech("agora_state_when_fore").putValue(EMPTY_STRING, this.isInChannel()).commitAsync();
    }

    @Override
    public void onAppIntoBackground() {
        BizLogBuilder.createTech("agora_state_when_back").putValue(EMPTY_STRING, this.isInChannel()).commitAsync();
    }


    /**
     * The foreground listener is added on every call, but the engine is built only while
     * sRtcEngine is null, so a repeated init keeps the existing engine and its settings.
     */
    synchronized void init(Context context) throws Exception {

        LogFacade.infoObject("");


        AppForegroundMonitor.getInstance().addListener(this);

        if (sRtcEngine == null) {

            // The event handler is bound here, so callbacks only start receiving engine events
            // after this creation.
            sRtcEngine = RtcEngine.create(context.getApplicationContext(), "", mRtcEventHandler);
            sRtcEngine.setChannelProfile(1);
            sRtcEngine.setAudioProfile(4, 0);

            // Both frame hooks read mPcmDataCallback once into a local and pass it a copy of the
            // frame, so the callback holds an array separate from the engine's. When the field is
            // null, frames pass through untouched.
            sRtcEngine.registerAudioFrameObserver(
                    new IAudioFrameObserver() {
                        @Override
                        public synchronized boolean onRecordFrame(final byte[] data, int frameType, int samples, int bytesPerSample, int channels) {
                            PcmDataCallback callback = mPcmDataCallback;
                            if (callback != null) {
                                byte[] copy = new byte[data.length];
                                System.arraycopy(data, 0, copy, 0, data.length);
                                callback.onCapturedPcm(copy);
                            }
                            return true;
                        }

                        @Override
                        public synchronized boolean onPlaybackFrame(final byte[] data, int frameType, int samples, int bytesPerSample, int channels) {
                            PcmDataCallback callback = mPcmDataCallback;
                            if (callback != null) {
                                byte[] copy = new byte[data.length];
                                System.arraycopy(data, 0, copy, 0, data.length);
                                callback.onPlaybackPcm(copy);
                            }
                            return true;
                        }
                    });

            // Starts volume reports at the interval and smoothing set above; they drive
            // onAudioVolumeIndication.
            sRtcEngine.enableAudioVolumeIndication(AUDIO_VOLUME_INDICATION_INTERVAL, AUDIO_VOLUME_INDICATION_SMOOTH,
                    REPORT_LOCAL_SPEAKER);
        }
    }


    /**
     * Written by the synchronized setter and read once per frame by the observer; setting null
     * stops PCM forwarding.
     */
    private PcmDataCallback mPcmDataCallback;

    public synchronized void setPcmDataCallback(PcmDataCallback pcmDataCallback) {
        this.mPcmDataCallback = pcmDataCallback;
    }

    /**
     * RtcEngine.destroy is static. Clearing the field makes isEnable false and lets a later init
     * build a new engine.
     */
    public synchronized void destroy() {
        RtcEngine.destroy();
        sRtcEngine = null;
    }

    /**
     * Manager entry points such as leaveChannel and joinChannelImpl check this before using the
     * engine.
     */
    boolean isEnable() {
        return sRtcEngine != null;
    }

    RtcEngine getRtcEngine() {
        return sRtcEngine;
    }


    void registerCallback(VoiceCallback callback) {
        mCallbacks.add(callback);
    }

    void registerVolumeListener(VoiceChatManager.VolumeChangeListener listener) {
        mVolumeChangeListeners.add(listener);
    }

    void unregisterVolumeListener(VoiceChatManager.VolumeChangeListener listener) {
        mVolumeChangeListeners.remove(listener);
    }

    void unregisterCallback(VoiceCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Reports a token failure as JOIN_CHANNEL_FAIL_INVALID_TOKEN with the caller's info, whose ext
     * holds the error code.
     */
    void publishTokenGetError(VoiceChannelInfo info) {
        for (VoiceCallback callback : mCallbacks) {
            callback.onJoinChannelResult(ChannelResult.JOIN_CHANNEL_FAIL_INVALID_TOKEN, info);
        }
    }

    /**
     * Fans the mic-seat request outcome out to every registered callback.
     */
    public void publishRequestMicSeatResult(MicSeatState result) {
        for (VoiceCallback callback : mCallbacks) {
            callback.onRequestMicSeatResult(result);
        }
    }

    /**
     * Fans the mic-seat release outcome out to every registered callback.
     */
    public void publishReleaseMicSeatResult(MicSeatState result) {
        for (VoiceCallback callback : mCallbacks) {
            callback.onReleaseMicSeatResult(result);
        }
    }


    /**
     * Cached mic flag, set by setMicOpened and forced to false on join success and on leave.
     */
    private boolean mMicOpened = false;

    /**
     * 麦克风是否开启
     */
    public boolean isMicOpened() {
        return mMicOpened;
    }

    /**
     * 设置麦克风状态
     */
    public void setMicOpened(boolean opened) {
        // mListener receives the old and the new value before the field changes, and is called
        // even when they are equal. Example: with the mic closed, setMicOpened(true) calls
        // onMicEnableChanged(false, true) and then muteLocalAudioStream(false).
        LogFacade.infoObject(TAG, opened + "");

        if (mListener != null) {
            mListener.onMicEnableChanged(mMicOpened, opened);
        }
        mMicOpened = opened;
        getRtcEngine().muteLocalAudioStream(!opened);
    }

    /**
     * 设置麦克风采集增益
     */
    public void setMicIndication(int volume) {
        // The gain is cached before it is applied so that a later syncVolume join reapplies it;
        // the manager clamps it to 0 to 100 first.
        mMicIndication = volume;
        getRtcEngine().adjustRecordingSignalVolume(volume);
    }

    /**
     * 设置好友声音播放增益
     */
    public void setFriendIndication(int volume) {
        // Cached for the same syncVolume reapply as the capture gain; the manager also clamps this
        // to 0 to 100.
        mFriendIndication = volume;
        getRtcEngine().adjustPlaybackSignalVolume(volume);
    }

    public void setMicEnableChangedListener(IMicEnableChangedListener listener) {
        this.mListener = listener;
    }

    /**
     * 当前是否在频道中
     */
    public boolean isInChannel() {
        // Membership comes from the usage stat, which follows join and leave events, not from a
        // query to the engine.
        return mAgoraUsageStat.isInChannel();
    }

    public String channelName() {
        return mAgoraUsageStat.channelName();
    }

    public void joinChannel(String token, VoiceChannelInfo info, String optionalInfo) {
        // The info becomes the pending info before the join, so events raised for this join
        // already see it. This overload joins with a string user account.
        mPendingVoiceChannelInfo = info;
        getRtcEngine().joinChannelWithUserAccount(token, info.channelName, optionalInfo);
    }

    /**
     * 在内部解决Agora SDK的透传字段到它的uid的问题，如果返回来的uid是0，代表是自己
     *
     * @param optionalUid [0,2^32-1]。如果值为 0 或不指定此参数，其值将由 SDK 分配。
     */
    public void joinChannel(String token, VoiceChannelInfo info, int optionalUid) {
        // The numeric-uid overload, likewise storing the pending info first. The manager passes
        // the user id, or a uuid when logged out.
        mPendingVoiceChannelInfo = info;
        getRtcEngine().joinChannel(token, info.channelName, "Extra Optional Data", optionalUid);
    }

    /**
     * Info from the most recent joinChannel; null until the first join.
     */
    private VoiceChannelInfo mPendingVoiceChannelInfo;
}
