package com.renlaro.app.libraries.channel;

/**
 * 试玩view的事件回调
 */
public interface TryPlayActionListener extends TryPlayListener {

    /**
     * 点击注册按钮
     */
    void onRegisterClick();

    /**
     * 点击关闭
     */
    void onCloseClick();

    /**
     * 不再显示
     */
    void onIgnoreClick();
}
