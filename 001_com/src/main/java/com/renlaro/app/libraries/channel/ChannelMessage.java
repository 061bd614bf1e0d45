/*
 * Holds one message as it moves through a chain: a status, the tag of the handler working on it,
 * and a payload that each handler's result replaces. The setters are package-private, so only
 * classes in this package change them; ChannelChain sets the status to its priority, the tag to
 * the running handler's name and the payload to each result.
 */
package com.renlaro.app.libraries.channel;

/**
 * 通道消息.
 */
public class ChannelMessage {

    /** 初始化，自定义消息初始化，接收消息初始化. */
    public static final int STATUS_INIT = 0;

    /** 处于上行阶段. */
    public static final int STATUS_UPSTREAMING = 1;

    /** 消息终止，不再继续执行 Handler 处理方法. */
    public static final int STATUS_ABORT = 2;

    /** 处于传输阶段. */
    public static final int STATUS_TRANSFERING = 3;

    /** 处于下行阶段. */
    public static final int STATUS_DOWNSTREAMING = 5;

    /** 通信完成. */
    public static final int STATUS_SUCCESS = 6;

    /** 消息状态. */
    private int status;

    /** 当前处理的标识. */
    private String tag;

    /** 通道消息实体. */
    private Object payload;

    public ChannelMessage(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    void setPayload(Object payload) {
        this.payload = payload;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    ChannelMessage setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Maps a status code to a log label; a value with no constant, such as 4, falls through every
     * case and returns "UNKNOWN".
     */
    public static String statusName(int status) {
        String name = "UNKNOWN";
        switch (status) {
            case ChannelMessage.STATUS_INIT:
                name = "INIT";
                break;
            case ChannelMessage.STATUS_UPSTREAMING:
                name = "UPSTEAMING";
                break;
            case ChannelMessage.STATUS_ABORT:
                name = "ABORT";
                break;
            case ChannelMessage.STATUS_TRANSFERING:
                name = "TRANSFERING";
                break;
            case ChannelMessage.STATUS_DOWNSTREAMING:
                name = "DOWNSTEAMING";
                break;
            case ChannelMessage.STATUS_SUCCESS:
                name = "SUCCESS";
                break;
        }
        return name;
    }
}
