/*
 * Bridges chat messages between the broker base and the IM channel under the "CHAT" tag. onStart
 * looks up the channel and subscribes this object for pushes. sendBytes sends the encoded bytes
 * and turns the returned future's outcome into a success or failure packet, keyed by traceId, via
 * dispatchPacket. Incoming pushes go from onPush to dispatchChatMessage. That method decodes the
 * payload with the marshaller given to the base, fills ids and times from the push envelope and
 * hands the result to dispatchMessage. onStart must run before sendBytes, because mChannel is only
 * set there.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import cn.gardero.im.channel.ImChannel;
import cn.gardero.im.channel.PushInterceptor;
import cn.gardero.im.channel.exception.ChannelException;
import cn.gardero.im.common.stat.BizLogBuilder;
import cn.gardero.im.core.entity.MessageInfo;

public class ChatMessageBroker extends MessageBroker implements PushInterceptor {

    /**
     * Null until onStart runs; sendBytes dereferences it without a check.
     */
    private ImChannel mChannel;
    /**
     * Serves as the send tag and the subscription key, and is compared with each push's type in
     * onPush.
     */
    private final static String chatKey = "CHAT";

    public ChatMessageBroker() {
        super(new ChatMessageMarshaller());
    }

    @Override
    public void onStart() {
        mChannel = ModuleManager.get(ImChannel.class);
        mChannel.subscribe(chatKey, this);
    }

    @Override
    public void sendBytes(final String traceId, byte[] bytes) {
        // The future may already be settled when it comes back, so its attempt value is checked
        // before any listener is attached. 3 means response and ack are both in, 4 means an error,
        // and anything else means still pending.
        MessageFuture f = mChannel.sendWithTag(chatKey, bytes, traceId);
        //如果发送结果和 ACK 已经返回
        if (f.getAttempt() == 3) {
            onSendResult(traceId, f.getResponseMessage(), f.getAckMessage());
        }
        //如果异步发送出现异常
        else if (f.getAttempt() == 4) {
            onSendException(traceId, f.getError());
        }
        //需要继续等待返回
        else {
            f.setListener(new MessageFuture.Callback2() {
                @Override
                public void onResponse(MessageFuture future, ResponseMessage response) {
                    onSendResult(future.getTraceId(), response, future.getAckMessage());
                }

                @Override
                public void onAck(MessageFuture future, AckMessage ackMessage) {
                    // A null ack is ignored here. A 200 ack dispatches nothing either, because the
                    // success packet is built in onResponse from the future's ack.
                    if (ackMessage == null) {
                        return;
                    }
                    // send failed
                    if (ackMessage.getStatusCode() != 200) {
                        onAckError(future.getTraceId(), ackMessage);
                    }
                }

                @Override
                public void onError(MessageFuture future, ChannelException error) {
                    onSendException(future.getTraceId(), error);
                }
            });
        }
    }

    private void onSendResult(String traceId, ResponseMessage response, AckMessage ackMessage) {
        // Success needs all three: a non-null ack, a non-null response and response status 200.
        // Example: response status 403 gives a type-two packet with code 403 and the response's
        // status message; a null response gives code -1 and a null message.
        if (ackMessage == null || response == null || response.getStatusCode() != 200) {
            int code = -1;
            String statusMessage = null;
            if (response != null) {
                code = response.getStatusCode();
                statusMessage = response.getStatusMessage();
            }
            ImLog.debug("ChatModule#MessageModule#MessageBroker", "sendMessageData reject, traceId: %s: [%d] %s", traceId, code, statusMessage);
            Packet packet = createTypeTwoPacket(traceId, code, statusMessage);
            dispatchPacket(packet);
        }
        else {
            ImLog.debug("ChatModule#MessageModule#MessageBroker", "sendMessageData success, traceId: %s", traceId);
            // The success packet takes guid, send time and sequence number from the ack, not from
            // the response.
            dispatchPacket(createTypeOnePacket(traceId, ackMessage.getGuid(), ackMessage.getSendTime(), ackMessage.getSeqNo()));
        }
    }

    private void onAckError(String traceId, AckMessage ackMessage) {
        ImLog.warn("ChatModule#MessageModule#MessageBroker", "sendMessageData ack error, traceId: %s, code: %d", traceId, ackMessage.getStatusCode());
        // Reports the ack's own status code with the fixed text "ack error".
        dispatchPacket(createTypeTwoPacket(traceId, ackMessage.getStatusCode(), "ack error"));
    }

    private void onSendException(String traceId, ChannelException error) {
        int code;
        String msg;
        // A null error still yields a failure packet, with code -1 and the text "internal channel
        // error".
        if (error != null) {
            code = error.getCode();
            msg = error.getMessage();
            ImLog.warn("ChatModule#MessageModule#MessageBroker", error);
        } else {
            code = -1;
            msg = "internal channel error";
        }
        ImLog.warn("ChatModule#MessageModule#MessageBroker", "sendMessageData exception, traceId: %s: [%d] %s", traceId, code, msg);
        dispatchPacket(createTypeTwoPacket(traceId, code, msg));
    }

    @Override
    public boolean onPush(PushMessage message) {
        if (chatKey.equals(message.getType())) {
            // 单人聊天或群聊, 分发消息
            dispatchChatMessage(message);
        } else {
            // 监控上报：未知类型的消息
            BizLogBuilder.forTech("message_broker_type_exception")
                    .put("module", "chat")
                    .put("k1", "" + message)
                    .put("code", 7)
                    .put("message", "on push error type 'chat'")
                    .commit();
        }
        // Returns true for every push, including ones whose type is not "CHAT".
        return true;
    }

    private void dispatchChatMessage(PushMessage message) {
        MessageInfo messageInfo = null;
        try {
            // A decode exception is only logged; messageInfo then stays null and falls to the
            // report branch below with code 6.
            messageInfo = decode(message.getContent());
        } catch (Exception e) {
            ImLog.warn("ChatModule#MessageModule#MessageBroker", "Error on unmarshall message data");
            ImLog.warn("ChatModule#MessageModule#MessageBroker", e);
        }

        if (messageInfo != null) {
            // 接收到推送的消息，需要填充messageId、traceId等
            if (TextUtils.isEmpty(messageInfo.getTraceId())) {
                messageInfo.setTraceId(message.getTraceId());
            }
            // A trace id carried in the payload wins over the push's, but id, send time and
            // sequence number are always overwritten from the push envelope.
            messageInfo.setMessageId(message.getGuid());
            messageInfo.setSendTime(message.getSendTime());
            messageInfo.setSeqNo(message.getSeqNo());
            dispatchMessage(messageInfo);
        } else {
            // 监控上报：消息序列化异常
            BizLogBuilder.forTech("unmarshall_message_exception")
                    .put("module", "chat")
                    .put("k1", "" + message)
                    .put("code", 6)
                    .put("message", "")
                    .commit();
        }
    }

}
