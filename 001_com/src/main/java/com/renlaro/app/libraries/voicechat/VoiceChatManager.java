/*
 * Singleton facade over one VoiceChatAdapter that implements VoiceEngine. init registers it with
 * ServiceLocator and creates the engine, and destroy releases it. One joinChannel fetches a token
 * on a background task, joins with syncVolume set, and reports a token error through the callbacks
 * when the token is empty. The other takes a ready token, sets role 1, opens the mic and joins at
 * once. Both routes end in joinChannelImpl, and mic seat requests check the audio recording
 * permission before changing role and mic state.
 */
package com.renlaro.app.libraries.voicechat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.renlaro.app.businessbase.modelapi.voicechat.CallbackResult;
import com.renlaro.app.businessbase.modelapi.voicechat.VoiceCallback;
import com.renlaro.app.businessbase.modelapi.voicechat.PcmDataCallback;
import com.renlaro.app.businessbase.modelapi.voicechat.VoiceEngine;
import com.renlaro.app.businessbase.modelapi.voicechat.VoiceChannelInfo;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.permission.PermType;
import com.renlaro.app.libraries.permission.Permissions;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.Map;

/**
 * 语音聊天管理，负责生命周期及加入、离开频道，退出时需要destroy。
 */
public class VoiceChatManager implements VoiceEngine, IVoiceChatLogTag {
    /**
     * 麦克风、耳机输入音量提示上报间隔
     */
    public static final int AUDIO_VOLUME_INDICATION_INTERVAL = 500;

    private static final int UID_NOT_LOGIN = 0;

    /**
     * All engine work goes through this adapter, which lives as long as the singleton.
     */
    private final VoiceChatAdapter mAdapter = new VoiceChatAdapter();

    /**
     * Set in init; requestMicSeat needs it for the permission request, so init must come first.
     */
    private Context mAppContext;

    private VoiceChatManager() {
    }

    /**
     * Holder idiom: the instance is built on first call, and class initialization makes that
     * thread-safe.
     */
    public static VoiceChatManager instance() {
        return Holder.INSTANCE;
    }

    public void setMicEnabledChangeListener(IMicEnableChangedListener listener) {
        mAdapter.setMicEnableChangedListener(listener);
    }

    @Override
    public void init(Context context) throws Exception {
        // Keeps the application context rather than the caller's for later permission requests.
        mAppContext = context.getApplicationContext();
        ServiceLocator.setVoiceChatService(this);
        mAdapter.init(context);
    }

    @Override
    public void destroy() {
        mAdapter.destroy();
    }

