package cn.gardero.im.channel.network;

import android.content.Context;

/**
 * 网络状态监听器
 */
public interface NetworkListener {

    /**
     * 移动网络可用
     *
     * @param context 上下文
     */
    void onMobileConnected(Context context);

    /**
     * WiFi 设备可用
     *
     * @param context 上下文
     */
    void onWifiConnected(Context context);

    /**
     * 网络不可用
     *
     * @param context 上下文
     */
    void onDisconnected(Context context);
}
