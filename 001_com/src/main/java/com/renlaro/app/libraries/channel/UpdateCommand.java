/*
 * Applies an update command to a local message only when the command's timestamp is newer than the
 * message's modify time. The message is looked up by chat type and id. When found, its data and
 * modify time are replaced and it is saved. When the lookup fails, a message holding just the id
 * and the new data goes to updateMessageStatus with two flag bits. execute blocks on a latch until
 * either callback runs.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.command.UpdateMessageCommand;
import cn.gardero.im.core.message.MessageDispatcher;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.CountDownLatch;

/**
 * 消息更新：用命令携带的内容更新本地消息
 */
public class UpdateCommand implements CommandHandler {
    private SdkContext sdkContext;
    private MessageDispatcher messageService;

    public UpdateCommand(SdkContext sdkContext, MessageDispatcher messageService) {
        this.sdkContext = sdkContext;
        this.messageService = messageService;
    }

    @Override
    public void execute(CommandMessage cipCommand) {
        final CountDownLatch latch = new CountDownLatch(1);
        final UpdateMessageCommand command = JSONObject.parseObject(cipCommand.getData(), UpdateMessageCommand.class);
        // logTag is the interface constant, so every handler logs under the same tag.
        ImLog.warn(logTag, "UpdateMessageCommand >> command =" + command);
        messageService.getMessage(sdkContext.getUserId(), command.chatType, command.msgId, new DataResultCallback<MessageInfo>() {
            @Override
            public void onSuccess(final MessageInfo result) {
                // Only a strictly newer timestamp applies: local 100 with command 150 updates,
                // while command 100 leaves the message as it is.
                if (result.getModifyTime() < command.timestamp) {
                    result.setModifyTime(command.timestamp);
                    result.setData(command.data);
                    messageService.updateMessageInfo(sdkContext.getUserId(), result);
                }
                latch.countDown();
            }

            @Override
            public void onFailure(final String errorCode, final String errorMessage) {
                // The comparison below uses this fresh object's own modify time, not any stored
                // value.
                MessageInfo info = new MessageInfo();
                info.setMessageId(command.msgId);
                if (info.getModifyTime() < command.timestamp) {
                    info.setModifyTime(command.timestamp);
                    info.setData(command.data);
                    // FLAG_26 | FLAG_10 is 0x4000000 | 0x400 = 0x4000400.
                    messageService.updateMessageStatus(sdkContext.getUserId(), info, MessageFlags.FLAG_26 | MessageFlags.FLAG_10);
                }
                ImLog.warn(logTag, "UpdateMessageCommand >> onFailure %s %s", errorCode, errorMessage);
                // The latch is released on both callback paths, after the log line.
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            ImLog.warn(logTag, e);
        }
    }
}
