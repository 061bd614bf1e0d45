/*
 * Turns account events into app-wide notifications: each of the five listener callbacks gets the
 * navigator from the Framework singleton and posts one notification. The notification's name is a
 * fixed key for that event and its payload is null, so receivers learn only which event happened
 * and must read any details elsewhere.
 */
package com.renlaro.app.account.impl;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;

import com.renlaro.app.libraries.channel.AccountListener;

public class AccountStateNotifier implements AccountListener {

    @Override
    public void notifyLogin() {
        // No state is kept between calls, so each login posts its own notification, including
        // repeats.
        Framework.getInstance().getNavigator()
            .postNotification(FrameworkNotification.create("notify_account_state_changed_login", null));
    }

    @Override
    public void notifyTicketRefresh() {
        Framework.getInstance().getNavigator()
            .postNotification(FrameworkNotification.create("notify_account_state_ticket_refresh", null));
    }

    @Override
    public void notifyLogout() {
        Framework.getInstance().getNavigator()
            .postNotification(FrameworkNotification.create("notify_account_state_changed_logout", null));
    }

    @Override
    public void notifyNicknameUpdate() {
        Framework.getInstance().getNavigator().postNotification(
            FrameworkNotification.create("notify_account_state_changed_nickname_update", null));
    }

    @Override
    public void notifyAvatarUpdate() {
        Framework.getInstance().getNavigator().postNotification(
            FrameworkNotification.create("notify_account_state_changed_avatar_update", null));
    }
}
