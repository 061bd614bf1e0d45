/*
 * Custom message of type custom_status_notification that always asks to suppress its notification.
 */
package com.renlaro.messageapi.messageinfo;

import android.support.annotation.Keep;

/**
 * 用于通知状态的自定义消息，不会在通知栏上显示
 *
 */
@Keep
public class StatusNotificationMessage extends BaseCustomMessage{

    @Override
    protected String getDataType() {
        return "custom_status_notification";
    }

    @Override
    public boolean ignoreNotification() {
        return true;
    }
}
