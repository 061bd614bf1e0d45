package cn.gardero.im.channel;

import com.renlaro.app.libraries.channel.CommandMessage;
import com.renlaro.app.libraries.channel.ImChannel.ChannelCallback;
import com.renlaro.app.libraries.channel.LifecycleModule;
import com.renlaro.app.libraries.channel.MessageFuture;

/**
 * Channel contract; the string constants below are configuration keys, read by name elsewhere, so
 * renaming one breaks lookups of that setting.
 */
public interface ImChannel extends LifecycleModule {

    /**
     * Key for the server host setting.
     */
    String HOST = "host";

    String CERTIFICATE = "certificate";

    /**
     * Reconnect settings below are read as a group: the delay grows from the minimum by the factor
     * base, is capped by the maximum delay, and stops after the maximum count.
     */
    String MIN_RECONNECT_DELAY = "minReconnectDelay";

    String MAX_RECONNECT_COUNT = "maxReconnectCount";

    String MAX_RECONNECT_DELAY = "maxReconnectDelay";

    String RECONNECT_DELAY_FACTOR_BASE = "reconnectDelayFactorBase";

    /**
     * Key for how many times one message may be resent.
     */
    String MAX_RESEND_COUNT = "maxResendCount";

    /**
     * Key for the per-send timeout; it is separate from the connector fetch timeout below.
     */
    String SEND_TIMEOUT = "sendTimeout";

    String FETCH_CONNECTOR_TIMEOUT = "fetchConnectorTimeout";

    /**
     * 发送消息
     *
     * @param namespace 消息命名空间
     * @param data      待发送的字节数组
     * @return MessageFuture
     */
    MessageFuture send(String namespace, byte[] data);

    /**
     * 发送消息
     *
     * @param namespace 消息命名空间
     * @param data      待发送的字节数组
     * @param subtag    消息子标签
     * @return MessageFuture
     */
    MessageFuture sendWithTag(String namespace, byte[] data, String subtag);

    /**
     * 创建 socket 连接
     */
    void connect();

    /**
     * 添加网络监听器
     *
     * @param listener 监听器
     */
    void addNetworkListener(ChannelErrorListener listener);

    /**
     * 添加数据处理拦截器
     *
     * @param handler 拦截器
     */
    void addHandler(ChannelStatusListener handler);

    /**
     * 添加连接重试事件监听器
     *
     * @param callback 回调
     */
    void addCallback(ChannelCallback callback);

    /**
     * 向命令监听器派发一条命令
     *
     * @param message 命令
     */
    void dispatchCommand(CommandMessage message);

    /**
     * 添加连接获取器
     *
     * @param namespace 消息命名空间
     * @param connector 连接获取器
     */
    void subscribe(String namespace, PushInterceptor connector);

    /**
     * 断开 socket 连接
     */
    void disconnect();

    /**
     * 移除网络监听器
     *
     * @param listener 监听器
     */
    void removeNetworkListener(ChannelErrorListener listener);

    /**
     * 移除数据处理拦截器
     *
     * @param handler 拦截器
     */
    void removeHandler(ChannelStatusListener handler);

    /**
     * 移除连接获取器
     *
     * @param namespace 消息命名空间
     * @param connector 连接获取器
     */
    void unsubscribe(String namespace, PushInterceptor connector);

    /**
     * 手动重连执行方法
     */
    void reconnect();

    /**
     * 连接是否可用
     *
     * @return boolean
     */
    boolean isConnected();

    /**
     * 连接是否正在连接中
     *
     * @return boolean
     */
    boolean isConnecting();

    /**
     * 当前连接状态
     *
     * @return ChannelStatus 连接状态
     */
    ChannelStatus getStatus();
}
