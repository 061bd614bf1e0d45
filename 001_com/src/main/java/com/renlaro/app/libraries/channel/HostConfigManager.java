/*
 * Sets per-environment host addresses on NGHost objects from a bundled raw JSON resource and
 * records each host it has seen. The resource is read once and cached in a static string. Each
 * call then looks up the top-level entry named after the host and sets an address for every key in
 * it that is a valid NGEnv name. It also reads an env name stored for the host and, when that name
 * is a valid NGEnv, sets the host's env to ONLINE. A separate helper Base64-decodes URLs that
 * begin with a fixed prefix.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.gardero.netadapter.host.NGEnv;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用于修改Domain的域名配置的.
 */

public class HostConfigManager {
    public static final List<cn.gardero.netadapter.host.NGHost> hostList = new CopyOnWriteArrayList<>();

    private static final String TAG = "IMHostConfig";
    private static String cachedConfig;

    public static void applyHostConfig(Context context, cn.gardero.netadapter.host.NGHost hostConfig) {

        // A read happens only while the cache is empty, so an empty or missing resource is read
        // again on every call.
        if (TextUtils.isEmpty(cachedConfig)) {
            // 获取配置
            cachedConfig = IoUtils.readRawResource(context, R.raw.im_host_config);
        }

        if (!TextUtils.isEmpty(cachedConfig)) {
            JSONObject jsonObject = JSON.parseObject(cachedConfig);
            if (jsonObject != null) {
                Set<Entry<String, Object>> entries = jsonObject.entrySet();
                for (Entry<String, Object> entry : entries) {
                    // Only the top-level key equal to hostConfig.getName() is used, and within it only
                    // keys that NGEnv.contains accepts.
                    if (TextUtils.equals(hostConfig.getName(), entry.getKey())) {
                        if (entry.getValue() instanceof JSONObject) {
                            JSONObject hostItem = (JSONObject) entry.getValue();
                            Set<Entry<String, Object>> hostConfigs = hostItem.entrySet();
                            for (Entry<String, Object> hostEntry : hostConfigs) {
                                if (NGEnv.contains(hostEntry.getKey())) {
                                    NGEnv env = NGEnv.valueOf(hostEntry.getKey());
                                    hostConfig.setHost(env, String.valueOf(hostEntry.getValue()));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Duplicates are detected through the host's equals. The copy-on-write list can be
        // iterated while other threads add to it.
        if (!hostList.contains(hostConfig)) {
            // 记录所有配置
            hostList.add(hostConfig);
        }

        // When nothing is stored under the host's name, the host's current env name is used as the
        // default.
        String realEnvString = PreferenceStore.getString(hostConfig.getName(), hostConfig.getEnv().name());
        if (NGEnv.contains(realEnvString)) {
            NGEnv realEnv = NGEnv.valueOf(realEnvString);
            hostConfig.setEnv(NGEnv.ONLINE);
        }
    }

    // 判断是否是Base64处理过的URL
    static String decodeUrlIfBase64(String url) {
        try {
            // Only strings starting with "aHR0" are decoded, using NO_WRAP, and the decoded bytes
            // are turned into text with the platform default charset. A decoding failure is logged
            // and the input is returned unchanged.
            if (!TextUtils.isEmpty(url) && url.startsWith("aHR0")) {
                byte[] bytes = Base64.decode(url, Base64.NO_WRAP);
                url = new String(bytes);
            }
        } catch (Throwable throwable) {// 解码失败的话使用默认的
            ImLog.error(TAG, throwable);
        }
        return url;
    }

    public static boolean isEnabled() {
        return true;
    }
}
