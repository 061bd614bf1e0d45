package com.renlaro.app.businessbase.modelapi.voicechat;

/**
 * 开放给业务的实时语音数据 接口
 */
public interface VoiceStatsListener {

    /**
     * 音量数据通知
     *
     * @param userIds 正在说话的用户id
     * @param isVoice 是否说话
     * @param deltaTime 两次统计时间间隔
     */
    void onVoiceStats(int[] userIds, long isVoice, long deltaTime);
}
