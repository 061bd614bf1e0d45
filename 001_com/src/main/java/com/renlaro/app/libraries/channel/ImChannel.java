/*
 * Drives the IM connection: a message state machine with eight ChannelState objects holds the
 * connection phase, while a ChannelEngine built in init runs the send and receive pipelines
 * through a QueueConsumer named IM-Engine-Thread. Engine events arrive through the
 * ChannelDriverListener and PipelineCallback methods, which record receive times, turn received
 * packet types into state-machine events and schedule reconnects with exponential backoff.
 * Publishes wait in pendingPublishes, keyed by trace id under lock, and onFailure removes and
 * fails them. Status changes and once-only publish results are posted to the main-thread Handler;
 * suspend, terminate and the heartbeat dereference engine, so init has to run before them.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.GuardedBy;
import android.support.annotation.Nullable;

import cn.gardero.im.channel.ChannelConnector;
import cn.gardero.im.channel.ChannelErrorListener;
import cn.gardero.im.channel.ChannelSetting;
import cn.gardero.im.channel.ChannelStatus;
import cn.gardero.im.channel.ChannelStatusListener;
import cn.gardero.im.channel.PushInterceptor;
import cn.gardero.im.channel.exception.ChannelException;
import cn.gardero.im.channel.network.NetworkListener;
import cn.gardero.im.channel.network.NetworkUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ImChannel implements NetworkListener, ChannelDriverListener, PipelineCallback {

    public static final String TAG = "Channel";

    public static final int EVENT_ON_FETCH_CONNECTORS = 1;

    public static final int EVENT_ON_CONNECTED = 2;

    public static final int EVENT_ON_LOGIN_SUCCESS = 3;

    public static final int EVENT_CONNECT = 4;

    public static final int EVENT_SUSPEND = 5;

    public static final int EVENT_DISCONNECT = 6;

    public static final int EVENT_TICK = 7;

    public static final int EVENT_RECONNECT = 8;

    public static final int EVENT_SEND = 9;

    public static final int EVENT_PUBLISH_ACK = 10;

    public static final int EVENT_PUSH = 11;

    public static final int EVENT_RESPONSE = 12;

    public static final int EVENT_FETCH_CONNECTOR = 13;

    public static final int EVENT_ON_DISCONNECTED = 14;

    public static final int EVENT_FETCH_CONNECTOR_TIMEOUT = 15;

    /**
     * Ten seconds expressed in milliseconds.
     */
    private static final long HEALTH_CHECK_INTERVAL = 10 * 1000;

    /**
     * Three seconds expressed in milliseconds.
     */
    private static final long HEARTBEAT_GRACE = 3 * 1000;

    Context context;

    private ChannelCallback callback;

    private ChannelErrorListener errorListener;

    private ChannelStatusListener statusListener;

    PushInterceptor pushInterceptor;

    ChannelSetting setting;

    ChannelEngine engine;

    ConnectionInfo connectionInfo;

    MessageStateMachine stateMachine;

    ChannelState initState, dispatchingState, connectingState, loginingState, workingState,
        logoutingState, disconnectingState, suspendState;

    List<ChannelConnector> connectors;

    ChannelConnector currentConnector;

    ChannelException lastException;

    private final int version = 1;

    /**
     * A new metrics object is created for each instance.
     */
    ConnectMetrics metrics = new ConnectMetrics();

    /**
     * Written only by ChannelState.onEnter, so it always mirrors the last state the machine
     * entered.
     */
    private ChannelStatus status = ChannelStatus.INIT;

    String sessionId;

    long connectStartTime = 0;

    long connectTime = 0;

    int reconnectCount = 0;

    private int startCount = 0;

    /**
     * Set by suspend and cleared by cancelSuspend; while true, scheduleReconnect refuses to
     * schedule anything.
     */
    boolean suspending = false;

    boolean forceRefresh = false;

    private long startTime;

    /**
     * Maps a trace id to the future returned by publish; every access to it goes through
     * synchronized (lock).
     */
    @GuardedBy("lock")
    Map<String, MessageFuture> pendingPublishes = new HashMap<>();

    final Object lock = new Object();

    Map<String, String> guidToTraceId = new HashMap<>();

    /**
     * Updated on every packet and every batch; isHeartbeatAlive compares it with
     * lastHeartbeatTime.
     */
    long lastReceiveTime;

    private long lastHeartbeatTime;

    /**
     * Bound to the main looper, so everything posted through it, such as status notifications,
     * once-only publish results and the suspend re-check, runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public ImChannel(ChannelSetting setting) {
        // The anonymous subclass only routes state-machine logging through ImLog and gives every
        // EVENT_ constant a readable name; unknown codes fall back to the base naming.
        stateMachine = new MessageStateMachine(TAG) {
            @Override
            protected void println(String logTag, String message) {
                ImLog.formatMessage(logTag, message);
            }

            @Override
            protected String getWhatToString(int what) {
                String name = null;
                switch (what) {
                    case EVENT_ON_FETCH_CONNECTORS:
                        name = "EVENT_ON_FETCH_CONNECTORS";
                        break;
                    case EVENT_ON_CONNECTED:
                        name = "EVENT_ON_CONNECTED";
                        break;
                    case EVENT_ON_LOGIN_SUCCESS:
                        name = "EVENT_ON_LOGIN_SUCCESS";
                        break;
                    case EVENT_CONNECT:
                        name = "EVENT_CONNECT";
                        break;
                    case EVENT_SUSPEND:
                        name = "EVENT_SUSPEND";
                        break;
                    case EVENT_DISCONNECT:
                        name = "EVENT_DISCONNECT";
                        break;
                    case EVENT_TICK:
                        name = "EVENT_TICK";
                        break;
                    case EVENT_RECONNECT:
                        name = "EVENT_RECONNECT";
                        break;
                    case EVENT_SEND:
                        name = "EVENT_SEND";
                        break;
                    case EVENT_PUBLISH_ACK:
                        name = "EVENT_PUBLISH_ACK";
                        break;
                    case EVENT_PUSH:
                        name = "EVENT_PUSH";
                        break;
                    case EVENT_RESPONSE:
                        name = "EVENT_RESPONSE";
                        break;
                    case EVENT_FETCH_CONNECTOR:
                        name = "EVENT_FETCH_CONNECTOR";
                        break;
                    case EVENT_ON_DISCONNECTED:
                        name = "EVENT_ON_DISCONNECTED";
                        break;
                    case EVENT_FETCH_CONNECTOR_TIMEOUT:
                        name = "EVENT_FETCH_CONNECTOR_TIMEOUT";
                        break;
                    default:
                        name = super.getWhatToString(what);
                }
                return name;
            }
        };
        // Every state receives this channel and the status it stands for; entering a state copies
        // that status into the status field.
        initState = new InitState(this, ChannelStatus.INIT);
        dispatchingState = new DispatchingState(this, ChannelStatus.DISPATCHING);
        connectingState = new ConnectingState(this, ChannelStatus.CONNECTING);
        loginingState = new LoginingState(this, ChannelStatus.LOGINING);
        workingState = new WorkingState(this, ChannelStatus.WORKING);
        logoutingState = new LogoutingState(this, ChannelStatus.LOGOUTING);
        disconnectingState = new DisconnectingState(this, ChannelStatus.DISCONNECTING);
        suspendState = new SuspendState(this, ChannelStatus.SUSPEND);

        this.setting = setting;
        this.context = setting.getContext();
    }

    public void setPushInterceptor(PushInterceptor pushInterceptor) {
        this.pushInterceptor = pushInterceptor;
    }

    /**
     * 设置回调函数
     */
    public void setCallback(ChannelCallback callback) {
        this.callback = callback;
    }

    public void setErrorListener(ChannelErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * 设置连接状态监听
     */
    public void setStatusListener(ChannelStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setConnectionInfo(ConnectionInfo info) {
        this.connectionInfo = info;
    }

    public boolean isWorking() {
        return status == ChannelStatus.WORKING;
    }

    public boolean isOnline() {
        return status == ChannelStatus.LOGINING || status == ChannelStatus.WORKING;
    }

    public boolean isDisconnecting() {
        return status == ChannelStatus.DISCONNECTING;
    }

    public boolean isInit() {
        return status == ChannelStatus.INIT;
    }

    public ChannelStatus getStatus() {
        return status;
    }

    public String getSessionId() {
        return sessionId;
    }

    public ChannelSetting getSetting() {
        return setting;
    }

    public ChannelConnector getConnectorInfo() {
        ChannelConnector connector = null;
        if (engine != null) {
            connector = engine.getChannelInfo();
        }
        return connector;
    }

    /**
     * 初始化 Channel
     */
    public void init() {
        // The engine is created once and reused on later init calls; its dispatcher enqueues each
        // pipeline task onto the consumer, which runs tasks one after another on its own thread.
        if (engine == null) {
            final QueueConsumer<PipelineTask> taskQueue = new QueueConsumer<PipelineTask>(8) {
                @Override
                protected void consume(PipelineTask task) {
                    task.run();
                }
            };

            ChannelEngine channelManager = new ChannelEngine(
                setting.getDriver(), setting.getChannelFactory(), new PipelineTaskListener() {
                @Override
                public void onTask(PipelineTask task) {
                    taskQueue.enqueue(task);
                }
            });
            // The channel is both the engine's listener and its pipeline callback, so driver
            // events and pipeline results land in the methods below.
            channelManager.setListener(this);
            channelManager.setCallback(this);
            taskQueue.setName("IM-Engine-Thread");
            taskQueue.start();
            engine = channelManager;
        }

        // On a repeat init the running machine is forced back to the init state and start() is
        // called, which connects; the first init only starts the machine in initState and waits
        // for an explicit start().
        if (stateMachine.isStarted()) {
            stateMachine.transitionTo(initState);
            start();
        } else {
            stateMachine.setLogging(setting.isAutoReconnect());
            stateMachine.setInitialState(initState);
            stateMachine.start();
        }

        ImLog.info(TAG, "inited\n"
                + "  SuspendDelay: %d ms,\n"
                + "  MaxReconnectCount: %d,\n"
                + "  MinReconnectDelay: %d ms,\n"
                + "  MaxReconnectDelay: %d ms,\n"
                + "  ReconnectDelayFactorBase: %f,\n"
                + "  FetchConnectorTimeout: %d ms,\n"
                + "  MaxResendCount: %d,\n"
                + "  SendTimeout: %d ms"
            , setting.getHeartbeatInterval(), setting.getRetryCount(),
            setting.getMinBackoff(), setting.getMaxBackoff(), setting.getBackoffFactor(),
            setting.getLoginTimeout(),
            setting.getMaxRetries(), setting.getConnectTimeout());
    }

    /**
     * 启动 Channel 连接
     */
    public void start() {
        // The count is post-incremented, so the first start reports 0.
        Analytics.getInstance().newBuilder()
            .setEventName("start")
            .put("count", startCount++)
            .send();
        startTime = System.currentTimeMillis();
        stateMachine.sendMessage(EVENT_CONNECT);
        // Placed after the EVENT_CONNECT send, so a pending delayed suspend cannot still fire
        // after this start.
        cancelSuspend();
    }

    /**
     * 挂起 Channel 连接
     *
     * @param suspendImmediately <ul>
     *                           <li>true - 立刻挂起</li>
     *                           <li>false - 延迟一段时间后再挂起</li>
     *                           </ul>
     */
    public void suspend(boolean suspendImmediately) {
        ImLog.info(TAG, "request suspend, force: %b, delay: %d", suspendImmediately,
            suspendImmediately ? 0 : setting.getHeartbeatInterval());
        suspending = true;
        resetReconnect();
        Analytics.getInstance().newBuilder().setEventName("suspend").send();
        // Suspends at once when forced, when the delay is zero or negative, or when the engine
        // reports ready; otherwise EVENT_SUSPEND is delayed by the heartbeat interval, e.g. 30000
        // ms, and cancelSuspend can still withdraw it.
        if (suspendImmediately || setting.getHeartbeatInterval() <= 0 || engine.isReady()) {
            stateMachine.sendMessage(EVENT_SUSPEND);
        } else {
            stateMachine.sendMessageDelayed(EVENT_SUSPEND, setting.getHeartbeatInterval());
        }
    }

    /**
     * 取消挂起
     */
    public void cancelSuspend() {
        stateMachine.removeMessages(EVENT_SUSPEND);
        suspending = false;
        ImLog.info(TAG, "suspend cancel");
        Analytics.getInstance().newBuilder().setEventName("suspend_cancel").send();
        // 延迟 1S 后再次检查挂起状态，若仍在挂起中则取消挂起并立即重连
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (suspending) {
                    stateMachine.removeMessages(EVENT_SUSPEND);
                    suspending = false;
                    ImLog.info(TAG, "suspend cancel");
                    reconnectNow();
                }
            }
        }, 1 * 1000L);
    }

    /**
     * 停止 Channel 连接
     */
    public void stop() {
        stateMachine.sendMessage(EVENT_DISCONNECT);
        stateMachine.removeMessages(EVENT_RECONNECT);
        // Integer division truncates: 90500 ms since start reports 90 seconds.
        long costTime = (System.currentTimeMillis() - startTime) / 1000;
        Analytics.getInstance().newBuilder().setEventName("stop")
            .put("cost_time", costTime)
            .send();
    }

    /**
     * 发送消息
     */
    public MessageFuture publish(PublishMessage publishMessage) {
        // Type 3 is the publish packet type that notifyOutgoing unpacks; the message's own trace
        // id is kept when present so the caller can match the future.
        ChannelPacket packet = createPacket(3, publishMessage,
            publishMessage.getTraceId());

        MessageFuture future = MessageFuture.fromPacket(packet);
        future.setSequence(System.currentTimeMillis());
        // The future is registered before the packet is queued, so an upstream failure in
        // onFailure can already find it by trace id.
        synchronized (lock) {
            pendingPublishes.put(packet.getTraceId(), future);
        }
        Analytics.getInstance().newBuilder()
            .setEventName("publish")
            .put("trace_id", publishMessage.getTraceId())
            .put("type", publishMessage.getType())
            .put("k2", publishMessage.getPayload())
            .send();

        // Publishing goes through the state machine as EVENT_SEND rather than straight to the
        // engine, so the current state decides when the packet is written.
        stateMachine.sendMessage(EVENT_SEND, packet);
        return future;
    }

    MessageFuture sendPacket(ChannelPacket packet) {
        // Stamps the current session as topic; with no session the packet keeps whatever topic it
        // had.
        if (sessionId != null) {
            packet.setTopic(sessionId);
        }
        MessageFuture future = MessageFuture.fromPacket(packet);
        future.setSequence(System.currentTimeMillis());

        // Runs the upstream pipeline on the calling thread; without an engine the future is still
        // returned but nothing is sent or reported.
        if (engine != null) {
            engine.sendNow(packet);
            notifyOutgoing(packet);
        }
        return future;
    }

    @Override
    public void onStart(ChannelDriver channelDriver) {
        ImLog.warn(TAG, "channel connected.");
        stateMachine.sendMessage(EVENT_ON_CONNECTED);
    }

    @Override
    public void onPacket(ChannelDriver channelDriver, Packable packable) {
        lastReceiveTime = System.currentTimeMillis();
    }

    @Override
    public void onUpstreamError(ChannelDriver channelDriver, int errorCode,
        @Nullable ChannelException exception) {
        // Queued at the front so the disconnect is handled before any event already waiting in the
        // machine.
        stateMachine.sendMessageAtFrontOfQueue(EVENT_ON_DISCONNECTED);

        // A positive code marks an unexpected loss; only then, and only outside DISCONNECTING,
        // INIT and SUSPEND, does the channel move to dispatching and schedule a backoff reconnect.
        if (errorCode > 0) {
            ImLog.warn(TAG, "disconnected unexpectedly");
            if (status != ChannelStatus.DISCONNECTING && status != ChannelStatus.INIT
                && status != ChannelStatus.SUSPEND) {
                Analytics.getInstance().newBuilder().setEventName("connect_lost")
                    .put("code", errorCode)
                    .putException(exception)
                    .send();

                stateMachine.transitionTo(dispatchingState);
                reconnect();
            }

            lastException = exception;
        } else {
            ImLog.warn(TAG, "disconnected.");
        }
        // The session is dropped on every upstream error, expected or not, so later packets are
        // created without a topic until a new login sets one.
        sessionId = null;
        Analytics.getInstance().removeGlobalParam("session_id");
    }

    @Override
    public void onDownstreamError(ChannelDriver channelDriver, int errorCode,
        @Nullable ChannelException exception) {
        lastException = exception;
        Analytics.getInstance().newBuilder().setEventName("connect_exception")
            .put("code", errorCode)
            .putException(exception)
            .send();
        // Code 1 additionally records a connect_fail event carrying the current reconnect count.
        if (errorCode == 1) {
            Analytics.getInstance().newBuilder().setEventName("connect_fail")
                .put("count", reconnectCount)
                .put("code", exception != null ? exception.getCode() : 0)
                .putException(exception)
                .send();
        }

        // Codes 1, 3, 4 and 5 schedule a reconnect unless the channel is disconnecting, initial or
        // suspended; any other code is only logged.
        if (errorCode == 1
            || errorCode == 3
            || errorCode == 4
            || errorCode == 5) {
            ImLog.warn(TAG, "catch channel exception: errorCode: %d, connector: %s, "
                + "schedule reconnect", errorCode, engine.getChannelInfo());
            if (exception != null) {
                ImLog.warn(TAG, exception);
            }

            if (status != ChannelStatus.DISCONNECTING && status != ChannelStatus.INIT
                && status != ChannelStatus.SUSPEND) {
                stateMachine.transitionTo(dispatchingState);
                reconnect();
            }
        } else {
            ImLog.warn(TAG, "catch unknown exception: errorCode: %d, connector: %s",
                errorCode, engine.getChannelInfo());
            if (exception != null) {
                ImLog.warn(TAG, exception);
            }
        }

        // The callback hears about every downstream error, whatever its code, wrapped in a new
        // ChannelException.
        if (callback != null) {
            callback.onError(new ChannelException(exception));
        }
    }

    @Override
    public void onStop(ChannelDriver channelDriver) {
        ImLog.warn(TAG, "shutdown.");
    }

    @Override
    public void onFailure(ChannelMessage msg, ChannelException err) {
        // 获取packet，从pendingPublishes中移除
        String traceId = null;
        // Only a ChannelPacket payload with a trace id can be matched to a pending publish;
        // otherwise only the analytics event is sent, with a null trace id.
        if (msg != null && msg.getPayload() instanceof ChannelPacket) {
            ChannelPacket packet = (ChannelPacket) msg.getPayload();
            if (packet != null && packet.getTraceId() != null) {
                traceId = packet.getTraceId();
                MessageFuture future;
                synchronized (lock) {
                    future = pendingPublishes.remove(traceId);
                }
                if (future != null) {
                    future.setError(err);
                    // The future is given attempt 4 before dispatch, and dispatchPublishResult
                    // passes that attempt value to MessageFuture.dispatch.
                    future.setAttempt(4);
                    dispatchPublishResult(future);
                }
            }
        }

        ImLog.warn(TAG, "exception at upsteaming pipeline, traceId: %s", traceId);
        Analytics.getInstance().newBuilder().setEventName("publish_fail")
            .put("trace_id", traceId)
            .put("code", err != null ? err.getCode() : 1)
            .put("handler", err != null ? err.getHandlerName() : null)
            .send();
    }

    @Override
    public void onReceive(ChannelMessage msg, Collection<ChannelPacket> packets) {
        // The receive time is refreshed even for an empty batch, so isHeartbeatAlive counts it as
        // traffic.
        lastReceiveTime = System.currentTimeMillis();

        if (packets == null || packets.isEmpty()) {
            ImLog.warn(TAG, "receive empty data.");
            return;
        }

        for (ChannelPacket packet : packets) {
            // 收到的封包归属当前会话（topic 为 sessionId）
            packet.setTopic(sessionId);

            ImLog.debug(TAG,
                "receive data object, length: %d, type: %d, comp: %s, enc: %d, obj: %s",
                packet.bodyLength(), packet.getType(), packet.isRetained() ? "1" : "0",
                packet.getPriority(), packet.getAttachment());

            // Listeners see each packet before it is routed, so they also see types that the
            // branches below ignore.
            notifyIncoming(packet);

            // Routing by packet type: 2 becomes EVENT_ON_LOGIN_SUCCESS, 4 EVENT_PUBLISH_ACK, 10
            // EVENT_RESPONSE and 5 EVENT_PUSH, all queued; 8 is handled inline by keepResponse,
            // and any other type is only reported.
            int packetType = packet.getType();
            if (packetType == 2) {
                stateMachine.sendMessage(EVENT_ON_LOGIN_SUCCESS, packet);
            } else if (packetType == 8) {
                keepResponse(packet);
            } else if (packetType == 4) {
                stateMachine.sendMessage(EVENT_PUBLISH_ACK, packet);
            } else if (packetType == 10) {
                stateMachine.sendMessage(EVENT_RESPONSE, packet);
            } else if (packetType == 5) {
                stateMachine.sendMessage(EVENT_PUSH, packet);
            }
        }
    }

    @Override
    public void onError(ChannelMessage msg, ChannelException err) {
        String traceId = null;
        if (msg.getPayload() instanceof ChannelPacket) {
            ChannelPacket packet = (ChannelPacket) msg.getPayload();
            if (packet != null) {
                traceId = packet.getTraceId();
            }
        }
        ImLog.warn(TAG, "receive >> exception at downsteaming pipeline, traceId: %s", traceId);
        Analytics.getInstance().newBuilder().setEventName("push_fail")
            .put("trace_id", traceId)
            .put("code", err != null ? err.getCode() : 1)
            .put("handler", err != null ? err.getHandlerName() : null)
            .send();
    }

    @Override
    public void onSuccess(ChannelMessage msg) {
    }

    private void keepResponse(ChannelPacket packet) {
        // Moves straight to the working state instead of queuing an event, and leaves the machine
        // alone when it is already there.
        if (stateMachine.getCurrentState() != workingState) {
            stateMachine.transitionTo(workingState);
        }
        ImLog.info(TAG, "keep response, session_id: %s", sessionId);
    }

    void dispatchPublishResult(final MessageFuture future) {
        // The attempt is read now, so the posted runnable dispatches the value current at this
        // call even if the future changes before it runs.
        final int attempt = future.getAttempt();
        // Once-only futures are dispatched on the main thread; the others are dispatched inline on
        // the calling thread.
        if (future.isOnce()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MessageFuture.dispatch(future, attempt);
                }
            });
        } else {
            MessageFuture.dispatch(future, attempt);
        }
    }

    ChannelPacket createPacket(int commandType, Object attachment) {
        String traceId = newTraceId();
        ChannelPacket packet = new ChannelPacket(traceId, 1, commandType);
        packet.setTopic(sessionId);
        packet.setAttachment(attachment);
        return packet;
    }

    ChannelPacket createPacket(int commandType, Object attachment, String traceId) {
        // A null trace id gets a fresh one, which makes this overload behave like the two-argument
        // one.
        traceId = traceId == null ? newTraceId() : traceId;
        ChannelPacket packet = new ChannelPacket(traceId, 1, commandType);
        packet.setTopic(sessionId);
        packet.setAttachment(attachment);
        return packet;
    }

    public static String newTraceId() {
        // A random UUID prints as 36 characters with four hyphens; removing them leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    void sendPushAck(PushMessage push) {
        Analytics.getInstance().newBuilder()
            .setEventName("push_resp")
            .put("trace_id", push.getTraceId())
            .put("guid", push.getGuid())
            .put("type", push.getType())
            .send();

        ControlMessage controlMessage = new ControlMessage(6,
            this.sessionId);
        // The ack reuses the push's trace id, so it carries the same id as the push it answers,
        // and it goes through the state machine like a publish.
        ChannelPacket packet = createPacket(6, controlMessage);
        packet.setTraceId(push.getTraceId());
        stateMachine.sendMessage(EVENT_SEND, packet);
    }

    final ChannelConnector selectConnector() {
        ChannelConnector connector = null;
        // Preference order: the current connector if its host is set and port is positive, else
        // the first fetched connector if valid, else the configured connector, and finally
        // whatever the engine last used; a non-empty fetched list with an invalid first entry
        // skips the configured connector and falls straight to the engine's.
        if (currentConnector != null
            && currentConnector.getHost() != null && currentConnector.getPort() > 0) {
            // 选用已选定的连接地址
            connector = currentConnector;
        } else if (connectors != null && !connectors.isEmpty()) {
            // 选用已拉取的第一个连接地址
            connector = connectors.get(0);
            if (connector.getHost() == null || connector.getPort() <= 0) {
                connector = null;
            }
        } else {
            // 选用配置中的连接地址
            connector = setting.getConnector();
        }

        if (connector == null) {
            // 最后选择上一个连接的地址
            connector = engine.getChannelInfo();
        }

        return connector;
    }

    private void notifyStatusChanged(final ChannelStatus oldStatus, final ChannelStatus newStatus) {
        // Listener and session are captured now, so the main-thread callback reports the session
        // at the moment of the change even if it is cleared before the post runs.
        final ChannelStatusListener listener = this.statusListener;
        final String session = this.sessionId;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStatusChanged(oldStatus, newStatus, session);
                }
            });
        }
    }

    void notifyError(int errorCode, String errorMessage,
        ChannelException exception) {
        // Unlike status changes, errors are delivered synchronously on the calling thread.
        ChannelErrorListener listener = this.errorListener;
        if (listener != null) {
            listener.onError(errorCode, errorMessage, exception);
        }
    }

    final boolean isHeartbeatAlive() {
        long last = System.currentTimeMillis();
        // Alive if any packet arrived since the last heartbeat was sent, or if the last receive is
        // within the suspend timeout: with a 20000 ms timeout, a last receive at 95000 and now at
        // 110000, the gap of 15000 keeps it alive.
        return lastHeartbeatTime <= lastReceiveTime
            || last - lastReceiveTime <= setting.getSuspendTimeout();
    }

    abstract class ChannelState extends MessageState {

        final ChannelStatus channelStatus;

        public ChannelStatus getChannelStatus() {
            return channelStatus;
        }

        ChannelState(ChannelStatus channelStatus) {
            super(ChannelStatus.translateStatus(channelStatus));
            this.channelStatus = channelStatus;
        }

        /**
         * Every state entry updates the shared status before notifying, so isWorking, isOnline and
         * the guards in the error handlers read the new phase.
         */
        @Override
        protected void onEnter() {
            super.onEnter();
            ChannelStatus old = status;
            status = channelStatus;
            notifyStatusChanged(old, channelStatus);
        }

        @Override
        protected boolean processMessage(int what, Object attachment) {
            // Reports every message as unhandled unless a state overrides this.
            return false;
        }
    }

    void terminate(int code, String reason) {
        ImLog.info(TAG, "channel terminal with code: %d, message: %s", code, reason);

        // Pending connect and reconnect events are cleared first so nothing restarts the
        // connection during teardown.
        resetReconnect();
        // The engine is stopped only while it is running and not ready; otherwise the disconnect
        // event is pushed to the front of the queue directly.
        if (this.engine.isRunning() && !this.engine.isReady()) {
            this.engine.stop();
        } else {
            stateMachine.sendMessageAtFrontOfQueue(EVENT_ON_DISCONNECTED);
            ImLog.warn(TAG, "connection is already closed.");
        }
        stateMachine.removeMessages(EVENT_CONNECT);
        stateMachine.removeMessages(EVENT_DISCONNECT);
        this.sessionId = null;
        Analytics.getInstance().removeGlobalParam("session_id");
    }

    public synchronized void destroy() {
        // Listeners and pending futures are cleared before terminate runs, so the teardown
        // notifies none of them and pending publishes never get a result.
        this.callback = null;
        this.statusListener = null;
        this.pushInterceptor = null;
        this.errorListener = null;
        synchronized (lock) {
            this.pendingPublishes.clear();
        }
        this.terminate(1000, "force destroy channel");
        this.stateMachine.stop();
        ImLog.warn(TAG, "destroyed.");
    }

    final void reconnect() {
        scheduleReconnect(false);
    }

    final void reconnectNow() {
        scheduleReconnect(true);
    }

    private void scheduleReconnect(boolean now) {
        // A pending suspend blocks every reconnect, including immediate ones.
        if (suspending) {
            ImLog.warn(TAG, "Abort schedule reconnect, because it is pending to suspend.");
            return;
        }

        if (now) {
            // An immediate reconnect resets the counter and drops any pending delayed reconnect
            // before sending its own.
            this.resetReconnect();
            ImLog.warn(TAG, "immediately reconnect");
            stateMachine.sendMessage(EVENT_RECONNECT);
            return;
        }

        int limit = setting.getRetryCount();
        // A negative limit means no limit; past the limit the channel returns to the init state,
        // and the 401 error is only reported while the network is connected.
        if (limit >= 0 && reconnectCount > limit) {
            ImLog.warn(TAG, "reach max reconnect times, abort connect");
            resetReconnect();
            stateMachine.transitionTo(initState);
            if (NetworkUtils.isNetworkConnected(context)) {
                notifyError(401,
                    "Connector connect fail: " + engine.getChannelInfo(), null);
            }
            return;
        }

        // An already scheduled reconnect wins, so repeated failures do not stack up delays.
        if (stateMachine.hasMessages(EVENT_RECONNECT)) {
            return;
        }

        // Backoff: factor = base^(count-1), at least 1, delay = min(maxBackoff, minBackoff ×
        // factor); with 1000 ms minimum, base 2 and count 3 the delay is 4000 ms unless the
        // maximum is lower. The count itself is not changed here.
        float factor = 1.0f;
        if (reconnectCount > 0) {
            factor = (float) Math.pow(setting.getBackoffFactor(), reconnectCount - 1);
        }
        factor = Math.max(factor, 1);
        long duration = (long) (setting.getMinBackoff() * factor);
        duration = Math.min(setting.getMaxBackoff(), duration);
        ImLog.warn(TAG, "schedule reconnect(%d) after %d ms", reconnectCount, duration);

        stateMachine.sendMessageDelayed(EVENT_RECONNECT, duration);
    }

    final void resetReconnect() {
        stateMachine.removeMessages(EVENT_CONNECT);
        stateMachine.removeMessages(EVENT_RECONNECT);
        this.reconnectCount = 0;
    }

    final void sendHeartbeat() {
        // Without a session a heartbeat cannot be addressed, so it reports error 598 and sends
        // nothing.
        if (sessionId == null) {
            ImLog.warn(TAG, "connection heartbeat to %s fail, sessionId is null",
                engine.getChannelId());
            notifyError(598,
                String.format("connection heartbeat to %s fail, " +
                    "sessionId is null", engine.getChannelId()), null);
            return;
        }

        // Recorded before sending so isHeartbeatAlive can tell whether any packet arrived after
        // this heartbeat.
        this.lastHeartbeatTime = System.currentTimeMillis();
        ImLog.info(TAG, "connection heartbeat to %s", engine.getChannelId());
        ChannelPacket packet = this.createPacket(7,
            new ControlMessage(7, sessionId));
        // Heartbeats bypass the state machine and run the upstream pipeline on the calling thread
        // through sendPacket.
        this.sendPacket(packet);
    }

    void notifyOutgoing(ChannelPacket packet) {
        if (callback != null) {
            String type = null;
            byte[] content = null;
            // Only publish packets (type 3) carrying a PublishMessage contribute content and type;
            // all other packets are reported with nulls.
            if (packet.getType() == 3) {
                Object attachment = packet.getAttachment();
                if (attachment instanceof PublishMessage) {
                    PublishMessage message = (PublishMessage) attachment;
                    content = message.getContent();
                    type = message.getType();
                }
            }
            callback.onSend(packet.getTopic(), packet.getTraceId(), packet.getType(),
                type, content, null);
        }
    }

    private void notifyIncoming(ChannelPacket packet) {
        if (callback != null) {
            String type = null;
            byte[] content = null;
            String controlMessage = null;
            // Type 5 with a PushMessage yields its content and type; type 4 with an AckMessage
            // yields a formatted control text; other packets are reported with nulls.
            if (packet.getType() == 5) {
                Object attachment = packet.getAttachment();
                if (attachment instanceof PushMessage) {
                    PushMessage message = (PushMessage) attachment;
                    content = message.getContent();
                    type = message.getType();
                }
            } else if (packet.getType() == 4) {
                Object attachment = packet.getAttachment();
                if (attachment instanceof AckMessage) {
                    AckMessage ack = (AckMessage) attachment;
                    controlMessage = String.format(Locale.getDefault(),
                        "guid: %s\nts: %d\nseqNo: %d\ncode: %d",
                        ack.getGuid(), ack.getSendTime(), ack.getSeqNo(), ack.getStatusCode());
                }
            }

            callback.onReceive(packet.getTopic(), packet.getTraceId(), packet.getType(),
                type, content, controlMessage);
        }
    }

    /**
     * 连接回调
     */
    public interface ChannelCallback {

        /**
         * 连接发送消息回调
         */
        void onSend(String topic, String traceId, int type, String action, byte[] content,
            String ctrlMsg);

        /**
         * 连接接收消息回调
         */
        void onReceive(String topic, String traceId, int type, String action, byte[] content,
            String ctrlMsg);

        void onError(ChannelException exception);
    }

    // Network Listener
    @Override
    public void onMobileConnected(Context context) {
        onNetworkChanged("mobile");
    }

    @Override
    public void onWifiConnected(Context context) {
        onNetworkChanged("wifi");
    }

    @Override
    public void onDisconnected(Context context) {
        // no operation
    }

    private void onNetworkChanged(String title) {
        // Network changes are ignored while suspended or disconnecting, so regaining a network
        // does not undo an intended pause.
        if (status == ChannelStatus.SUSPEND || status == ChannelStatus.DISCONNECTING) {
            return;
        }

        ImLog.debug(TAG, "Network type changed: %s, try connect.", title);
        // A pending delayed reconnect is brought forward and its backoff count reset; otherwise a
        // plain connect event is sent.
        if (stateMachine.hasMessages(EVENT_RECONNECT)) {
            reconnectNow();
        } else {
            stateMachine.sendMessage(EVENT_CONNECT);
        }
    }

}
