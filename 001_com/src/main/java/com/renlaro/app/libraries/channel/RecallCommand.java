/*
 * Handles a recall command by parsing its data into a RecallMessageCommand and passing it to the
 * dispatcher's recallMessage for the current user. execute blocks on a latch until onQueryFinish
 * runs.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.message.command.RecallMessageCommand;
import cn.gardero.im.core.message.MessageDispatcher;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.CountDownLatch;

/**
 * 消息撤回
 */
public class RecallCommand implements CommandHandler {
    private SdkContext sdkContext;
    private MessageDispatcher messageService;

    public RecallCommand(SdkContext sdkContext, MessageDispatcher messageService) {
        this.sdkContext = sdkContext;
        this.messageService = messageService;
    }

    @Override
    public void execute(CommandMessage cipCommand) {
        final CountDownLatch latch = new CountDownLatch(1);
        RecallMessageCommand commad = JSONObject.parseObject(cipCommand.getData(), RecallMessageCommand.class);
        messageService.recallMessage(sdkContext.getUserId(), commad, new QueryCallback<Boolean>() {
            @Override
            public void onQueryFinish(Boolean result) {
                // The result is not inspected; true, false or null all release the latch the same
                // way.
                finish(result);
            }

            public void finish(Boolean result) {
                latch.countDown();
            }
        });

        try {
            // Waits with no timeout; an interrupt is logged and execute returns.
            latch.await();
        } catch (InterruptedException e) {
            ImLog.warn(logTag, e);
        }
    }
}
