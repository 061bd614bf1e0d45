/*
 * Fills the per-environment URLs of a HostConfig from a bundled JSON resource, records the host in
 * a shared list, and applies the saved environment choice. The JSON's top level maps host names to
 * objects keyed by NGEnv names. It is read lazily on the first register call and cached
 * statically. ChannelHost calls register from its constructor, so this runs during ChannelHost's
 * class initialization.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import cn.gardero.netadapter.host.HostConfig;
import cn.gardero.netadapter.host.NGEnv;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 域名配置的Loader
 */
public class HostConfigLoader {

    /**
     * 从资源读取的域名配置JSON
     */
    private static String configJson;

    /**
     * 注册成功的HOST配置
     */
    public static final List<HostConfig> registeredHosts = new CopyOnWriteArrayList<>();

    public static void register(HostConfig config) {
        if (TextUtils.isEmpty(configJson)) {
            // Read again on later calls only while the cached text is null or empty.
            configJson = IoUtils.readRawResource(AppContext.getInstance().getApplication(), R.raw.ttg_host_config);
        }
        if (!TextUtils.isEmpty(configJson)) {
            JSONObject hostConfig = JSON.parseObject(configJson);
            if (hostConfig != null) {
                for (Map.Entry<String, Object> entry : hostConfig.entrySet()) {
                    if (TextUtils.equals(config.getHostName(), entry.getKey()) && entry.getValue() instanceof JSONObject) {
                        JSONObject json = (JSONObject) entry.getValue();
                        for (Map.Entry<String, Object> host : json.entrySet()) {
                            // Keys that are not NGEnv names are skipped; values of any JSON type
                            // are stored through String.valueOf.
                            if (NGEnv.contains(host.getKey())) {
                                config.setHost(NGEnv.valueOf(host.getKey()), String.valueOf(host.getValue()));
                            }
                        }
                    }
                }
            }
        }
        // Reached only if parsing did not throw. contains uses equals, which ChannelHost does not
        // override, so the same instance is listed once.
        if (!registeredHosts.contains(config)) {
            registeredHosts.add(config);
        }

        String hostName = config.getHostName();
        String note = AppContext.getInstance().getPreferences().getString(hostName, config.getEnv().name());
        // An unrecognized saved value leaves the environment alone; both branches below request
        // ONLINE, so a saved non-online choice never takes effect here.
        if (NGEnv.contains(note)) {
            NGEnv env = NGEnv.valueOf(note);
            if (env == NGEnv.ONLINE) {
                config.setEnv(env);
            } else {
                config.setEnv(NGEnv.ONLINE);
            }
        }
    }

}
