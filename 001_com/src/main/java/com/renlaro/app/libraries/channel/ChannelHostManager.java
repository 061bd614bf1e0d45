/*
 * Sets up network channel 5 once and chooses the server hosts for the current environment. init
 * registers on channel 5 a body encoder built from the device parameters, a shared thread pool,
 * the HTTP client, a log printer and two interceptors. It then installs the IM business, log and
 * dispatcher hosts with the context's environment. A non-empty caller-supplied host map then sets
 * the addresses; otherwise hosts saved as JSON under the "host" preference are applied. The single
 * instance comes from a lazily loaded holder class.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import cn.gardero.netadapter.host.NGEnv;

import java.util.Map;

import org.json.JSONObject;

public class ChannelHostManager {
    public static final String TAG = "com.renlaro.app.libraries.channel.se";
    private static final String HOST_KEY = "host";

    private ChannelHostManager() {

    }

    public static ChannelHostManager getInstance() {
        return ChannelHostHolder.INSTANCE;
    }

    /**
     * 设置服务端的包裹类型.
     */
    public void init(SdkContext appContext, Map<cn.gardero.netadapter.host.NGHost, String> durableHostMap) {
        // startTime only feeds the debug log below, which reports how long the channel
        // registration took.
        long startTime = System.currentTimeMillis();

        DeviceParams deviceInfo = appContext.getDeviceParams();
        // 替换默认包裹类型
        RequestEncoderRouter.getInstance().registerEncoder(5, new PostBodyBuilder(deviceInfo));
        NetClient.getInstance().setExecutor(ThreadUtils.getPoolExecutor());
        NetClient.getInstance().registerChannel(5, new ImHttpClient(appContext),
                new NetLogPrinter());
        NetClient.getInstance().addInterceptor(5, new TokenInterceptor(appContext));
        NetClient.getInstance().addInterceptor(5, new NetStatInterceptor());
        ImLog.debug(TAG, "NetworkComponent() called cost time " + (System.currentTimeMillis() - startTime));

        NGEnv env = appContext.getEnv();

        // Each host is installed with the context before its env is set, and the host overrides at
        // the end write their addresses into the env chosen here.
        ServerHost.HOST_IM_BIZ.install(appContext.getContext());
        ServerHost.HOST_IM_BIZ.setEnv(env);

        ServerHost.HOST_LOG.install(appContext.getContext());
        ServerHost.HOST_LOG.setEnv(env);

        ServerHost.HOST_DISPATCHER.install(appContext.getContext());
        ServerHost.HOST_DISPATCHER.setEnv(env);

        // A null or empty map falls back to the stored preference. A non-empty map skips the
        // preference entirely, even for hosts the map does not list.
        if (durableHostMap != null && !durableHostMap.isEmpty()) {
            applyHostMap(durableHostMap, env);
        } else {
            applyRemoteHosts(appContext, env);
        }
    }

    /**
     * 应用远程服务器的配置.
     *
     * @param appContext AppContext3对象
     * @param env 环境变量
     */
    private void applyRemoteHosts(SdkContext appContext, NGEnv env) {
        // Nothing happens when no JSON is stored. Only "imBiz" and "imLog" are read, so the
        // dispatcher host keeps its installed address. An empty or missing field leaves that host
        // unchanged, and a malformed string is only logged as a warning.
        String jsonString = appContext.getPrefs().getString(HOST_KEY, null);
        if (jsonString != null) {
            try {
                JSONObject object = new JSONObject(jsonString);
                String imBiz = object.optString("imBiz");
                if (!TextUtils.isEmpty(imBiz)) {
                    ServerHost.HOST_IM_BIZ.setHost(env, imBiz);
                }

                String imLog = object.optString("imLog");
                if (!TextUtils.isEmpty(imLog)) {
                    ServerHost.HOST_LOG.setHost(env, imLog);
                }
            } catch (Exception ex) {
                ImLog.warn(TAG, ex);
            }
        }
    }

    /**
     * 用户锁定的服务器配置.
     *
     * @param clientHostMap 服务器配置
     * @param env 当前环境变量
     */
    private void applyHostMap(Map<cn.gardero.netadapter.host.NGHost, String> clientHostMap, NGEnv env) {
        for (Map.Entry<cn.gardero.netadapter.host.NGHost, String> entry : clientHostMap.entrySet()) {
            cn.gardero.netadapter.host.NGHost key = entry.getKey();
            String value = entry.getValue();
            // Null values are skipped, so that host keeps its current address for env.
            if (value != null) {
                key.setHost(env, value);
            }
        }
    }

    /**
     * 延迟加载单例.
     */
    private static class ChannelHostHolder {
        private static final ChannelHostManager INSTANCE = new ChannelHostManager();
    }
}
