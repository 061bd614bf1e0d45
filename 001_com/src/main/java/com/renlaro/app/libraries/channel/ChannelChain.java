package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.exception.ChannelException;

/**
 * 通道链.
 * <p>
 * 消息依次通过每个处理器，直到被终止、成功或链路结束.
 */
public class ChannelChain {

    /** 第一个处理器. */
    private final AbstractHandler handler;

    /** 链接管理器. */
    private ChannelEngine parent;

    /** 当前处理的消息实体. */
    private ChannelMessage current;

    /** 通道执行阶段，执行时写入消息状态. */
    private final int priority;

    /** 二进制数据. */
    private byte[] payload = null;

    /** 通道链默认构建者. */
    public static final class Builder {

        /** 通道链处理阶段，取值参考 {@link ChannelMessage} 的状态常量. */
        private int priority = ChannelDriver.STATE_DOWNSTREAMING;

        /** 通道链头结点. */
        private AbstractHandler head;

        /** 通道链尾结点. */
        private AbstractHandler tail;

        /**
         * 配置通道执行阶段.
         *
         * @param priority 优先级
         * @return this
         */
        public Builder setPriority(int priority) {
            // The value is written into the message status when execute runs.
            this.priority = priority;
            return this;
        }

        /**
         * Prepending keeps the existing tail; the first handler added becomes both head and tail.
         */
        public Builder addHandlerFirst(String name, AbstractHandler handler) {
            handler.setName(name);
            if (head == null) {
                head = handler;
                tail = handler;
            } else {
                AbstractHandler originHead = head;
                head = handler;
                handler.setNext(originHead);
            }
            return this;
        }

        public Builder addHandlerLast(String name, AbstractHandler handler) {
            handler.setName(name);
            if (tail == null) {
                head = handler;
                tail = handler;
            } else {
                // Appends in O(1) through the tail pointer.
                tail.setNext(handler);
                tail = handler;
            }
            return this;
        }

        public ChannelChain build() {
            // An empty builder gives a null head, and execute would then throw a
            // NullPointerException.
            return new ChannelChain(priority, head);
        }
    }


    /**
     * 构造器.
     *
     * @param priority 通道阶段
     * @param handler  第一个处理器
     */
    ChannelChain(int priority, AbstractHandler handler) {
        this.priority = priority;
        this.handler = handler;
    }

    /** 获取通道管理器. */
    public ChannelEngine getParent() {
        return parent;
    }

    /** 配置通道管理器. */
    void setParent(ChannelEngine parent) {
        this.parent = parent;
    }

    /**
     * 执行调用链处理任务.
     *
     * @param message 需要处理的通信
     * @throws ChannelException 处理器执行异常
     */
    public void execute(ChannelMessage message) throws ChannelException {
        // Stores the message in a field, so one chain handles one message at a time;
        // ChannelEngine keeps one chain per thread for this reason.
        current = message;
        // 优先级用于标识处理阶段.
        current.setStatus(priority);
        runHandler(handler);
    }

    /** 执行处理器，并按结果决定是否继续下一个处理器. */
    private void runHandler(AbstractHandler handler) throws ChannelException {
        current.setTag(handler.getName());
        // Each handler's return value becomes the next handler's input payload.
        Object result = handler.handle(this, current.getPayload());
        current.setPayload(result);
        // 消息被终止.
        boolean aborted = current.getStatus() == ChannelMessage.STATUS_ABORT;
        // 消息已处理成功.
        boolean alreadySuccess = current.getStatus() == ChannelMessage.STATUS_SUCCESS;
        // 处理结果为 null 或没有下一个处理器时结束.
        boolean brokenChain = result == null || handler.getNext() == null;
        // Processing stops on abort, on success, on a null result, or at the last handler. current
        // is then cleared so later abort or succeed calls do nothing.
        if (aborted || alreadySuccess || brokenChain) {
            current = null;
        } else {
            // Recursion depth equals the chain length.
            runHandler(handler.getNext());
        }
    }

    /** 正在处理的消息. */
    public ChannelMessage getCurrent() {
        return current;
    }

    /** 终止通道链继续处理消息. */
    public void abort() {
        if (current != null) {
            current.setStatus(ChannelMessage.STATUS_ABORT);
        }
    }

    /** 标记消息处理成功. */
    public void succeed() {
        if (current != null) {
            current.setStatus(ChannelMessage.STATUS_SUCCESS);
        }
    }

    /**
     * 改变接收数据.
     * <p>
     * 注：会终止当前消息的后续处理<br/>
     *
     * @param payload 需要下行处理的数据
     */
    public void setPayload(byte[] payload) {
        // Storing a replacement payload also aborts the current message, as the note above says.
        if (current != null) {
            current.setStatus(ChannelMessage.STATUS_ABORT);
        }
        this.payload = payload;
    }

    /**
     * 取出 Payload.
     *
     * @return 消息包
     */
    public byte[] takePayload() {
        // Read-and-clear, so each stored payload is handed out only once.
        byte[] cache = payload;
        payload = null;
        return cache;
    }

    public boolean hasPayload() {
        return payload != null && payload.length > 0;
    }
}
