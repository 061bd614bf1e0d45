/*
 * Contract for handlers that each act on one CommandMessage, plus log tag and JSON key names
 * shared by implementers.
 */
package com.renlaro.app.libraries.channel;

/**
 * 如果要添加新的Command，只需要实现CommandHandler
 */
public interface CommandHandler {
    String logTag = "RecallMessageCommander";
    String msgIdKey = "msgId";
    String chatTypeKey = "chatType";

    void execute(CommandMessage cipCommand);
}
