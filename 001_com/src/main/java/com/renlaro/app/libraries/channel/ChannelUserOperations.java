/*
 * Declares the user login and logout operations, along with the command names and preference keys
 * that the user module relies on.
 */
package com.renlaro.app.libraries.channel;

/**
 * 处理IM用户切换
 */

public interface ChannelUserOperations extends SessionService {

    /**
     * 切换登录用户
     */
    String CMD_CHANGE_USER = "cmd_change_user";
    /**
     * 强制退出登录
     */
    String CMD_KICKOFF_USER = "cmd_kickoff_user";
    /**
     * FIRST_START_TIME stores the millisecond time of the first recorded login, where 0 means none
     * yet. LAST_LOGIN_USER stores the latest user id.
     */
    String FIRST_START_TIME = "first_start_time";
    String LAST_LOGIN_USER = "last_login_user";

    /**
     * 登录指定用户
     *
     * @param appUid 待登录的用户
     */
    void login(String appUid);

    /**
     * 退出当前用户
     */
    void logout();
}
