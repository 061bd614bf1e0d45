/*
 * Login hooks the host implements for normal, switch and silent login, each taking a Bundle and a
 * LoginListener, plus the Context they use.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.Bundle;

/**
 * 系列登录事件转发处理器
 * 业务开发需要实现具体登录逻辑
 */
public interface ChannelHandler {
    void handleLogin(Bundle bundle, LoginListener listener);

    void handleSwitchLogin(Bundle bundle, LoginListener listener);

    void handleSilentLogin(Bundle bundle, LoginListener listener);

    Context getContext();
}
