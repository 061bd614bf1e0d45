/*
 * Holds one group's notification mode and unread count, and answers from them whether to notify,
 * whether to count unreads and which count to show. A timed mute keeps the mode in force before it
 * in preSetType and its end in endTime. Each query compares endTime with the current clock, so
 * once it passes, the earlier mode applies without any field being rewritten.
 */
package com.renlaro.messageapi.model;

import android.support.annotation.Keep;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.messageapi.MessageCenter;

@Keep
public class GroupNotificationSetting {

    public static final int TYPE_ONLY_AT = 0;
    public static final int TYPE_ALL = 1;
    public static final int TYPE_MUTE = 2;
    public static final int TYPE_MUTE_FOR_TIME = 3;

    public long groupId;
    public int type;  // 当前消息免打扰类型
    public int preSetType; // 记录定时静音前的消息免打扰类型
    /**
     * Compared with System.currentTimeMillis, so it is an epoch time in milliseconds.
     */
    public long endTime; // 静音到 endTime

    public int unreadCount;

    public GroupNotificationSetting() {
    }

    public GroupNotificationSetting(long groupId, int type, int preSetType, long endTime) {
        this.groupId = groupId;
        this.type = type;
        this.preSetType = preSetType;
        this.endTime = endTime;
    }

    // 是否要弹 Notification
    public boolean shouldShowNotification(MessageInfo messageInfo) {
        // TYPE_MUTE always gives false, as does a timed mute still running. After a timed mute
        // ends, an earlier mode of TYPE_MUTE or TYPE_MUTE_FOR_TIME also gives false.
        if (messageInfo == null) {
            return false;
        }
        switch (type) {
            case TYPE_ALL:
                return true;
            case TYPE_ONLY_AT:
                return MessageCenter.isAtMessage(messageInfo);
            case TYPE_MUTE_FOR_TIME:
                if (endTime > System.currentTimeMillis()) {
                    return false;
                }
                switch (preSetType) {
                    case TYPE_ALL:
                        return true;
                    case TYPE_ONLY_AT:
                        return MessageCenter.isAtMessage(messageInfo);
                }
        }
        return false;
    }

    // 是否要有未读数
    public boolean shouldShowUnread() {
        // Unlike notifications, TYPE_ONLY_AT still counts unreads for every message; only the mute
        // modes suppress them.
        switch (type) {
            case TYPE_ALL:
            case TYPE_ONLY_AT:
                return true;
            case TYPE_MUTE_FOR_TIME:
                if (endTime > System.currentTimeMillis()) {
                    return false;
                }
                switch (preSetType) {
                    case TYPE_ALL:
                    case TYPE_ONLY_AT:
                        return true;
                }
        }
        return false;
    }

    /**
     * For TYPE_ONLY_AT, Integer.MIN_VALUE marks "some unread" without a number, e.g. 5 unreads
     * gives MIN_VALUE and 0 gives 0. Muted modes give 0.
     */
    public int getDisplayUnreadCount() {
        switch (type) {
            case TYPE_ALL:
                return unreadCount;
            case TYPE_ONLY_AT:
                return unreadCount > 0 ? Integer.MIN_VALUE : 0; // 显示小红点
            case TYPE_MUTE_FOR_TIME:
                if (endTime > System.currentTimeMillis()) {
                    return 0;
                }
                switch (preSetType) {
                    case TYPE_ALL:
                        return unreadCount;
                    case TYPE_ONLY_AT:
                        return unreadCount > 0 ? Integer.MIN_VALUE : 0; // 显示小红点
                }
        }
        return 0;
    }

    /**
     * Collapses a timed mute into the mode in effect now. It gives TYPE_MUTE while the mute runs
     * and preSetType after it ends, except that a stored timed mute also maps to TYPE_MUTE, so the
     * result is never TYPE_MUTE_FOR_TIME.
     */
    public int getRealType() {
        if (type == TYPE_MUTE_FOR_TIME) {
            if (endTime > System.currentTimeMillis()) {
                return TYPE_MUTE;
            }
            if (preSetType == TYPE_MUTE_FOR_TIME) {
                return TYPE_MUTE;
            }
            return preSetType;
        }
        return type;
    }

    @Override
    public String toString() {
        return "GroupNotificationSetting{" +
                "groupId=" + groupId +
                ", type=" + type +
                ", preSetType=" + preSetType +
                ", endTime=" + endTime +
                ", unreadCount=" + unreadCount +
                '}';
    }
    
}
