/*
 * Sits between an IO driver and the code that sends and receives messages, turning each packet
 * into a ChannelMessage and running it through a per-thread ChannelChain. Outgoing packets get
 * status INIT and go to the upstream chain; incoming packets, which arrive through the listener
 * installed on the driver, get status TRANSFERING and go to the downstream chain. Both paths pass
 * work to the PipelineTaskListener, except sendNow, which runs on the caller's thread. Driver
 * events update the running and ready flags before being forwarded to the user listener, and
 * pipeline outcomes reach the PipelineCallback through onError, onInitMessage and onReceiveBatch.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.Nullable;

import cn.gardero.im.channel.ChannelConnector;
import cn.gardero.im.channel.exception.ChannelException;

import java.util.Collection;

/**
 * 通道管理器.
 */
public class ChannelEngine {

    /** 用于初始化通道 Channel 的信息. */
    private ChannelConnector channelInfo;

    /** 驱动监听器，使用者可以获取管理器里面处理的信息. */
    private ChannelDriverListener listener = new ChannelDriverListener.ChannelDriverListenerAdapter();

    /** 消息处理回调. */
    private PipelineCallback callback = null;

    /** 工厂，用于生产不同的 Chain. */
    private ChannelFactory factory;

    /** 任务分发器. */
    private PipelineTaskListener dispatcher;

    /** 传输阶段的处理链，每线程一个. */
    private ThreadLocal<ChannelChain> transferChains = new ThreadLocal<>();

    /** 初始阶段的处理链，每线程一个. */
    private ThreadLocal<ChannelChain> initChains = new ThreadLocal<>();

    /** 通道是否已启动. */
    private volatile boolean running = false;

    /** 用于标记服务是否能够开始处理消息. */
    private volatile boolean ready = true;

    /** IO 层驱动. */
    private ChannelDriver driver;

    /**
     * IO 监听管理器.
     *
     * @param driver     IO 驱动器
     * @param factory    通道工厂
     * @param dispatcher 任务分发器
     */
    public ChannelEngine(ChannelDriver driver, ChannelFactory factory, PipelineTaskListener dispatcher) {
        // The dispatcher is assigned before the driver listener is installed because that
        // listener's onPacket path queues work through it.
        this.factory = factory;
        this.dispatcher = dispatcher;
        this.driver = driver;
        // The wrapper reads ChannelEngine.this.listener on every event, so a listener set later
        // with setListener still receives events.
        this.driver.setListener(new ChannelDriverListener() {
            @Override
            public void onStart(ChannelDriver driver) {
                // ready is cleared when the driver reports a start and set back to true on an
                // upstream error; ImChannel reads it to decide whether to suspend at once and
                // whether terminate must stop the engine.
                ready = false;
                ChannelEngine.this.listener.onStart(driver);
            }

            @Override
            public void onPacket(ChannelDriver driver, Packable message) {
                ChannelEngine.this.listener.onPacket(driver, message);
                // The user listener sees the packet first; it is then queued as a TRANSFERING
                // message for the downstream chain.
                ChannelEngine.this.dispatchReceived(message);
            }

            @Override
            public void onUpstreamError(ChannelDriver driver, int errorCode, @Nullable ChannelException error) {
                ready = true;
                ChannelEngine.this.listener.onUpstreamError(driver, errorCode, error);
            }

            @Override
            public void onDownstreamError(ChannelDriver driver, int errorCode, @Nullable ChannelException error) {
                ChannelEngine.this.listener.onDownstreamError(driver, errorCode, error);
            }

            @Override
            public void onStop(ChannelDriver driver) {
                // running is also cleared by stop(), so either path leaves isRunning() false.
                running = false;
                ChannelEngine.this.listener.onStop(driver);
            }
        });
    }

    public void setListener(ChannelDriverListener listener) {
        this.listener = listener;
    }

    public void setCallback(PipelineCallback callback) {
        this.callback = callback;
    }

