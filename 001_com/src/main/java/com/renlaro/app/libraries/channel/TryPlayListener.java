package com.renlaro.app.libraries.channel;

/**
 * 试玩的事件监听
 */
public interface TryPlayListener {

    /**
     * 点击试玩时
     */
    void onTrialClick();

}
