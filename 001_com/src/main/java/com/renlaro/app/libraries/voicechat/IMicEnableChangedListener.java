package com.renlaro.app.libraries.voicechat;

public interface IMicEnableChangedListener {
    /**
     * 回调麦克风状态变化
     * @param from 原来的状态：是否开麦
     * @param to  当前状态：是否开麦
     */
    void onMicEnableChanged(boolean from, boolean to);
}
