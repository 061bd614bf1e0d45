package com.renlaro.app.businessbase.modelapi.voicechat;

/**
 * 开放给业务的实时语音数据 接口
 */
public interface VoiceStatsListener {

    /**
     * 音量数据通知
     *
     * @param intValues 频域数据
     * @param isVoice 是否说话
     * @param deltaTime 两次统计时间间隔
     */
    void onVoiceStats(int[] intValues, long isVoice, long deltaTime);
}
