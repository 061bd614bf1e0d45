/*
 * Chooses a server address before each connection attempt. A connect or reconnect request first
 * fails pending publishes that have waited past the total time limit, bumps the reconnect counter
 * and queues a fetch. The fetch asks the configured connector source for a list, guarded by a
 * timeout message, and the listener feeds a successful result back to this state as a message.
 * From the fetched list it picks the first connector not yet tried, starting over once all have
 * been used, then moves to connecting. Fetch errors and timeouts fall back to a random known
 * connector, or to another reconnect when fewer than two are known.
 */
package com.renlaro.app.libraries.channel;

import static com.renlaro.app.libraries.channel.ImChannel.EVENT_CONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_DISCONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_FETCH_CONNECTOR;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_FETCH_CONNECTOR_TIMEOUT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_ON_FETCH_CONNECTORS;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_RECONNECT;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_SEND;
import static com.renlaro.app.libraries.channel.ImChannel.EVENT_SUSPEND;
import static com.renlaro.app.libraries.channel.ImChannel.TAG;

import cn.gardero.im.channel.ChannelConnector;
import cn.gardero.im.channel.ChannelStatus;
import cn.gardero.im.channel.exception.ChannelException;
import cn.gardero.im.channel.network.NetworkUtils;
import com.renlaro.app.libraries.channel.ImChannel.ChannelState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

class DispatchingState extends ChannelState {

    final ImChannel channel;

    /**
     * True from the start of a fetch until its result, a fallback, or leaving this state. While it
     * is set, further fetch requests are ignored and sends are left unhandled.
     */
    private boolean fetching = false;

    /**
     * Start time of the current fetch, used for the cost_time of dispatch_success. A value of 0
     * means no fetch has been timed.
     */
    private long fetchStartTime = 0;

    /**
     * Connectors already tried in the current rotation. It lives on this state object and is not
     * cleared on exit, so successive fetches each pick an untried connector. It is cleared only
     * once every fetched connector has been used.
     */
    private Set<ChannelConnector> selectedConnectors = Collections
        .synchronizedSet(new HashSet<ChannelConnector>());

    DispatchingState(ImChannel channel, ChannelStatus channelStatus) {
        channel.super(channelStatus);
        this.channel = channel;
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // When the engine does not report ready, the channel is terminated first, so the fetch and
        // connect that follow begin from a stopped engine.
        if (!channel.engine.isReady()) {
            channel.terminate(0, "force disconnect");
        }
    }

    @Override
    protected boolean processMessage(int what, Object attachment) {
        switch (what) {
            case EVENT_CONNECT:
            case EVENT_RECONNECT:
                // A reconnect request sets forceRefresh for the coming fetch. A plain connect
                // leaves the flag as it is.
                prepareDispatch(what == EVENT_RECONNECT);
                return true;
            case EVENT_FETCH_CONNECTOR:
                if (!fetching) {
                    fetchConnectors();
                } else {
                    ImLog.info(TAG, "already fetching connector, just wait.");
                }
                return true;
            case EVENT_ON_FETCH_CONNECTORS:
                onConnectorsFetched((List<ChannelConnector>) attachment);
                return true;
            case EVENT_FETCH_CONNECTOR_TIMEOUT:
                onFetchTimeout();
                return true;
            case EVENT_DISCONNECT:
                // Discards a fetched result still in the queue so it cannot move the channel to
                // connecting after the disconnect.
                channel.stateMachine.removeMessages(EVENT_ON_FETCH_CONNECTORS);
                channel.stateMachine.transitionTo(channel.initState);
                return true;
            case EVENT_SEND:
                // While a fetch is running, the send is reported unhandled by returning false.
                // Otherwise it triggers an immediate reconnect.
                if (fetching) {
                    return false;
                }
                ImLog.info(TAG, "Auto connect, new message to send.");
                channel.reconnectNow();
                return true;
            case EVENT_SUSPEND:
                channel.stateMachine.transitionTo(channel.suspendState);
                return true;
        }
        return super.processMessage(what, attachment);
    }

