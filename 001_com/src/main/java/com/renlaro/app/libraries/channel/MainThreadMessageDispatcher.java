/*
 * Wraps a MessageHandler so that each registration, dispatch and query is posted as a task to a
 * TaskDispatcher taken from the SDK context, instead of running on the caller's thread. Each
 * method captures its arguments in a Runnable and passes them unchanged to the delegate. The
 * delegate defaults to a DefaultMessageHandler and can be replaced with setDelegate. Every method
 * returns as soon as its task is posted, so query results arrive only through the supplied
 * callbacks.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.MessageInfo;

import java.util.List;

/**
 * 消息分发
 */
public class MainThreadMessageDispatcher implements MessageHandler {

    /**
     * Shared by every method, so all forwarded calls go through this one dispatcher.
     */
    private TaskDispatcher executor;

    private MessageHandler delegate;

    public MainThreadMessageDispatcher(SdkContext context) {
        // 所有调用都投递到编号为 2 的任务分发器上执行
        executor = context.getDispatcherProvider().getDispatcher(2);
        delegate = new DefaultMessageHandler(context);
    }

    /**
     * The delegate field is read when each task runs, not when it is posted. Tasks already queued
     * at the time of a swap therefore reach the new delegate.
     */
    public void setDelegate(MessageHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void registerCallback(final MessageCallback callback) {
        // Registration takes effect only when the posted task runs, not when this method returns.
        executor.post(new Runnable() {
            @Override
            public void run() {
                delegate.registerCallback(callback);
            }
        });
    }

    @Override
    public void dispatchMessages(final String from, final List<MessageInfo> messages) {
        // The list is captured by reference without a copy, so changes the caller makes before the
        // task runs are visible to the delegate.
        executor.post(new Runnable() {
            @Override
            public void run() {
                delegate.dispatchMessages(from, messages);
            }
        });
    }

    @Override
    public void dispatchMessage(final String from, final MessageInfo message) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                delegate.dispatchMessage(from, message);
            }
        });
    }

    @Override
    public void dispatchEvent(final String from, @cn.gardero.im.core.entity.ChatType final int chatType, final String targetId) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                delegate.dispatchEvent(from, chatType, targetId);
            }
        });
    }

    @Override
    public void dispatchString(final String from, final String empty) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                delegate.dispatchString(from, empty);
            }
        });
    }

    @Override
    public void queryMessages(final String appUid, final String targetId, final DataResultCallback<List<MessageInfo>> callback) {
        // Returns at once; the messages reach the caller only through callback, after the delegate
        // has run the query.
        executor.post(new Runnable() {
            @Override
            public void run() {
                delegate.queryMessages(appUid, targetId, callback);
            }
        });
    }

    @Override
    public void queryMessages(final String appUid, final String uid, @cn.gardero.im.core.entity.ChatType final int chatType, final String targetType,
            final DataResultCallback<List<MessageInfo>> callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                delegate.queryMessages(appUid, uid, chatType, targetType, callback);
            }
        });
    }

    @Override
    public void queryMessages(final String appUid, final String uid, @cn.gardero.im.core.entity.ChatType final int chatType, final String targetType,
            final String[] targetIds, final DataResultCallback<List<MessageInfo>> callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                delegate.queryMessages(appUid, uid, chatType, targetType, targetIds, callback);
            }
        });
    }

    @Override
    public void queryMessages(final String appUid, final String uid, @cn.gardero.im.core.entity.ChatType final int chatType, final String targetType,
            final String targetIds, final DataResultCallback<List<MessageInfo>> callback) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                delegate.queryMessages(appUid, uid, chatType, targetType, targetIds, callback);
            }
        });
    }
}
