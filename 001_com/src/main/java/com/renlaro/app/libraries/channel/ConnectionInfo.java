/*
 * Groups the channel setting, user ID and token of one connection; these values are set only in
 * the constructor and read back through getters.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.ChannelSetting;

public class ConnectionInfo {

    private ChannelSetting connection;

    private String userId;

    private String token;

    public ConnectionInfo(ChannelSetting connection, String userId, String token) {
        this.connection = connection;
        this.userId = userId;
        this.token = token;
    }

    public ChannelSetting getConnection() {
        return connection;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

}
