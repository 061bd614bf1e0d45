/*
 * Custom message of type custom_welcome sent when someone enters a room, with the group ids, the
 * user and an optional extra text.
 */
package com.renlaro.messageapi.messageinfo;

import android.support.annotation.Keep;

import com.renlaro.app.model.user.User;

import java.io.Serializable;

/**
 * 进入房间自定义消息
 *
 */
@Keep
public class WelcomeMessage extends BaseCustomMessage implements Serializable {

    @Override
    protected String getDataType() {
        return MESSAGE_TYPE;
    }

    public static final String MESSAGE_TYPE = "custom_welcome";

    /**
     * welcomeType is one of these two codes and defaults to TYPE_NEW_USER.
     */
    public static final int TYPE_ENTER = 0;
    public static final int TYPE_NEW_USER = 1;

    public int welcomeType = TYPE_NEW_USER;

    @Keep
    public static class Ext {
        public String message;
        /**
         * Defaults to the moment the Ext object is constructed.
         */
        public long sendTime = System.currentTimeMillis();

        @Override
        public String toString() {
            return "Ext{" +
                "message='" + message + '\'' +
                '}';
        }
    }

    public Ext ext;

    public long imGroupId;

    public long socialGroupId;

    public User userInfo;

    /**
     * Only the type, ext and group ids are printed; userInfo is left out, and Ext prints only its
     * message.
     */
    @Override
    public String toString() {
        return "WelcomeMessage{" +
            "welcomeType=" + welcomeType +
            ", ext=" + ext +
            ", imGroupId=" + imGroupId +
            ", socialGroupId=" + socialGroupId +
            '}';
    }
}
