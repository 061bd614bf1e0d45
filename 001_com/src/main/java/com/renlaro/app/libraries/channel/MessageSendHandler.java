/*
 * Sends one message and reports the outcome through a Callback2 with argument-free success and
 * failure methods.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.MessageInfo;

public interface MessageSendHandler {

    void sendMessage(MessageInfo message, Callback2 callback);

    abstract class Callback2 {
        public abstract void onSuccess();

        public abstract void onFailure();
    }
}
