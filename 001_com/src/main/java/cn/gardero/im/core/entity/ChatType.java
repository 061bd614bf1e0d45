/*
 * Four integer codes naming the kind of conversation a message belongs to.
 */
package cn.gardero.im.core.entity;

/**
 * 消息聊天类型
 */
public @interface ChatType {
    int SINGLE = 1;
    int GROUP = 2;
    int SYSTEM = 3;
    int SERVICE = 4;
}
