/*
 * Reports one reconnect attempt as analytics events tied together by a shared uuid. reportStart
 * records the uuid and the foreground state and sends reconnect_start, while reportFail and
 * reportSuccess send only after a start has been recorded. Success resets that state, so any later
 * report needs a new start. Fail leaves it, so several fails can share one uuid.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.text.TextUtils;

import cn.gardero.im.channel.network.NetworkUtils;

import java.util.UUID;

/**
 * 工具类: 前后台 统计
 */
public class ConnectMetrics {
    private static final String TAG = "ForegroundStatHelper";
    private volatile String  uuid       = "";
    /**
     * -1 means no start is recorded; 1 and 0 are the foreground and background states at start.
     */
    private volatile int     foreground = -1;

    public void reportStart(Context context, long startConnectTime) {
        uuid = UUID.randomUUID().toString();
        foreground = AppStateUtils.isAppForeground() ? 1 : 0;
        int netType = NetworkUtils.getConnectionType(context);
        int isNetAvailable = NetworkUtils.isNetworkConnected(context) ? 1 : 0;
        // k1: 1 前台连接 0 后台连接
        // k2: uuid
        // k4: 1 网络正常 0 网络异常
        // k4: 发起连接时间戳
        Analytics.getInstance().newBuilder()
                .setEventName("reconnect_start")
                .put(ParamKeys.KEY_1, foreground)
                .put(ParamKeys.KEY_2, uuid)
                .put(ParamKeys.KEY_4, startConnectTime)
                .put(ParamKeys.KEY_4, isNetAvailable)
                .put("network", netType)
                .send();
        ImLog.debug(TAG, "reconnect_start foreground=" + foreground
                + ", uuid = " + uuid + " , startTime = " + startConnectTime + ", netType = " + netType + ", isNetAvailable = " + isNetAvailable);
    }

    public void reportFail(Context context, long startConnectTime) {
        // Without a recorded start, e.g. after a success has already reset the state, nothing is
        // sent.
        if (TextUtils.isEmpty(uuid) || foreground == -1) {
            return;
        }
        // Shadows the field, so k1 here is the state at failure time, not at start.
        final int foreground = AppStateUtils.isAppForeground() ? 1 : 0;
        int netType = NetworkUtils.getConnectionType(context);
        int isNetAvailable = NetworkUtils.isNetworkConnected(context) ? 1 : 0;
        // Elapsed milliseconds since start; e.g. a start of 1000 and a current time of 4500 give
        // k3 = 3500.
        long costTime = System.currentTimeMillis() - startConnectTime;
        // k1: 1 前台连接 0 后台连接
        // k2: uuid
        // k3: 耗时
        // k4: 网络状态
        // k5: 1 连接成功 0 连接失败
        Analytics.getInstance().newBuilder()
                .setEventName("reconnect_fail")
                .put(ParamKeys.KEY_1, foreground)
                .put(ParamKeys.KEY_2, uuid)
                .put(ParamKeys.KEY_3, costTime)
                .put("network", netType)
                .put(ParamKeys.KEY_4, isNetAvailable)
                .put("k5", 0)
                .send();
        ImLog.debug(TAG, "reconnect_fail foreground=" + foreground
                + ", uuid = " + uuid + " , startTime = " + startConnectTime + ", netType = " + netType + ", isNetAvailable = " + isNetAvailable);
    }

    public void reportSuccess(Context context, long startConnectTime, long connectCostTime) {
        if (TextUtils.isEmpty(uuid) || foreground == -1) {
            return;
        }
        // This local goes to k6 while k1 takes the field recorded at start, so the two show
        // whether the app changed state during the attempt.
        int foreground = AppStateUtils.isAppForeground() ? 1 : 0;
        int netType = NetworkUtils.getConnectionType(context);
        int isNetAvailable = NetworkUtils.isNetworkConnected(context) ? 1 : 0;
        // k1: 1 前台连接 0 后台连接
        // k2: uuid
        // k4: 网络状态
        // k3: 耗时
        // k5: 1 连接成功 0 连接失败
        // k6: 当前前后台状态 1 前台 0 后台
        // k7: 发起连接时间戳
        Analytics.getInstance().newBuilder()
                .setEventName("reconnect_success")
                .put(ParamKeys.KEY_1, this.foreground)
                .put(ParamKeys.KEY_2, uuid)
                .put(ParamKeys.KEY_3, connectCostTime)
                .put("network", netType)
                .put(ParamKeys.KEY_4, isNetAvailable)
                .put("k5", 1)
                .put("k6", foreground)
                .put("k7", startConnectTime)
                .send();
        ImLog.debug(TAG, "reconnect_success foreground=" + foreground
                + ", uuid = " + uuid + " , real_foreground = " + this.foreground + ", netType = " + netType + ", isNetAvailable = " + isNetAvailable
                + ", connectCostTime = " + connectCostTime + ", cost_time =" + connectCostTime);
        // Clearing both makes further fail or success calls no-ops until reportStart runs again.
        uuid = "";
        this.foreground = -1;
    }
}
