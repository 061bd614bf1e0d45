package com.renlaro.app.businessbase.modelapi.voicechat;

/**
 * pcm传输层
 */
public interface PcmDataCallback {
    /**
     * 当音频采集到原始数据
     * @param data
     */

    void onCapturedPcm(byte[] data);

    /**
     * 当接口到原始数据时
     * @param data
     */
    void onPlaybackPcm(byte[] data);
}
