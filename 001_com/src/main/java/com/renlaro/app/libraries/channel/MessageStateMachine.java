/*
 * A state machine that runs MessageState objects on one HandlerThread. Public methods may be
 * called from any thread; they post Messages to SmHandler, and its handleMessage passes each one
 * to the current state on the handler thread. Until CMD_START is handled every other message is
 * dropped. CMD_START enters the initial state, so setInitialState must come first. CMD_SET_STATE,
 * sent by transitionTo, exits the old state and enters the new one. CMD_STOP moves to
 * QuittingState, which quits the looper and nulls mHandlerThread under mLock, after which all
 * senders return early. Deferred messages are replayed at the front of the queue after each state
 * switch.
 */
package com.renlaro.app.libraries.channel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

/**
 * 状态机，用于管理一系列state之间的切换
 * <p>
 * SmHandler 在自己的线程里进行消息处理，{@link MessageStateMachine}的public方法可以在任何线程里面调用
 */
public class MessageStateMachine {

    ///////////// 消息类型 begin///////
    public static final int CMD_START = -1;
    /**
     * These negative codes are caught by handleMessage before any state sees them, so the codes of
     * states' own messages should not reuse them.
     */
    public static final int CMD_SET_STATE = -2;
    public static final int CMD_STOP = -3;
    ///////////// 消息类型 end///////

    ///////////// 内部数据 ///////

    /**
     * 多线程的时候，用作同步锁
     */
    private final Object mLock = new Object();
    /**
     * SmHandler处理时候的线程，也就是state切换时候的线程
     */
    private volatile HandlerThread mHandlerThread;
    /**
     * 状态机的名字
     */
    private String mName;
    /**
     * 处理消息
     */
    private SmHandler mHandler;
    /**
     * 默认状态1
     */
    private final MessageState mQuittingState = new QuittingState();
    /**
     * 默认状态2
     */
    private final MessageState mIdleState = new IdleState();
    /**
     * 是否打印Log
     */
    private boolean mLogging;

