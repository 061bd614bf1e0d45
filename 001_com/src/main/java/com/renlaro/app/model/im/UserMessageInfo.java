/*
 * Extends MessageInfo with a User for sender data. fromMessageInfo converts through a JSON round
 * trip, and isValidUserMsgInfo accepts only a UserMessageInfo whose user has both an avatar and a
 * name.
 */
package com.renlaro.app.model.im;

import android.support.annotation.Keep;
import android.text.TextUtils;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.model.user.User;

/**
 * C端IM消息结构扩展
 */
@Keep
public class UserMessageInfo extends MessageInfo {

    public User user;

    /**
     * 针对C端IM SDK, 将 MessageInfo 转换为携带user数据的 UserMessageInfo
     */
    public static UserMessageInfo fromMessageInfo(MessageInfo messageInfo) {
        // Serializing and then parsing as UserMessageInfo yields this subclass; user can only be
        // filled from data present in that JSON.
        return JsonUtils.fromJson(JsonUtils.toJson((messageInfo)), UserMessageInfo.class);
    }

    /**
     * 针对C端IM SDK, 检测用户消息是否携带有user数据
     */
    public static boolean isValidUserMsgInfo(MessageInfo msgInfo) {
        return msgInfo instanceof UserMessageInfo && ((UserMessageInfo) msgInfo).hasValidUser();
    }

    public boolean hasValidUser() {
        return user != null && !TextUtils.isEmpty(user.avatar)
        && !TextUtils.isEmpty(user.name);
    }
}
