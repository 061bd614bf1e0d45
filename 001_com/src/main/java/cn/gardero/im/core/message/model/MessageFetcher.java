/*
 * Declares one asynchronous call that takes a message and reports a MessageInfo result through a
 * DataResultCallback.
 */
package cn.gardero.im.core.message.model;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.libraries.channel.DataResultCallback;

public interface MessageFetcher {

    void fetchMessage(MessageInfo message, DataResultCallback<MessageInfo> callback);
}
