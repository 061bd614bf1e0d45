/*
 * Holds five notification name strings for account changes: login, ticket refresh, logout,
 * nickname update and avatar update, each an implicitly static final constant.
 */
package com.renlaro.app.libraries.channel;

public interface AccountStateNotifications {
    /**
     * 用户已登录
     */
    String accountLoggedIn = "notify_account_state_changed_login";

    /**
     * 刷新票据
     */
    String accountTicketRefresh = "notify_account_state_ticket_refresh";

    /**
     * 用户退出登录
     */
    String accountLoggedOut = "notify_account_state_changed_logout";

    /**
     * 用户昵称更新
     */
    String accountNicknameUpdate = "notify_account_state_changed_nickname_update";

    /**
     * 用户头像更新
     */
    String accountAvatarUpdate = "notify_account_state_changed_avatar_update";
}
