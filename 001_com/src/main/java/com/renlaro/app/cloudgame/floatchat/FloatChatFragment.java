package com.renlaro.app.cloudgame.floatchat;

import cn.belrador.genericframework.basic.Framework;

import com.renlaro.app.im.message.SingleIMFloatMessageListFragment;

/**
 * 游戏内的悬浮聊天页：游戏真正开始前不响应会话切换
 */
public class FloatChatFragment extends SingleIMFloatMessageListFragment {

    private boolean navigationEnabled;

    public void setNavigationEnabled(boolean enabled) {
        navigationEnabled = enabled;
    }

    @Override
    public void onItemEvent(int event, Object model) {
        if (navigationEnabled) {
            super.onItemEvent(event, model);
        }
    }

    /**
     * 游戏页收起时停止接收聊天页关注的通知
     */
    public void removeChatObservers() {
        Framework.getInstance().getNavigator().removeObserver("notification_float_chat_new_data", this);
        Framework.getInstance().getNavigator().removeObserver("notification_help_status_change", this);
        Framework.getInstance().getNavigator().removeObserver("notification_lineme_established", this);
        Framework.getInstance().getNavigator().removeObserver("notification_lineme_exited", this);
    }
}
