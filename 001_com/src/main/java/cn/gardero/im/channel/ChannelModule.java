/*
 * Binds an in-process ChannelService and fronts it as the app's channel API for connecting,
 * sending, subscribing and status queries. Until the service binds, connect, send and subscribe
 * calls are queued as Runnables in pendingTasks. They are replayed once onChannelServiceBound has
 * initialized the service with the ChannelSetting built in onCreate. Internal status and error
 * observers fan events out to registered listeners and translate them into StateListener callbacks
 * and SDK errors. Incoming CMD pushes are parsed into CommandMessages and offered to listeners
 * until one intercepts. onCreate must run before onStart, which binds through the connection it
 * creates.
 */
package cn.gardero.im.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.gardero.im.channel.exception.ChannelException;
import cn.gardero.im.channel.network.NetworkUtils;
import cn.gardero.im.common.stat.BizLogBuilder;

import com.renlaro.app.libraries.channel.AckMessage;
import com.renlaro.app.libraries.channel.Analytics;
import com.renlaro.app.libraries.channel.AppStateUtils;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.BaseModule;
import com.renlaro.app.libraries.channel.ChannelChain;
import com.renlaro.app.libraries.channel.ChannelDriver;
import com.renlaro.app.libraries.channel.ImChannel.ChannelCallback;
import com.renlaro.app.libraries.channel.ChannelFactory;
import com.renlaro.app.libraries.channel.CommandFilter;
import com.renlaro.app.libraries.channel.CommandMessage;
import com.renlaro.app.libraries.channel.ConfigManager;
import com.renlaro.app.libraries.channel.ImChannelService;
import com.renlaro.app.libraries.channel.ImChannelService.StateListener;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.BizLogSink;
import com.renlaro.app.libraries.channel.MqttDriver;
import com.renlaro.app.libraries.channel.PushMessage;
import com.renlaro.app.libraries.channel.ResponseMessage;
import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.app.libraries.channel.MessageFuture;
import com.renlaro.app.libraries.channel.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class ChannelModule extends BaseModule implements ChannelController, ImChannel, ImChannelService {

    private static final String LOG_TAG = "ChannelModule";

    private static final String UPDATE_STORE_KEY = "updateStore";

    /**
     * Non-null only between a successful bind and an unbind or onStop. While it is null, calls
     * either queue work, only log, or report INIT.
     */
    private ChannelService service;

    /**
     * Created in onCreate and dropped in onDestroy; bindIfNeeded does nothing once it is null.
     */
    private ChannelServiceConnection connection;

    private ChannelSetting channelSetting;

    /**
     * Last callback given to addCallback(ChannelCallback), applied again to each newly bound
     * service; it may be null.
     */
    private ChannelCallback channelCallback;

    /**
     * Created per binding and registered for CMD pushes; null while no service is bound.
     */
    private PushDispatcher pushDispatcher;

    /**
     * Work deferred until the service binds. It is drained once per binding and cleared on unbind,
     * so queued calls that never see a binding are dropped.
     */
    private List<Runnable> pendingTasks = Collections.synchronizedList(new ArrayList<Runnable>(4));

    /**
     * Single slot: addCallback(StateListener) replaces any previous listener.
     */
    private StateListener stateListener;

    /**
     * Keyed by lower-cased data type. Each value is a copy-on-write list in registration order,
     * and it is removed from the map once it becomes empty.
     */
    private ConcurrentHashMap<String, List<CommandFilter>> commandListeners = new ConcurrentHashMap<>(8);

    /**
     * Copy-on-write, so adding or removing while a push is being dispatched is safe.
     */
    private Set<CommandFilter> globalPushListeners = new CopyOnWriteArraySet<>();

    /**
     * True between onStart and onStop; it gates bindIfNeeded and the rebind scheduled after an
     * unexpected unbind.
     */
    private boolean started = false;

    /**
     * Outside listeners fed by statusObserver and errorObserver before the module's own mapping
     * runs.
     */
    private Set<ChannelStatusListener> statusListeners = new HashSet<>();
    private Set<ChannelErrorListener> errorListeners = new HashSet<>();

    @Override
    public void onCreate(SdkContext sdkContext) {
        super.onCreate(sdkContext);
        ConfigManager config = sdkContext.getConfigStore();
        // Reconnect, login and resume automation are switched off in the setting. Timeouts, retry
        // counts and backoff come from the config store and fall back to the literal defaults, so
        // a missing maxReconnectDelay gives 48000 ms and a missing maxReconnectCount gives -1.
        channelSetting = ChannelSetting.builder()
            .setContext(sdkContext.getContext())
            .setDriver(new MqttDriver())
            .setChannelFactory(new ChannelFactory() {
                @Override
                public ChannelChain.Builder upstreamBuilder() {
                    return new ChannelChain.Builder();
                }

                @Override
                public ChannelChain.Builder downstreamBuilder() {
                    return new ChannelChain.Builder();
                }
            })
            .setConnectorSource(new RemoteConnector(sdkContext))
            .setAutoReconnect(false)
            .setAutoLogin(false)
            .setAutoResume(false)
            .setLoginTimeout(config.getLong("fetchConnectorTimeout", 30000L))
            .setRetryCount(config.getInt("maxReconnectCount", -1))
            .setMinBackoff(config.getLong("minReconnectDelay", 3000L))
            .setMaxBackoff(config.getLong("maxReconnectDelay", 48000L))
            .setBackoffFactor(config.getFloat("reconnectDelayFactorBase", 2.0f))
            .setMaxRetries(config.getInt("maxResendCount", 2))
            .setConnectTimeout(config.getLong("sendTimeout", 10000L))
            .setDebug(sdkContext.isDebugMode())
            .setAnalyticsSink(new BizLogSink())
            .build();
        connection = new ChannelServiceConnection();
    }

    @Override
    public void onStart() {
        super.onStart();
        bindChannelService();
        started = true;
    }

    /**
     * Tracks whether a bindService request is outstanding, so bindIfNeeded does not issue a second
     * one. The flag clears on connect, on disconnect, on a failed bind and in onStop.
     */
    private class ChannelServiceConnection implements ServiceConnection {

        boolean connecting = false;

        public boolean isConnecting() {
            return connecting;
        }

        public void setConnecting(boolean connecting) {
            this.connecting = connecting;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Cleared before the cast, so if the cast fails a later bindIfNeeded may try again.
            connecting = false;
            try {
                // The cast fails if the binder is not this module's ChannelBinder, for instance
                // one loaded by another ClassLoader. The failure is logged, service stays null and
                // pendingTasks are not run.
                ChannelService service = ((ChannelBinder)binder).getService();
                onChannelServiceBound(service);
            } catch (Exception e) {
                ImLog.warn(LOG_TAG, "Unexpected error onServiceConnected(), please check your ClassLoader.");
                ImLog.warn(LOG_TAG, e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connecting = false;
            onChannelServiceUnbound();
        }
    }

    /**
     * Requests a bind only when the module is started, unbound and not destroyed, and no bind is
     * already in flight. connect and sendWithTag call it after queueing, and the unbind path posts
     * it.
     */
    private void bindIfNeeded() {
        if (started && this.service == null
            && this.connection != null
            && !connection.isConnecting()) {
            bindChannelService();
        }
    }

    private void bindChannelService() {
        if (service == null) {
            ImLog.warn(LOG_TAG, "start to bind ChannelService");
            Context context = getSdkContext().getContext();
            Intent intent = new Intent(context, ChannelService.class);
            // Marked before bindService so that a repeated bindIfNeeded during the wait is
            // ignored. It is reset if bindService throws, which allows a later retry.
            connection.setConnecting(true);
            try {
                // BIND_AUTO_CREATE creates the service if it is not already running.
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                connection.setConnecting(false);
                ImLog.error(LOG_TAG, "fail to start ChannelService!");
                ImLog.warn(LOG_TAG, e);
            }
        } else {
            ImLog.warn(LOG_TAG, "already bind ChannelService!");
        }
    }

    private void onChannelServiceBound(ChannelService channelService) {
        ImLog.info(LOG_TAG, "onBind ChannelService");
        this.service = channelService;
        // The service is initialized and wired to the observers and the CMD dispatcher before the
        // queue is drained. This way queued connect, subscribe and send calls run against a
        // configured service.
        this.service.init(this.channelSetting);
        this.service.setChannelListener(this.channelCallback);

        // setup internal observer
        this.service.setStatusListener(statusObserver);
        this.service.setErrorListener(errorObserver);
        this.pushDispatcher = new PushDispatcher();
        this.service.addListener("CMD", this.pushDispatcher);

        // Each queued Runnable re-enters its public method, which now finds service set and acts
        // directly instead of queueing again.
        List<Runnable> tasks = this.pendingTasks;
        Iterator<Runnable> it = tasks.iterator();
        while (it.hasNext()) {
            Runnable r = it.next();
            r.run();
        }
        tasks.clear();
    }

    /**
     * Handles a lost connection. It detaches the module's listeners, reports a disconnect if the
     * channel was WORKING, forgets the service and discards queued tasks. If the module is still
     * started, it then posts a rebind.
     */
    private void onChannelServiceUnbound() {
        if (this.service != null) {
            this.service.setChannelListener(null);
            this.service.setStatusListener(null);
            this.service.setErrorListener(null);
            // Reports onDisconnected when the lost service was WORKING.
            if (this.stateListener != null && this.service.getStatus() == ChannelStatus.WORKING) {
                this.stateListener.onDisconnected();
            }
            this.service = null;
        }
        this.pushDispatcher = null;
        this.pendingTasks.clear();

        if (started) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    bindIfNeeded();
                }
            });
        }
    }

    /**
     * With a bound service, an inactive channel is opened and an active one is resumed. Without
     * one, the call is queued to rerun after binding and a bind is requested, so each call made
     * before binding queues another connect.
     */
    @Override
    public void connect() {
        if (this.service != null) {
            ImLog.warn(LOG_TAG, "resume ChannelService.");
            if (!this.service.isActive()) {
                this.service.openChannel();
            } else {
                this.service.resumeChannel();
                ImLog.warn(LOG_TAG, "ChannelService is already opened, abort resume().");
            }
        } else {
            // service is missing, save and wait for service bound then execute.
            this.pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
            bindIfNeeded();
        }
    }

    /**
     * Suspends an active channel. When the channel is inactive or the service is unbound it only
     * logs, and unlike connect nothing is queued.
     */
    @Override
    public void disconnect() {
        if (this.service != null) {
            if (this.service.isActive()) {
                this.service.suspendChannel();
            } else {
                ImLog.warn(LOG_TAG, "ChannelService is already closed, abort pause().");
            }
        } else {
            ImLog.warn(LOG_TAG, "ChannelService missing, abort pause() and wait for service openChannel.");
        }
    }

    /**
     * Closes the channel and opens it again, in that order on the channel's state machine; before
     * the service binds this is the same as connect().
     */
    @Override
    public void reconnect() {
        if (this.service != null) {
            this.service.closeChannel();
            this.service.openChannel();
        } else {
            connect();
        }
    }

    /**
     * Same checks as disconnect, but passes true to suspendChannel.
     */
    @Override
    public void disconnectImmediately() {
        if (this.service != null) {
            if (this.service.isActive()) {
                this.service.suspendChannel(true);
            } else {
                ImLog.warn(LOG_TAG, "ChannelService is already closed, abort pauseImmediately().");
            }
        } else {
            ImLog.warn(LOG_TAG, "ChannelService missing, abort pauseImmediately() and wait for service openChannel.");
        }
    }

    @Override
    public void addCallback(StateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared first so nothing binds again after this point, because bindIfNeeded checks
        // started.
        started = false;
        // Unbinds when a service is bound or a bind is still pending, reporting onDisconnected
        // first if the channel was WORKING.
        if (this.connection != null && (this.service != null || this.connection.isConnecting())) {
            if (this.stateListener != null && this.service != null && this.service.getStatus() == ChannelStatus.WORKING) {
                this.stateListener.onDisconnected();
            }
            Context context = getSdkContext().getContext();
            context.unbindService(this.connection);
            this.connection.setConnecting(false);
        } else {
            ImLog.warn(LOG_TAG, "ChannelService missing, abort closeChannel() and wait for service openChannel.");
        }
        // Cleared even when no unbind happened, so later calls queue work instead of reaching the
        // old service.
        this.service = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this bindIfNeeded never binds again. Type listeners are dropped, while global,
        // status and error listeners remain registered.
        this.channelSetting = null;
        this.connection = null;
        this.commandListeners.clear();
    }

    @Override
    public boolean isConnected() {
        // Reflects whether the channel is working.
        return getStatus() == ChannelStatus.WORKING;
    }

    /**
     * Counts WORKING as connecting too, so isConnected implies isConnecting. Before binding the
     * status is INIT, so both are false.
     */
    @Override
    public boolean isConnecting() {
        ChannelStatus status = getStatus();
        return status == ChannelStatus.WORKING
            || status == ChannelStatus.LOGINING
            || status == ChannelStatus.DISPATCHING
            || status == ChannelStatus.CONNECTING;
    }

    @Override
    public ChannelStatus getStatus() {
        return service != null ? service.getStatus() : ChannelStatus.INIT;
    }

    /**
     * Fans status changes out to registered listeners, then maps transitions onto stateListener.
     * Leaving WORKING, or LOGOUTING to DISCONNECTING, calls onDisconnected; entering WORKING calls
     * onConnected.
     */
    private ChannelStatusListener statusObserver = new ChannelStatusListener() {
        @Override
        public void onStatusChanged(ChannelStatus oldStatus, ChannelStatus newStatus, String message) {
            // Outside listeners are notified first, in no fixed order, then stateListener.
            for (Iterator<ChannelStatusListener> iterator = statusListeners.iterator(); iterator.hasNext();) {
                ChannelStatusListener statusListener = iterator.next();
                statusListener.onStatusChanged(oldStatus, newStatus, message);
            }

            if (stateListener != null) {
                // For example, WORKING to DISPATCHING reports onDisconnected, and a later
                // DISPATCHING to WORKING reports onConnected.
                if (oldStatus == ChannelStatus.WORKING && newStatus == ChannelStatus.DISPATCHING
                    || oldStatus == ChannelStatus.WORKING && newStatus == ChannelStatus.DISCONNECTING
                    || oldStatus == ChannelStatus.LOGOUTING && newStatus == ChannelStatus.DISCONNECTING) {
                    stateListener.onDisconnected();
                } else if (newStatus == ChannelStatus.WORKING) {
                    stateListener.onConnected();
                }
            }
        }
    };

    /**
     * Forwards each channel error to the registered error listeners, then maps codes to SDK
     * errors. 400 becomes 400001 and 401 becomes 400002. 598 only records a tick_fail analytics
     * event with foreground state, network type and connectivity. Every other code becomes 400003.
     */
    private ChannelErrorListener errorObserver = new ChannelErrorListener() {
        @Override
        public void onError(int errorCode, String message, @Nullable ChannelException e) {
            for (Iterator<ChannelErrorListener> iterator = errorListeners.iterator(); iterator.hasNext();) {
                ChannelErrorListener errorListener = iterator.next();
                errorListener.onError(errorCode, message, e);
            }

            SdkContext sdkContext = getSdkContext();
            if (errorCode == 400) {
                sdkContext.emitError(400001, message);
            } else if (errorCode == 401) {
                sdkContext.emitError(400002, message);
            } else if (errorCode == 598) {
                Analytics.getInstance().newBuilder()
                    .setEventName("tick_fail")
                    .put("k1", AppStateUtils.isAppForeground() ? "1" : "0")
                    .put("network", NetworkUtils.getConnectionType(getSdkContext().getContext()))
                    .put("k4", NetworkUtils.isNetworkConnected(getSdkContext().getContext()))
                    .put("ac_message", message)
                    .send();
            } else {
                sdkContext.emitError(400003, message);
            }
        }
    };

    /**
     * Null is ignored, and a listener added twice is stored once, so a single removeHandler
     * detaches it.
     */
    @Override
    public void addHandler(ChannelStatusListener listener) {
        if (listener != null) {
            statusListeners.add(listener);
        }
    }

    @Override
    public void removeHandler(ChannelStatusListener listener) {
        if (listener != null) {
            statusListeners.remove(listener);
        }
    }

    /**
     * Registers an error listener that errorObserver notifies; null is ignored, as is a duplicate.
     */
    @Override
    public void addNetworkListener(ChannelErrorListener listener) {
        if (listener != null) {
            errorListeners.add(listener);
        }
    }

    @Override
    public void removeNetworkListener(ChannelErrorListener listener) {
        if (listener != null) {
            errorListeners.remove(listener);
        }
    }

    /**
     * Kept in channelCallback so the callback is applied again when a service binds later.
     */
    @Override
    public void addCallback(ChannelCallback callback) {
        this.channelCallback = callback;
        if (this.service != null) {
            this.service.setChannelListener(callback);
        }
    }

    /**
     * Attaches a raw push interceptor for a service message type. Before binding the call is
     * queued but no bind is requested, so it waits for connect, a send or onStart to bind.
     */
    @Override
    public void subscribe(final String type, final PushInterceptor interceptor) {
        if (this.service != null) {
            this.service.addListener(type, interceptor);
        } else {
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    subscribe(type, interceptor);
                }
            });
        }
    }

    /**
     * Queued like subscribe, so an unsubscribe issued after its subscribe before binding undoes it
     * in order once bound.
     */
    @Override
    public void unsubscribe(final String type, final PushInterceptor interceptor) {
        if (this.service != null) {
            this.service.removeListener(type, interceptor);
        } else {
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    unsubscribe(type, interceptor);
                }
            });
        }
    }

    /**
     * Registers one command listener under several data types, lower-casing each and skipping null
     * entries. A null array adds nothing, but a null listener throws. For example, {"Sync", null,
     * "SYNC"} stores the listener once, under "sync".
     */
    @Override
    public void addListeners(String[] typeArr, CommandFilter listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Param 'listener' should not be null!");
        }

        if (typeArr != null) {
            for (String type : typeArr) {
                if (type != null) {
                    addListenerForType(normalizeType(type), listener);
                }
            }
        }
    }

    /**
     * Mirror of addListeners: types are lower-cased, null entries are skipped, and types whose
     * list empties are removed from the map.
     */
    @Override
    public void removeListeners(String[] typeArr, CommandFilter listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Param 'listener' should not be null!");
        }

        if (typeArr != null) {
            for (String type : typeArr) {
                if (type != null) {
                    removeListenerForType(normalizeType(type), listener);
                }
            }
        }
    }

    /**
     * Lower-cases with the default locale; a null type maps to the key "unspecified".
     */
    private static String normalizeType(String type) {
        return type != null ? type.toLowerCase() : "unspecified";
    }

    /**
     * A check-then-put on ConcurrentHashMap, so concurrent adds for a new type can lose a
     * listener.
     */
    private void addListenerForType(String type, CommandFilter listener) {
        List<CommandFilter> typeListeners = commandListeners.get(type);
        if (typeListeners == null) {
            typeListeners = new CopyOnWriteArrayList<>();
            commandListeners.put(type, typeListeners);
        }
        if (!typeListeners.contains(listener)) {
            typeListeners.add(listener);
        }
    }

    /**
     * A null listener clears every listener for the type. Either way, an emptied list is removed
     * so that dispatch finds no entry.
     */
    private void removeListenerForType(String type, CommandFilter listener) {
        List<CommandFilter> typeListeners = commandListeners.get(type);
        if (typeListeners == null) {
            return;
        }
        if (listener != null) {
            typeListeners.remove(listener);
        } else {
            // remove all
            typeListeners.clear();
        }
        if (typeListeners.size() == 0) {
            commandListeners.remove(type);
        }
    }

    /**
     * Global listeners are offered every command that no type listener intercepted; the set
     * ignores duplicates.
     */
    @Override
    public void addListener(CommandFilter listener) {
        if (listener != null) {
            this.globalPushListeners.add(listener);
        }
    }

    @Override
    public void removeListener(CommandFilter listener) {
        if (listener != null) {
            this.globalPushListeners.remove(listener);
        }
    }

    /**
     * Wraps dataType and data in a JSON object, encodes it with the platform default charset and
     * sends it as a CMD message. For example, ("Sync", "x") sends an object with dataType "Sync"
     * and data "x", which a receiving PushDispatcher routes under "sync".
     */
    @Override
    public void sendCommand(String dataType, String data, final DataResultCallback<Void> callback) {
        String json;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("dataType", dataType);
            jsonObj.put("data", data);
            json = jsonObj.toString();
        } catch (Exception e) {
            ImLog.warn(LOG_TAG, e);
            return;
        }
        final byte[] content = json.getBytes();
        MessageFuture tracePkt = send("CMD", content);
        tracePkt.setOneShotListener(new MessageFuture.Callback2() {

            @Override
            public void onResponse(MessageFuture request, ResponseMessage response) {
                if (callback != null) {
                    if (response.getStatusCode() == 200) {
                        callback.onSuccess(null);
                    } else {
                        callback.onFailure(String.valueOf(response.getStatusCode()), response.getStatusMessage());
                    }
                }
            }

            @Override
            public void onAck(MessageFuture request, AckMessage ack) {
                if (ack != null && ack.getStatusCode() != 200 && callback != null) {
                    callback.onFailure(String.valueOf(ack.getStatusCode()), "ack error");
                }
            }

            @Override
            public void onError(MessageFuture request, ChannelException error) {
                if (callback != null) {
                    String message = error != null ? error.getMessage() : "unknown error";
                    callback.onFailure(String.valueOf(-1), message);
                }
            }
        });
    }

    @Override
    public MessageFuture send(String type, byte[] content) {
        return sendWithTag(type, content, null);
    }

    /**
     * When bound, this delegates and returns the service's future. When unbound, it returns a
     * fresh future at once, queues a resend and requests a bind. Once the queued send runs after
     * binding, the real future is passed to copyFrom on the one the caller already holds.
     */
    @Override
    public MessageFuture sendWithTag(final String type, final byte[] content, final String retryTag) {
        if (this.service != null) {
            return service.sendMessage(type, content, retryTag);
        } else {
            final MessageFuture future = new MessageFuture();
            this.pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    MessageFuture request = sendWithTag(type, content, retryTag);
                    future.copyFrom(request);
                }
            });
            bindIfNeeded();
            return future;
        }
    }

    /**
     * Null until a service is bound.
     */
    @Override
    public ChannelConnector getChannelInfo() {
        return this.service != null ? this.service.getConnector() : null;
    }

    @Override
    public ChannelDriver getChannelDriver() {
        // The MqttDriver set in onCreate.
        return this.channelSetting.getDriver();
    }

    @Override
    public void dispatchCommand(CommandMessage message) {
        // Before the service binds pushDispatcher is still null, so a fresh dispatcher serves the
        // module's listeners.
        PushDispatcher dispatcher = this.pushDispatcher;
        if (dispatcher == null) {
            dispatcher = new PushDispatcher();
        }
        dispatcher.dispatchToListeners(message);
    }


    /**
     * Parses CMD pushes into CommandMessages and offers them to command listeners, stopping at the
     * first one that returns true.
     */
    class PushDispatcher implements PushInterceptor {

        @Override
        public boolean onPush(PushMessage message) {
            // An unparseable push is reported as not intercepted.
            CommandMessage cmd = parsePushMessage(message);
            if (cmd == null) {
                return false;
            }

            return dispatchToListeners(cmd);
        }

        /**
         * Type listeners for the lower-cased data type run first, in registration order, followed
         * by global listeners. The first true return ends dispatch and returns true. A
         * receive_command stat is committed after every listener fires, so a message offered to
         * three listeners logs three events.
         */
        private boolean dispatchToListeners(CommandMessage message) {
            // dispatch to Command listeners
            String type = normalizeType(message.getDataType());
            List<CommandFilter> typeListeners = commandListeners.get(type);
            boolean intercept;
            if (typeListeners != null && typeListeners.size() > 0) {
                for (CommandFilter listener : typeListeners) {
                    intercept = fireToListener(listener, message);
                    BizLogBuilder.forStat("receive_command")
                        .put("trace_id", message.getTraceId())
                        .put("guid", message.getGuid())
                        .put("data_type", message.getDataType())
                        .put("k3", message.isAck())
                        .commit();
                    if (intercept) {
                        ImLog.info(LOG_TAG, "listener [%s] intercept push message: %s", listener, message);
                        return true;
                    }
                }
            }

            // dispatch to global listeners
            if (!globalPushListeners.isEmpty()) {
                for (CommandFilter listener : globalPushListeners) {
                    intercept = fireToListener(listener, message);
                    BizLogBuilder.forStat("receive_command")
                        .put("trace_id", message.getTraceId())
                        .put("guid", message.getGuid())
                        .put("data_type", message.getDataType())
                        .put("k3", message.isAck())
                        .commit();
                    if (intercept) {
                        ImLog.info(LOG_TAG, "listener [%s] intercept global push message: %s", listener, message);
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Expects a JSON object in which dataType is required and data is optional, null when
         * absent. Missing content, invalid JSON or a missing dataType all log a warning and return
         * null.
         */
        private CommandMessage parsePushMessage(PushMessage message) {
            String rawJSON = null;
            String dataType;
            String data;
            try {
                rawJSON = decodeRawData(message);
                JSONObject json = new JSONObject(rawJSON);
                dataType = json.getString("dataType");
                data = json.has("data") ? json.optString("data") : null;
            } catch (Exception e) {
                ImLog.warn(LOG_TAG, "Fail to parse PushMessage, rawJSON: %s", rawJSON);
                ImLog.warn(LOG_TAG, e);
                return null;
            }
            return new CommandMessage(message.getTraceId(), message.getGuid(), dataType, data);
        }

        /**
         * A listener that throws is logged and treated as not intercepting, so dispatch moves on
         * to the next one.
         */
        private boolean fireToListener(CommandFilter listener, CommandMessage message) {
            boolean intercept = false;
            try {
                ImLog.verbose(LOG_TAG, "fire %s to: %s", message, listener);
                intercept = listener.accept(message);
            } catch (Exception e) {
                ImLog.warn(LOG_TAG, "exception on fire push message to: %s", listener);
                ImLog.warn(LOG_TAG, e);
            }

            if (intercept) {
                ImLog.info(LOG_TAG, "listener [%s] intercept push message: %s", listener, message);
                return true;
            }
            return false;
        }

        /**
         * Bytes are decoded with the platform default charset. Null content yields null, which
         * parsePushMessage then rejects.
         */
        private String decodeRawData(PushMessage message) {
            if (message.getContent() != null) {
                try {
                    return new String(message.getContent());
                } catch (Exception e) {
                    ImLog.warn(LOG_TAG, "Error on decode data from bytes to string.");
                    ImLog.warn(LOG_TAG, e);
                }
            }
            return null;
        }
    }
}
