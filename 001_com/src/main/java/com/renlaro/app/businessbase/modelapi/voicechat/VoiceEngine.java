package com.renlaro.app.businessbase.modelapi.voicechat;

import android.content.Context;

import java.util.Map;

/**
 * 音视频引擎 API
 */
public interface VoiceEngine {

    /**
     * 初始化语音引擎
     */
    void init(Context context) throws Exception;

    /**
     * 销毁音视频引擎
     */
    void destroy();

    /**
     * 加入语音频道
     *
     * @param channelName 频道名称
     */
    void joinChannel(String channelName, int uid, String token);

    /**
     * 加入语音频道
     *
     * @param channelName 频道名
     * @param uid uid
     * @param param 参数
     */
    void joinChannel(String channelName, int uid, Map<String, Object> param);

    /**
     * 离开语音频道，会将音频输入输出都关闭掉
     */
    void leaveChannel();

    /**
     * 请求麦位，需要有Mic权限，发言后的回调会在Callback中回传。
     */
    void requestMicSeat(boolean openMic);

    /**
     * 放出麦位，此方法可能有延迟。
     */
    void releaseMicSeat();

    /**
     * 检查当前音频输入输出状态
     */
    boolean isMicOpened();

    /**
     * 打开或关闭麦克风
     *
     * @param enable true则打开麦克风
     */
    void setMicrophoneEnable(boolean enable);

    /**
     * 按自己是否在直播切换音频场景
     */
    void updateLiveState(boolean streaming);

    /**
     * A single raw PCM receiver, set rather than added, unlike VoiceCallback, which can have
     * several registrations.
     */
    void setPcmDataCallback(PcmDataCallback callback);

    /**
     * 全局注册回调
     *
     * @param callback callback
     */
    void addCallback(VoiceCallback callback);

    /**
     * 移除回调
     *
     * @param callback 回调接口
     */
    void removeCallback(VoiceCallback callback);

}
