package com.renlaro.app.businessbase.modelapi.voicechat;

/**
 * Outcome enums passed to VoiceCallback; join and leave share one enum, as do request and release
 * of the mic seat.
 */
public interface CallbackResult {

    /**
     * 开启语音房间结果
     */
    enum ChannelResult{

        // 进房成功
        JOIN_CHANNEL_SUCCESS,
        // 进房失败 ：非法token
        JOIN_CHANNEL_FAIL_INVALID_TOKEN,
        // 进房失败 ：服务器拒绝
        JOIN_CHANNEL_FAIL_SERVER_REJECT,
        // 进房失败： token到期
        JOIN_CHANNEL_FAIL_TOKEN_TIMEOUT,

        // 退房成功
        LEVAE_CHANNEL_SUCCESS,
        // 退房失败：服务器拒绝
        LEVAE_CHANNEL_FAIL_SERVER_REJECT
    }

    /**
     * 请求麦位结果
     */
    enum MicSeatState{

        // 成功
        REQUEST_MIC_SUCCESS,
        // 失败：无权限
        REQUEST_MIC_PERMISSION_ERROR,
        // 失败： 未初始化
        REQUEST_MIC_NOT_INI_ERROR,

        // 释放麦位成功
        RELEASE_MIC_SUCCESS,
        // 释放麦位失败
        RELEASE_MIC_NOT_INIT_ERROR
    }

}