    /**
     * @param channelName 频道号
     * @param id          用户id
     * @param ext         获取token的附加参数
     */
    @Override
    public void joinChannel(final String channelName, final int id, final Map<String, Object> ext) {

        LogFacade.infoObject(TAG, (id + ("请求加入频道：" + channelName)));

        // The token fetch is a blocking network call, so the whole join runs off the caller's
        // thread on AppTaskExecutor.
        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mAdapter.setRecordFrameParam();

                // 请求token
                Pair<Integer, String> tokenResult = mAdapter.requestToken(channelName, ext);

                String token = tokenResult.second;
                VoiceChannelInfo voiceChannelInfo = new VoiceChannelInfo();
                voiceChannelInfo.channelName = channelName;
                // syncVolume makes onJoinChannelSuccess reapply the cached gains for this join.
                voiceChannelInfo.syncVolume = true;

                if (TextUtils.isEmpty(token)) {
                    LogFacade.infoObject(TAG, "获取不到token，无法加入频道");

                    // ext carries the error code from the token response, or null when there was
                    // no response.
                    voiceChannelInfo.ext = tokenResult.first;
                    mAdapter.publishTokenGetError(voiceChannelInfo);
                } else {

                    LogFacade.infoObject(TAG, ("获取到了token， 将以观众角色加入频道"));
                    // The role is set before joining, matching the log above; requestMicSeat later
                    // switches to role 1.
                    mAdapter.getRtcEngine().setClientRole(2);
                    joinChannelImpl(voiceChannelInfo, id, token);
                }
            }
        });
    }

    /**
     * 返回当前角色
     */
    public int getClientRole() {
        // Reads the role from a string engine parameter; any parse failure or exception, including
        // one from a null engine, is logged and yields 0.
        try {
            return Integer.parseInt(mAdapter.getRtcEngine().getParameter("rtc.client_role", "0"));
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
        return 0;
    }

    /**
     * 获取麦克风音量
     */
    public int getMicVolume() {
        // Same pattern as getClientRole, with -1 as both the default string and the failure
        // result.
        try {

            return Integer.parseInt(mAdapter.getRtcEngine().getParameter("che.audio.record.signal.volume", "-1"));
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }

        return -1;
    }

    /**
     * 获取朋友声音音量
     */
    public int getFriendVolume() {
        // Playback counterpart of getMicVolume, also returning -1 on failure.
        try {
            return Integer.parseInt(mAdapter.getRtcEngine().getParameter("che.audio.playout.signal.volume", "-1"));

        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
        return -1;
    }

    @Override
    public void joinChannel(String channel, int id, String token) {
        // Joins with a caller-supplied token and no gain sync, setting role 1 and opening the mic
        // before the join; onJoinChannelSuccess later clears the cached mic flag.
        VoiceChannelInfo voiceChannelInfo = new VoiceChannelInfo();
        voiceChannelInfo.channelName = channel;
        voiceChannelInfo.syncVolume = false;
        mAdapter.getRtcEngine().setClientRole(1);

        // 默认上麦
        mAdapter.setMicOpened(true);

        //加入业务线频道也放在同一个方法内
        joinChannelImpl(voiceChannelInfo, id, token);
    }

    private void joinChannelImpl(VoiceChannelInfo voiceChannelInfo, int id, String token) {
        // Without an engine nothing happens, and no callback reports the dropped join.
        if (mAdapter.isEnable()) {
            mAdapter.setRecordFrameParam();

            // An id of 0 means not logged in, so the join uses DensityUtil.getUuid() as the
            // numeric uid.
            if (id == 0) {
                LogFacade.infoObject(TAG, "未登录用uuid加入频道");
                mAdapter.joinChannel(token, voiceChannelInfo, DensityUtil.getUuid());
            } else {
                LogFacade.infoObject(TAG, "已登录用user_id加入频道");
                mAdapter.joinChannel(token, voiceChannelInfo, id);
            }
        }
    }


    @Override
    public void leaveChannel() {
        LogFacade.infoObject(TAG, ("请求离开频道"));

        // Without an engine the request is dropped and no leave result is published.
        if (mAdapter.isEnable()) {
            mAdapter.getRtcEngine().leaveChannel();
        }
    }


    // 音量取值限制在0~100
    public void setMicIndication(int indication) {
        // Example: -5 becomes 0 and 150 becomes 100. With no engine the value is not cached
        // either.
        if (indication < 0) {
            indication = 0;
        } else if (indication > 100) {
            indication = 100;
        }

        if (mAdapter.isEnable()) {
            mAdapter.setMicIndication(indication);
        }
    }

    public void setFriendIndication(int indication) {
        if (indication < 0) {
            indication = 0;
        } else if (indication > 100) {
            indication = 100;
        }

        // Unlike setMicIndication, there is no isEnable check here; the value goes straight to the
        // adapter.
        mAdapter.setFriendIndication(indication);
    }

    @Override
    public void addCallback(VoiceCallback callback) {
        mAdapter.registerCallback(callback);
    }

    @Override
    public void removeCallback(VoiceCallback callback) {
        mAdapter.unregisterCallback(callback);
    }

    @Override
    public void requestMicSeat(final boolean openMic) {
        if (mAdapter.isEnable()) {
            // Only a result with exactly one granted type switches to role 1, applies openMic and
            // reports success. Any other result reports a permission error and leaves the role
            // unchanged.
            Permissions.request(mAppContext
                    , new PermType[]{PermType.RECORD_AUDIO})
                    .setCallback((grantedTypes, deniedTypes) -> {

                        if (grantedTypes != null && grantedTypes.length == 1) {
                            mAdapter.getRtcEngine().setClientRole(1);
                            mAdapter.setMicOpened(openMic);
                            mAdapter.publishRequestMicSeatResult(CallbackResult.MicSeatState.REQUEST_MIC_SUCCESS);
                        } else {
                            mAdapter.publishRequestMicSeatResult(CallbackResult.MicSeatState.REQUEST_MIC_PERMISSION_ERROR);
                        }
                    })
                    .start();
        } else {
            // Callers still get a result without an engine, as REQUEST_MIC_NOT_INI_ERROR.
            mAdapter.publishRequestMicSeatResult(CallbackResult.MicSeatState.REQUEST_MIC_NOT_INI_ERROR);
        }
    }

    @Override
    public void releaseMicSeat() {
        if (mAdapter.isEnable()) {
            // Success is published before the mic closes, so callbacks see RELEASE_MIC_SUCCESS
            // before mListener sees the change.
            mAdapter.getRtcEngine().setClientRole(2);
            mAdapter.publishReleaseMicSeatResult(CallbackResult.MicSeatState.RELEASE_MIC_SUCCESS);
            setMicrophoneEnable(false);
        } else {
            mAdapter.publishReleaseMicSeatResult(CallbackResult.MicSeatState.RELEASE_MIC_NOT_INIT_ERROR);
        }
    }


    @Override
    public void setMicrophoneEnable(boolean enable) {
        mAdapter.setMicOpened(enable);
    }

    @Override
    public void setPcmDataCallback(PcmDataCallback callback) {
        mAdapter.setPcmDataCallback(callback);
    }

    @Override
    public boolean isMicOpened() {
        // Reports false with no engine, even if the cached flag is still true.
        return mAdapter.isEnable() && mAdapter.isMicOpened();
    }

    /**
     * 根据主播切换直播状态来切换场景模式，以便适合场景
     * 在Game Streaming模式下，会有更多，更丰富的背景音乐
     * 其余情况下，降噪声较好，不干扰房间
     *
     * @param streaming 是否直播中
     */
    @Override
    public void updateLiveState(boolean streaming) {
        // Keeps profile 4, as init does, and switches the scenario argument between 3 and 0;
        // ignored without an engine.
        if (mAdapter.isEnable()) {
            if (streaming) {
                LogFacade.infoObject(TAG, ("主播使用game streaming，收到更多，更丰富的背景音乐"));
                mAdapter.getRtcEngine().setAudioProfile(4, 3);
            } else {
                LogFacade.infoObject(TAG, ("非主播用default，降噪较好，不干扰房间"));
                mAdapter.getRtcEngine().setAudioProfile(4, 0);
            }

        }
    }


    public void registerVolumeListener(VolumeChangeListener listener) {
        mAdapter.registerVolumeListener(listener);
    }

    /**
     * Called on each volume report with the pending channel name and the unfiltered speaker array.
     */
    public interface VolumeChangeListener {
        void onVolumeChanged(String channelName, IRtcEngineEventHandler.AudioVolumeInfo[] info);
    }

    public void unregisterVolumeListener(VolumeChangeListener listener) {
        mAdapter.unregisterVolumeListener(listener);
    }

    /**
     * 当前是否在频道中
     */
    public boolean isInChannel() {
        // Answered by the adapter's usage stat.
        return mAdapter.isInChannel();
    }

    public String channelName() {
        return mAdapter.channelName();
    }

    /**
     * Loaded only when instance() first reads INSTANCE.
     */
    private static class Holder {
        private static final VoiceChatManager INSTANCE = new VoiceChatManager();
    }
}