    /**
     * 状态机，需要传入一个HandlerThread，表示所有的状态的切换处理都在这个子线程里面操作
     *
     * @param handlerThread 处理线程
     */
    public MessageStateMachine(HandlerThread handlerThread) {
        // This name becomes the log tag used by logWithState.
        mName = handlerThread.getName() + "|StateMachine";
        synchronized (mLock) {
            mHandlerThread = handlerThread;
            // A thread passed in already started is reused as is. getLooper then waits until that
            // thread's looper exists, so the handler is bound to it.
            if (mHandlerThread.getState() == Thread.State.NEW) {
                mHandlerThread.start();
            }
            mHandler = new SmHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * 构造函数，指定一个状态机的名字
     *
     * @param name 状态机的名字
     */
    public MessageStateMachine(String name) {
        // The thread takes the machine's name, and the log tag becomes that name plus
        // "|StateMachine".
        this(new HandlerThread(name));
    }

    /**
     * 状态机第一个状态的时候调用
     *
     * @param initialState 初始状态
     */
    public final void setInitialState(MessageState initialState) {
        // A null argument is ignored and keeps any earlier initial state. The value is read on the
        // handler thread only when CMD_START is handled.
        if (initialState != null) {
            mHandler.mInitialState = initialState;
        }
    }

    public final MessageState getCurrentState() {
        // The field is written on the handler thread and changes only when queued switch messages
        // run there, not when transitionTo returns.
        return mHandler.mCurrentState;
    }

    /**
     * 发送一个消息
     *
     * @param what 消息类型
     */
    public final void sendMessage(int what) {
        if (mHandler == null) {
            return;
        }
        // Holding mLock while posting keeps a send from racing with QuittingState, which nulls
        // mHandlerThread under the same lock. After a stop the send is silently dropped.
        synchronized (mLock) {
            if (mHandlerThread == null) {
                return;
            }
            Message msg = obtainMessage(what);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 发送一个消息
     *
     * @param what 消息类型
     * @param obj  消息参数
     */
    public final void sendMessage(int what, Object obj) {
        synchronized (mLock) {
            if (mHandlerThread == null) {
                return;
            }
            mHandler.sendMessage(obtainMessage(what, obj));
        }
    }

    /**
     * 延迟发送一个消息
     *
     * @param what        消息类型
     * @param delayMillis 延迟毫秒
     */
    public final void sendMessageDelayed(int what, long delayMillis) {
        synchronized (mLock) {
            if (mHandlerThread == null) {
                return;
            }
            mHandler.sendMessageDelayed(obtainMessage(what), delayMillis);
        }
    }

    /**
     * 延迟发送一个消息
     *
     * @param what        消息类型
     * @param obj         消息参数
     * @param delayMillis 延迟毫秒
     */
    public final void sendMessageDelayed(int what, Object obj, long delayMillis) {
        synchronized (mLock) {
            if (mHandlerThread == null) {
                return;
            }
            mHandler.sendMessageDelayed(obtainMessage(what, obj), delayMillis);
        }
    }

    /**
     * The message goes to the head of the queue, so it runs before messages already waiting.
     */
    public final void sendMessageAtFrontOfQueue(int what, Object obj) {
        synchronized (mLock) {
            if (mHandlerThread == null) {
                return;
            }
            mHandler.sendMessageAtFrontOfQueue(obtainMessage(what, obj));
        }
    }

    /**
     * 插队发送一个消息
     *
     * @param what 消息类型
     */
    public final void sendMessageAtFrontOfQueue(int what) {
        synchronized (mLock) {
            if (mHandlerThread == null) {
                return;
            }
            mHandler.sendMessageAtFrontOfQueue(obtainMessage(what));
        }
    }

    public final Message obtainMessage(int what) {
        // The Message comes from the system pool and already targets mHandler, so it can be sent
        // without setting a target.
        return Message.obtain(mHandler, what);
    }

    public final Message obtainMessage(int what, Object obj) {
        return Message.obtain(mHandler, what, obj);
    }

    /**
     * 移除队列中所有what的message
     *
     * @param what 消息类型
     */
    public final void removeMessages(int what) {
        synchronized (mLock) {
            if (mHandlerThread == null) {
                return;
            }
            // This affects only the handler queue; copies kept in the deferred list are not
            // removed and are still replayed on the next state switch.
            mHandler.removeMessages(what);
        }
    }

    /**
     * 暂缓处理
     *
     * @param what 消息类型
     */
    public final void deferMessage(int what) {
        synchronized (mLock) {
            if (mHandlerThread == null) {
                return;
            }
            // The message is appended from the caller's thread while the handler thread may be
            // replaying the list; the list is guarded by its own lock.
            mHandler.deferMessage(obtainMessage(what));
        }
    }

    /**
     * 暂缓处理
     *
     * @param what 消息类型
     * @param obj  消息参数
     */
    public final void deferMessage(int what, Object obj) {
        synchronized (mLock) {
            if (mHandlerThread == null) {
                return;
            }
            mHandler.deferMessage(obtainMessage(what, obj));
        }
    }

    /**
     * 暂缓处理一个已有的消息，连同它的data
     */
    public final void deferMessage(Message msg) {
        synchronized (mLock) {
            if (mHandlerThread == null) {
                return;
            }
            // A copy is deferred because the looper recycles a message once its dispatch returns,
            // and a message passed in during processMessage would otherwise be reused before
            // replay.
            mHandler.deferMessage(Message.obtain(msg));
        }
    }

    public final void sendMessage(Message msg) {
        synchronized (mLock) {
            if (mHandlerThread == null) {
                return;
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 是否有某个消息等待处理
     *
     * @param what 消息类型
     */
    public final boolean hasMessages(int what) {
        return mHandler.hasMessages(what);
    }

    public void stop() {
        synchronized (mLock) {
            if (mHandlerThread == null) {
                return;
            }
            // Stop is queued behind earlier messages, so those are still processed by the current
            // state. A stop sent before start is dropped by handleMessage.
            mHandler.sendEmptyMessage(CMD_STOP);
        }
    }

    public void start() {
        synchronized (mLock) {
            if (mHandlerThread == null) {
                return;
            }
            mHandler.sendEmptyMessage(CMD_START);
        }
    }

    /**
     * 判断状态机是否已经启动
     */
    public final boolean isStarted() {
        // mStarted flips only when the queued CMD_START is handled, so this can still be false
        // right after start() returns.
        return mHandler.mStarted;
    }

    /**
     * Owns all switching state, and is touched only on the handler thread except for the deferred
     * list.
     */
    private class SmHandler extends Handler {

        /**
         * 是否已经启动
         */
        private boolean mStarted;

        /**
         * 初始化状态
         */
        private MessageState mInitialState;

        /**
         * 当前状态
         */
        private MessageState mCurrentState;

        /**
         * 延迟处理的消息
         */
        private ArrayList<Message> mDeferredMessages = new ArrayList<>();

        public SmHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Before start, every message except CMD_START is dropped, including transitions and
            // deferred replays. None of them are kept for later.
            if (!mStarted) {
                if (msg.what == CMD_START) {
                    start();
                }
                return;
            }
            if (msg.what == CMD_SET_STATE) {
                MessageState state = (MessageState) msg.obj;
                switchTo(state);
                return;
            } else if (msg.what == CMD_STOP) {
                stop();
                return;
            }
            if (mCurrentState != null) {
                String logWhat = null;
                if (mLogging) {
                    logWhat = getWhatToString(msg.what);
                    logWithState("process [" + logWhat + "]");
                }
                // The return value is used only for the log. A message that is not consumed is
                // neither retried nor deferred.
                boolean consume = mCurrentState.processMessage(msg);
                if (mLogging) {
                    if (consume == false) {
                        logWithState("bypass [" + logWhat + "]");
                    }
                }
            }
        }

        private void start() {
            // A second CMD_START while started never reaches this method, because handleMessage
            // only calls start when not started.
            if (!mStarted) {
                mStarted = true;
                if (mLogging) {
                    logWithState("start");
                }
                switchTo(mInitialState);
            }
        }

        private void deferMessage(Message msg) {
            // Locked because deferMessage is called from the caller's thread while
            // sendDeferredMessages drains the list on the handler thread.
            synchronized (mDeferredMessages) {
                mDeferredMessages.add(msg);
            }
        }

        private void switchTo(MessageState state) {
            // Switching to the same instance does nothing: no exit, no enter, and deferred
            // messages stay parked until a real change.
            if (mCurrentState == state) {
                return;
            }
            if (mCurrentState != null) {
                mCurrentState.onExit();
            }
            mCurrentState = state;
            if (mLogging) logWithState("enter >>>");
            // onEnter runs before the replay, so deferred messages are handled by the new state.
            // They run ahead of anything onEnter posted normally.
            mCurrentState.onEnter();
            sendDeferredMessages();
        }

        private void sendDeferredMessages() {
            synchronized (mDeferredMessages) {
                // Walking backwards and pushing each to the front keeps the order: for [A, B, C]
                // it pushes C, then B before C, then A before B, so the queue starts A, B, C.
                for (int i = mDeferredMessages.size() - 1; i >= 0; i--) {
                    sendMessageAtFrontOfQueue(mDeferredMessages.get(i));
                }
                mDeferredMessages.clear();
            }
        }

        private void stop() {
            if (mStarted) {
                // QuittingState's onEnter quits the looper during this switch. mStarted is then
                // cleared, so anything the looper still delivers is dropped unless it is
                // CMD_START.
                switchTo(mQuittingState);
                if (mLogging) logWithState("stop");
                mStarted = false;
            }
        }
    }

    /**
     * 设置状态，可以在任何线程里面调用
     *
     * @param state 目标状态，为null时切换到空闲状态
     */
    public final void transitionTo(MessageState state) {
        if (state == null) {
            // Null becomes IdleState, which consumes no message.
            state = mIdleState;
        }
        synchronized (mLock) {
            if (mHandlerThread == null) {
                return;
            }
            // The switch is queued like any message, so messages queued earlier are still handled
            // by the old state.
            mHandler.sendMessage(obtainMessage(CMD_SET_STATE, state));
        }
    }

    public final void setLogging(boolean logging) {
        mLogging = logging;
    }


    /**
     * 状态1
     */
    private class QuittingState extends MessageState {

        public QuittingState() {
            super("QUITTING");
        }

        @Override
        protected void onEnter() {
            synchronized (mLock) {
                if (mHandlerThread != null) {
                    // quitSafely lets messages already due finish and drops later ones. Once
                    // mHandlerThread is null, start(), transitionTo and every send return early,
                    // so the machine cannot be restarted.
                    mHandler.getLooper().quitSafely();
                    mHandlerThread = null;
                }
            }
        }

        @Override
        protected boolean processMessage(int what, Object obj) {
            return false;
        }
    }

    /**
     * 状态2
     */
    private class IdleState extends MessageState {

        IdleState() {
            super("IDLE");
        }

        @Override
        protected boolean processMessage(int what, Object obj) {
            return false;
        }
    }

    private void logWithState(String msg) {
        MessageState state = getCurrentState();
        String statePrefix = "";
        if (state != null) {
            statePrefix = state.getName() + " | ";
        }
        // For example, in state IDLE the line reads "IDLE | enter >>>". Before any state is
        // entered the prefix is empty.
        println(mName, statePrefix + msg);
    }

    /**
     * Subclasses can override this to send the log elsewhere.
     */
    protected void println(String tag, String msg) {
        Log.v(tag, msg);
    }

    protected String getWhatToString(int what) {
        // By default what 5 is shown as "MESSAGE-5". Subclasses can map codes to readable names.
        return "MESSAGE-" + what;
    }


}
