/*
 * Declares the notification name strings posted through the framework navigator, together with one
 * shared listener that turns message send results into such notifications. On success the listener
 * posts the send-success name with the MessageInfo under "data". On failure it posts the send-fail
 * name with the same "data", plus the error under "code" and "msg".
 */
package com.renlaro.app.im;

import android.support.annotation.NonNull;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.MessageStatusListener;

public interface ImNotifications {

    String NOTIFY_NO_DISTURB_CHANGED = "notification_system_message_no_disturb_changed";

    String NOTIFY_MESSAGE_CLEARED = "notification_system_message_cleared";

    String NOTIFY_MESSAGE_READ = "notification_system_message_read";

    String NOTIFY_TO_ONE_MESSAGE_CLEARED = "notification_to_one_message_cleared";

    String NOTIFY_REPLY_ME_MESSAGE_READ = "notification_reply_me_message_read";

    String NOTIFY_BLOCK_HIM_CHANGE = "notification_block_him_change";

    String NOTIFY_IM_MSG_SEND_SUCCESS = "notification_im_msg_send_success";

    String NOTIFY_IM_MSG_SEND_FAIL = "notification_im_msg_send_fail";

    int DEFAULT_VALUE = 1;

    /**
     * As an interface field it is implicitly public, static and final, so a single listener
     * instance exists, created when the interface is initialized and shared by every caller that
     * uses it.
     */
    MessageStatusListener sendListener = new MessageStatusListener() {
        @Override
        public void onMessageSent(@NonNull MessageInfo info) {
            Framework.getInstance().getNavigator().postNotification(FrameworkNotification.create(NOTIFY_IM_MSG_SEND_SUCCESS, new BundleBuilder()
                .putParcelable("data", info)
                .getBundle()));
        }

        @Override
        public void onMessageFailed(@NonNull MessageInfo info, int code, @NonNull String msg) {
            Framework.getInstance().getNavigator().postNotification(FrameworkNotification.create(NOTIFY_IM_MSG_SEND_FAIL, new BundleBuilder()
                .putParcelable("data", info)
                .putInt("code", code)
                .putString("msg", msg)
                .getBundle()));
        }
    };
}
