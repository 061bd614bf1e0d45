/*
 * Runs the IM channel inside a bound Android service and forwards push messages to listeners
 * registered per message type. init must run first: it builds the channel from a ChannelSetting,
 * installs this service as the channel's push interceptor and creates a network monitor, which
 * openChannel then starts and subscribes the channel to. Each push that reaches onPush is posted
 * to the main thread, where PushDispatcher offers it to that type's listeners in registration
 * order until one returns true. onDestroy clears the listeners and stops and destroys the channel.
 */
package cn.gardero.im.channel;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.gardero.im.channel.network.ConnectivityMonitor;

import com.renlaro.app.libraries.channel.Analytics;
import com.renlaro.app.libraries.channel.ImChannel;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.MessageFuture;
import com.renlaro.app.libraries.channel.PublishMessage;
import com.renlaro.app.libraries.channel.PushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelService extends Service implements PushInterceptor {

    public static final String TAG = "ChannelService";

    /**
     * Created on the first bind and then reused, so every client that binds gets the same binder.
     */
    private IBinder binder;

    private ChannelSetting setting;

    private ImChannel channel;

    private ConnectivityMonitor network;

    /**
     * Bound to the main looper, so every push dispatch and every listener call runs on the main
     * thread, whichever thread the channel calls onPush from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new ChannelBinder(this);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ImLog.warn(TAG, "service onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImLog.warn(TAG, "service onDestroy");
        // Clearing first means pushes still queued on the handler find no listener when they run.
        listeners.clear();
        // The monitor is stopped only when a channel exists. The channel is stopped before it is
        // destroyed, and the field is nulled so that later calls see the uninitialised state.
        if (channel != null) {
            if (network != null) {
                network.removeListener(channel);
                network.stop();
            }
            channel.stop();
            channel.destroy();
            channel = null;
        }
    }

    /**
     * Must run before openChannel and closeChannel, which throw while the channel is null.
     * Calling it again replaces the channel and monitor without closing the old ones.
     */
    public void init(ChannelSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException("Param 'setting' should not be empty!");
        }
        this.setting = setting;
        ImLog.info(TAG, "service init with %s", setting);

        Analytics.getInstance().setSink(setting.getAnalyticsSink());

        channel = new ImChannel(setting);
        channel.init();
        // Registering this service as interceptor routes every push from the channel into onPush;
        // the monitor created next is not started until openChannel.
        channel.setPushInterceptor(this);

        // 监听网络信息
        network = new ConnectivityMonitor(setting.getContext());
    }

    public ImChannel getChannel() {
        return channel;
    }

    public ChannelSetting getSetting() {
        return setting;
    }

    public ChannelStatus getStatus() {
        // Before init, or after onDestroy, the status reads INIT.
        return channel != null ? channel.getStatus() : ChannelStatus.INIT;
    }

    /**
     * @param statusListener 状态监听器
     */
    public void setStatusListener(ChannelStatusListener statusListener) {
        // Like the setters below, this is silently ignored before init, so registrations made too
        // early are lost.
        if (channel != null) {
            channel.setStatusListener(statusListener);
        }
    }

    /**
     * 设置Channel的Callback
     *
     * @param callback 状态监听器
     */
    public void setChannelListener(ImChannel.ChannelCallback callback) {
        if (channel != null) {
            channel.setCallback(callback);
        }
    }

    /**
     * 设置监听器，监听Channel的异常信息
     *
     * @param errorListener 错误异常监听器
     */
    public void setErrorListener(ChannelErrorListener errorListener) {
        if (channel != null) {
            channel.setErrorListener(errorListener);
        }
    }

    /**
     * Only these four states count as active; INIT, LOGOUTING, DISCONNECTING, SUSPEND and a
     * missing channel all give false.
     */
    public boolean isActive() {
        if (channel != null) {
            ChannelStatus status = channel.getStatus();
            return status == ChannelStatus.DISPATCHING || status == ChannelStatus.LOGINING
                    || status == ChannelStatus.CONNECTING || status == ChannelStatus.WORKING;
        }
        return false;
    }

    /**
     * 开启连接
     */
    public void openChannel() {
        if (channel == null) {
            throw new RuntimeException("should call init() before openChannel() in ChannelService");
        }

        ImLog.info(TAG, "service openChannel");

        // The channel starts before the monitor, and it is subscribed to connectivity changes only
        // after the monitor has started.
        channel.start();

        network.start();
        network.addListener(channel);
    }

    public void suspendChannel() {
        // The no-argument form never asks for an immediate disconnect.
        suspendChannel(false);
    }

    /**
     * 挂起长连接
     *
     * @param immediately 是否立即断开连接
     */
    public void suspendChannel(boolean immediately) {
        if (channel != null) {
            ImLog.info(TAG, "service suspendChannel, immediately: %b", immediately);
            channel.suspend(immediately);
        }
    }

    /**
     * 恢复长连接
     */
    public void resumeChannel() {
        // Like suspendChannel, this does nothing before init.
        if (channel != null) {
            channel.cancelSuspend();
        }
    }

    /**
     * 关闭连接
     */
    public void closeChannel() {
        if (channel == null) {
            throw new RuntimeException("should call init() before closeChannel() in ChannelService");
        }

        ImLog.info(TAG, "service closeChannel");
        // The channel is unregistered from the network monitor before it is closed, the reverse of
        // the order used in openChannel.
        network.removeListener(channel);
        network.stop();
        channel.stop();
    }

    public ChannelConnector getConnector() {
        // Returns null before init or after onDestroy.
        return channel != null ? channel.getConnectorInfo() : null;
    }

    @Override
    public boolean onPush(final PushMessage message) {
        if (message != null) {
            // 派发到不同的listener
            handler.post(new PushDispatcher(message));
        }
        return false;
    }

    /**
     * An exception thrown by a listener is logged and counted as not intercepting, so the next
     * listener still receives the message.
     */
    private boolean dispatchToListener(PushInterceptor interceptor, PushMessage message) {
        boolean intercept = false;

        try {
            ImLog.verbose(TAG, "fire %s to: %s", message, interceptor);
            intercept = interceptor.onPush(message);
        } catch (Exception ex) {
            ImLog.warn(TAG, "exception on fire push message to: %s", interceptor);
            ImLog.warn(TAG, ex);
        }

        if (intercept) {
            ImLog.info(TAG, "listener [%s] intercept push message: %s", interceptor, message);
            return true;
        }
        return false;
    }

    class PushDispatcher implements Runnable {

        final PushMessage message;

        PushDispatcher(PushMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            String type = message.getType();
            // The message type is used as the action key given to addListener; a type with no
            // listeners is ignored.
            List<PushInterceptor> list = listeners.get(type);
            if (list != null && list.size() > 0) {
                // Iterates over a copy so that a listener adding or removing listeners during
                // onPush does not disturb this loop.
                for (PushInterceptor interceptor : new ArrayList<PushInterceptor>(list)) {
                    if (dispatchToListener(interceptor, message)) {
                        // 被监听器拦截
                        break;
                    }
                }
            }
        }
    }

    /**
     * The map itself is concurrent, but the per-action ArrayLists are not synchronised. Adding or
     * removing from another thread while dispatch copies a list is unsafe.
     */
    private ConcurrentHashMap<String, List<PushInterceptor>> listeners
            = new ConcurrentHashMap<String, List<PushInterceptor>>(8);

    /**
     * A null interceptor throws, while a null action is silently ignored.
     */
    public void addListener(String action, PushInterceptor interceptor) {
        if (interceptor == null) {
            throw new IllegalArgumentException("Param 'listener' should not be null!");
        }

        if (action != null) {
            putListener(action, interceptor);
        }
    }

    /**
     * Creates the action's list on first use. An interceptor that is already present (by equals)
     * is not added twice, and registration order becomes dispatch order.
     */
    private void putListener(String action, PushInterceptor interceptor) {
        List<PushInterceptor> list = listeners.get(action);
        if (list == null) {
            list = new ArrayList<PushInterceptor>(1);
            listeners.put(action, list);
        }
        if (!list.contains(interceptor)) {
            list.add(interceptor);
        }
    }

    public void removeListener(String action, PushInterceptor interceptor) {
        if (interceptor == null) {
            throw new IllegalArgumentException("Param 'listener' should not be null!");
        }

        if (action != null) {
            detachListener(action, interceptor);
        }
    }

    /**
     * When the last interceptor of an action is removed, its empty list is dropped from the map,
     * so a later addListener starts a fresh one.
     */
    private void detachListener(String action, PushInterceptor interceptor) {
        List<PushInterceptor> list = listeners.get(action);
        if (list == null) {
            return;
        }

        if (interceptor != null) {
            list.remove(interceptor);
        } else {
            list.clear();
        }
        if (list.size() == 0) {
            listeners.remove(action);
        }
    }

    /**
     * 发送消息
     *
     * @param action  行为
     * @param message 消息，具体的被二进制化的业务对象
     * @return 请求对象
     */
    public MessageFuture sendMessage(String action, byte[] message) {
        return sendMessage(action, message, null);
    }

    public MessageFuture sendMessage(String action, byte[] message, String routeKey) {
        // Throws NullPointerException if called before init or after onDestroy, unlike the other
        // guarded methods. A null routeKey is passed through unchanged.
        return channel.publish(new PublishMessage(routeKey, action, message));
    }
}
