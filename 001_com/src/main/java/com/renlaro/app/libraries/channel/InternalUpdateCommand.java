/*
 * Handles an update command in three steps: load the local message it names, lay every key of the
 * command's JSON over the message's JSON form, and save the result. execute blocks its caller on a
 * latch until the lookup callback runs. It returns only once the update has been attempted or the
 * lookup has failed.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.message.MessageDispatcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 消息更新：用命令中的字段覆盖本地消息的对应字段
 */
public class InternalUpdateCommand implements CommandHandler {
    private SdkContext sdkContext;
    private MessageDispatcher messageService;

    public InternalUpdateCommand(SdkContext sdkContext, MessageDispatcher messageService) {
        this.sdkContext = sdkContext;
        this.messageService = messageService;
    }

    @Override
    public void execute(CommandMessage cipCommand) {
        final CountDownLatch latch = new CountDownLatch(1);
        // msgId and chatType locate the message; this same object, including those two keys, is
        // later merged over the message.
        JSONObject jsonObject = JSONObject.parseObject(cipCommand.getData());
        String msgId = jsonObject.getString(msgIdKey);
        final int chatType = jsonObject.getIntValue(chatTypeKey);

        messageService.getMessage(sdkContext.getUserId(), chatType, msgId, new DataResultCallback<MessageInfo>() {
            @Override
            public void onSuccess(MessageInfo message) {
                ImLog.warn(logTag, "InternalUpdateMessageCommand >> onSuccess %s", message);
                try {
                    // Round-trips through fastjson: the message becomes a JSONObject, command
                    // entries overwrite keys of the same name, and the merged JSON is parsed back.
                    // Example: command {"msgId":"m1","chatType":1,"data":"x"} replaces data with
                    // "x" and also writes msgId and chatType into the merged object.
                    JSONObject origin = JSON.parseObject(JSON.toJSONString(message));
                    for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                        origin.put(entry.getKey(), entry.getValue());
                    }
                    MessageInfo newMessage = JSON.parseObject(origin.toJSONString(), MessageInfo.class);
                    messageService.updateMessageInfo(sdkContext.getUserId(), newMessage);
                } catch (Throwable e) {
                    ImLog.error(logTag, "InternalUpdateMessageCommand >> onSuccess  Exception");
                    ImLog.error(logTag, e);
                }
                // Placed outside the try, so the latch is released even when the merge or the save
                // throws.
                latch.countDown();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                ImLog.warn(logTag, "InternalUpdateMessageCommand >> onFailure %s %s", errorCode, errorMessage);
                latch.countDown();
            }
        });

        try {
            // Has no timeout: if neither callback fires, this waits until interrupted. If the
            // callback already ran on this thread, the count is zero and await returns at once.
            latch.await();
        } catch (InterruptedException e) {
            ImLog.warn(logTag, e);
        }
    }
}