    private void prepareDispatch(boolean forceRefresh) {
        // Removes duplicate connect and reconnect requests already queued, so a burst of requests
        // leads to a single dispatch.
        channel.stateMachine.removeMessages(EVENT_CONNECT);
        channel.stateMachine.removeMessages(EVENT_RECONNECT);

        boolean fg = AppStateUtils.isAppForeground();
        Analytics.getInstance().putGlobalParam("k4", fg ? "1" : "0");

        long current = System.currentTimeMillis();
        // On every dispatch, publishes that have waited longer than the maximum total connect
        // time, measured from their sequence time, are failed before a new attempt starts.
        timeoutPendingPublishes(current);
        if (!fetching) {
            if (forceRefresh) {
                channel.forceRefresh = true;
            }
            // reconnectCount grows by one per attempt and is reported in the dispatch, connect,
            // login and connect_success events. DisconnectingState sets it back to 0.
            channel.reconnectCount++;
            channel.stateMachine.sendMessage(EVENT_FETCH_CONNECTOR);
        } else {
            ImLog.info(TAG, "already fetching connector, just wait.");
        }
    }

    private void fetchConnectors() {
        // With no network there is nothing to fetch from. fetching stays false and a reconnect is
        // requested instead.
        if (!NetworkUtils.isNetworkConnected(channel.context)) {
            ImLog.info(TAG, "No available network, reconnect and wait.");
            channel.reconnect();
            return;
        }

        fetching = true;
        ImLog.debug(TAG, "fetch connectors start, forceRefresh: %b ...", channel.forceRefresh);
        // The timeout uses the login timeout. If no result arrives first, onFetchTimeout falls
        // back to a known connector. It is removed on success and when this state is exited.
        channel.stateMachine
            .sendMessageDelayed(EVENT_FETCH_CONNECTOR_TIMEOUT, channel.setting.getLoginTimeout());
        final ConnectionStatus dispatcher = channel.setting.getConnectorSource();
        if (dispatcher != null) {
            fetchStartTime = System.currentTimeMillis();
            final ImChannel channel = DispatchingState.this.channel;
            // connectStartTime is stamped only when it is not yet set. The connect_success cost
            // therefore covers every retry since the first fetch of the chain, until InitState,
            // DisconnectingState or WorkingState resets it.
            if (channel.connectStartTime <= 0) {
                channel.connectStartTime = System.currentTimeMillis();
            }
            Analytics.getInstance().newBuilder()
                .setEventName("dispatch")
                .put("count", channel.reconnectCount)
                .send();

            // The success callback does not touch state directly. It posts the list as
            // EVENT_ON_FETCH_CONNECTORS so it is handled in the state machine's message order. The
            // error callback calls pickFallbackConnector directly.
            dispatcher.fetchConnectors(channel.forceRefresh,
                new ConnectionStatus.Listener() {
                    @Override
                    public void onChannelsUpdated(List<ChannelConnector> connectors) {
                        channel.stateMachine.sendMessage(EVENT_ON_FETCH_CONNECTORS, connectors);
                    }

                    @Override
                    public void onError(int code, String message) {
                        ImLog.warn(TAG, "fetch connectors fail: [%d] %s", code, message);
                        Analytics.getInstance().newBuilder()
                            .setEventName("dispatch_fail")
                            .put("count", channel.reconnectCount)
                            .put("code", code)
                            .put("message", message)
                            .send();
                        pickFallbackConnector();
                    }
                });
        } else {
            // With no connector source configured, the channel goes straight to connecting, where
            // ConnectingState asks the channel to select a connector.
            if (channel.connectStartTime <= 0) {
                channel.connectStartTime = System.currentTimeMillis();
            }
            channel.stateMachine.transitionTo(channel.connectingState);
        }
    }

