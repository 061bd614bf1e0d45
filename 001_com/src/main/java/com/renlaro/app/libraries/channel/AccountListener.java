package com.renlaro.app.libraries.channel;

/**
 * Told of the account's state changes (login, ticket refresh, logout, nickname and avatar).
 */
public interface AccountListener {

    void notifyLogin();

    void notifyTicketRefresh();

    void notifyLogout();

    void notifyNicknameUpdate();

    void notifyAvatarUpdate();
}
