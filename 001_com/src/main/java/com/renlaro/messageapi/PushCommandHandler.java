package com.renlaro.messageapi;

/**
 * 定义消息推送中未在SDK中定义的CommandType的接口监听事件
 *
 */

public interface PushCommandHandler {

    /**
     * 映射PUSH消息中data内容对应的类
     *
     * @param commandType 消息推送中定义的消息命令类型
     * @return 每个命令类型对应data字段映射的类
     */
    Class getCommandDataClass(String commandType);

    /**
     * 接收推送过来的不在SDK定义范围内的CommandType的消息。
     *
     * @param commandType 消息推送中定义的消息命令类型
     * @param data        对应消息命令类型中的data字段内容，建议使用新定义的Data的类
     *                    映射到对应的PushCommandHandler.getCommandDataClass(commandType).class中。
     */
    void onPushCommand(String commandType, Object data);

}