    private void onConnectorsFetched(List<ChannelConnector> connectors) {
        fetching = false;
        ImLog.debug(TAG, "fetch connectors: %d", connectors.size());

        // An empty list, or a null first entry, counts as no result: the current connector is
        // cleared and a reconnect is requested.
        if (connectors.size() <= 0 || connectors.get(0) == null) {
            ImLog.warn(TAG, "No connectors found on fetch connector success?");
            channel.currentConnector = null;
            channel.reconnect();
            return;
        }

        boolean didSelect = false;
        channel.connectors = connectors;
        // Round-robin over the fetched list. For example, with list [A, B] and selected set {A}, B
        // is chosen and added. On the next fetch with {A, B}, nothing is untried, so the set is
        // cleared and A is used without being added, which means A is picked again after that.
        for (ChannelConnector connector : connectors) {
            if (!selectedConnectors.contains(connector)) {
                ImLog.debug(TAG, "select connector = " + connector);
                channel.currentConnector = connector;
                selectedConnectors.add(connector);
                didSelect = true;
                break;
            }
        }

        if (!didSelect) {
            selectedConnectors.clear();
            channel.currentConnector = connectors.get(0);
            ImLog.debug(TAG, "select connector0 = " + channel.currentConnector);
        }

        // cost_time stays 0 when no fetch start was recorded.
        long costTime = 0;
        if (fetchStartTime > 0) {
            costTime = System.currentTimeMillis() - fetchStartTime;
        }
        Analytics.getInstance().newBuilder()
            .setEventName("dispatch_success")
            .put("count", channel.reconnectCount)
            .put("cost_time", costTime)
            .send();

        // The timeout is cancelled before moving on so it cannot trigger a fallback; onExit
        // removes it as well.
        channel.stateMachine.removeMessages(EVENT_FETCH_CONNECTOR_TIMEOUT);
        channel.stateMachine.transitionTo(channel.connectingState);
    }

    /**
     * 挑选备用的连接地址，没有可用的备用地址时安排重连
     */
    final void pickFallbackConnector() {
        // The failure is reported against connectTime, which is 0 unless ConnectingState has run
        // since the last disconnect.
        channel.metrics.reportFail(channel.context, channel.connectTime);

        fetching = false;
        // Falls back to a random entry of the last fetched list only when it holds at least two
        // connectors. With zero or one, the current connector is cleared and a reconnect is
        // requested instead.
        if (channel.connectors != null && channel.connectors.size() > 1) {
            Random random = new Random();
            int index = random.nextInt(channel.connectors.size());
            channel.currentConnector = channel.connectors.get(index);
            channel.stateMachine.transitionTo(channel.connectingState);
        } else {
            channel.currentConnector = null;
            channel.reconnect();
        }
    }

    private void onFetchTimeout() {
        ImLog.debug(TAG, "fetch connectors timeout");
        Analytics.getInstance().newBuilder()
            .setEventName("dispatch_fail")
            .put("count", channel.reconnectCount)
            .put("code", 408)
            .send();

        pickFallbackConnector();
    }

    /**
     * Fails publishes older than the max total connect time. For example, with a limit of 60000 ms
     * and now at 100000, a future stamped 30000 (age 70000) gets error 501, has its result
     * dispatched and is removed, while one stamped 50000 (age 50000) stays.
     */
    private void timeoutPendingPublishes(long now) {
        Collection<MessageFuture> pendingFutures;
        synchronized (channel.lock) {
            // The pending map is copied under the lock, so results are dispatched without holding
            // it.
            pendingFutures = new ArrayList<>(channel.pendingPublishes.values());
        }

        List<MessageFuture> timedOutFutures = null;
        long totalTimeout = channel.setting.getMaxTotalConnectTime();
        for (MessageFuture future : pendingFutures) {
            if (now - future.getSequence() > totalTimeout) {
                ImLog
                    .warn(TAG, "total send timeout, traceId: %s", future.getTraceId());
                Analytics.getInstance().newBuilder()
                    .setEventName("publish_fail")
                    .put("trace_id", future.getTraceId())
                    .put("code", 501)
                    .putException(channel.lastException)
                    .send();
                future.setAttempt(5);
                future.setError(new ChannelException(501,
                    "publish message total send timeout"));
                channel.dispatchPublishResult(future);

                if (timedOutFutures == null) {
                    timedOutFutures = new ArrayList<>(1);
                }
                timedOutFutures.add(future);
            }
        }

        // Removal happens in a second pass, taking the lock for each entry.
        if (timedOutFutures != null && !timedOutFutures.isEmpty()) {
            for (MessageFuture future : timedOutFutures) {
                synchronized (channel.lock) {
                    channel.pendingPublishes.remove(future.getTraceId());
                }
            }
        }
    }

    @Override
    protected void onExit() {
        super.onExit();
        // Resetting fetching lets the next dispatch start a new fetch even if this one never
        // reported back. The timeout is cancelled so it cannot fire in another state.
        fetching = false;
        channel.stateMachine.removeMessages(EVENT_FETCH_CONNECTOR_TIMEOUT);
    }
}
