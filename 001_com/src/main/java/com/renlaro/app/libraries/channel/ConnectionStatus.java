package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.ChannelConnector;

import java.util.List;

/**
 * 连接状态信息.
 */
public interface ConnectionStatus {

    /** 找不到指定页面. */
    int STATUS_NOT_FOUND = 404;

    /** 请求超时. */
    int STATUS_TIMEOUT = 408;

    /** 服务器错误. */
    int STATUS_SERVER_ERROR = 500;

    /**
     * 设置监听器.
     *
     * @param sync     是否同步通知
     * @param listener 监听器
     */
    void fetchConnectors(boolean forcedRefresh, Listener listener);

    /**
     * Receives connection errors and updated channel address lists; setListener's sync flag
     * selects synchronous notification.
     */
    interface Listener {

        /**
         * 异常回调.
         *
         * @param code   错误码
         * @param reason 错误原因
         */
        void onError(int code, String reason);

        /**
         * 地址更新回调.
         *
         * @param channels 地址
         */
        void onChannelsUpdated(List<ChannelConnector> channels);
    }
}