    public ChannelConnector getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelConnector channelInfo) {
        this.channelInfo = channelInfo;
    }

    /** 启动通道. */
    public void start() {
        // Without channel info nothing is sent and running stays false, so a later stop() does
        // nothing.
        if (channelInfo != null) {
            running = true;
            driver.send(channelInfo);
        }
    }

    /** 重新连接. */
    public void reconnect() {
        start();
    }

    /**
     * 在工作线程发送 IM 通信消息.
     *
     * @param packet 请求数据包
     */
    public void send(ChannelPacket packet) {
        // Queued on the dispatcher; sendNow below builds the same INIT message but runs its task
        // on the calling thread.
        ChannelMessage message = new ChannelMessage(packet);
        message.setStatus(ChannelMessage.STATUS_INIT);
        dispatcher.onTask(new PipelineTask(this, message));
    }

    /**
     * 在当前线程直接发送.
     *
     * @param packet 请求数据包
     */
    public void sendNow(ChannelPacket packet) {
        ChannelMessage message = new ChannelMessage(packet);
        message.setStatus(ChannelMessage.STATUS_INIT);
        new PipelineTask(this, message).run();
    }

    /**
     * 派发通信消息.
     *
     * @param packet 消息
     */
    public void dispatchReceived(Packable packet) {
        ChannelMessage event = new ChannelMessage(packet);
        event.setStatus(ChannelMessage.STATUS_TRANSFERING);
        dispatcher.onTask(new PipelineTask(this, event));
    }

    /**
     * IO 抛出了异常，这里处理.
     *
     * @param message 事件
     * @param e       异常
     */
    public void onError(ChannelMessage message, ChannelException e) {
        // The status here is the priority of the chain that failed, because ChannelChain.execute
        // overwrites it: an upstream failure goes to onFailure, a downstream one to onError, and
        // any other status, such as ABORT or SUCCESS, reports nothing.
        if (message.getStatus() == ChannelMessage.STATUS_UPSTREAMING) {
            callback.onFailure(message, e);
        } else if (message.getStatus() == ChannelMessage.STATUS_DOWNSTREAMING) {
            callback.onError(message, e);
        }
    }

    /**
     * 处理初始状态的消息.
     *
     * @param message 事件
     */
    public void onInitMessage(ChannelMessage message) {
        // Only a message still at STATUS_INIT (0) counts as success; a message a chain has moved
        // to another status is not reported here.
        if (message.getStatus() == ChannelMessage.STATUS_INIT) {
            callback.onSuccess(message);
        }
    }

    /**
     * 批量接收消息.
     *
     * @param packets 通信数据包
     */
    public void onReceiveBatch(ChannelMessage message, Collection<ChannelPacket> packets) {
        callback.onReceive(message, packets);
    }

    /**
     * 获取处理链路 Chain.
     *
     * @return 处理链，状态不是初始或传输阶段时为 null
     */
    public ChannelChain obtainWorkerChain(ChannelMessage message) {
        // Chains are built lazily and cached per thread, so each thread reuses one upstream and
        // one downstream chain; a message in any status other than INIT or TRANSFERING gets null.
        ChannelChain chain = null;
        switch (message.getStatus()) {
            case ChannelMessage.STATUS_INIT:
                chain = initChains.get();
                if (chain == null) {
                    chain = factory.upstreamChain(driver);
                    chain.setParent(this);
                    initChains.set(chain);
                }
                break;
            case ChannelMessage.STATUS_TRANSFERING:
                chain = transferChains.get();
                if (chain == null) {
                    chain = factory.downstreamChain(driver);
                    chain.setParent(this);
                    transferChains.set(chain);
                }
                break;
        }
        return chain;
    }

    /**
     * 通道是否是启动状态.
     *
     * @return true/false
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 准备完成，该方法用于判断 IO 可以正常处理消息.
     *
     * @return true/false
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * 停止通道.
     */
    public void stop() {
        if (running) {
            running = false;
            // ThreadLocal.remove clears only the calling thread's chains; chains cached on other
            // threads remain.
            transferChains.remove();
            initChains.remove();
            driver.start();
        }
    }

    public String getChannelId() {
        // Null until setChannelInfo has been called.
        return channelInfo != null ? channelInfo.toAddress() : null;
    }
}
