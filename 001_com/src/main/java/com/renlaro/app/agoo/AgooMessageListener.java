/*
 * Callback that AgooMessageDispatcher invokes for each message of the types it was registered for.
 */
package com.renlaro.app.agoo;

import com.renlaro.app.agoo.model.AgooMessage;

/**
 * 阿里云消息回调
 */
public interface AgooMessageListener {

    void onMessage(AgooMessage agooMessage);

}
