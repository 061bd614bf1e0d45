/*
 * Implements the network adapter's NGHost: each instance keeps one base URL per NGEnv, starting
 * with ONLINE, and reports the URL for its current environment. Hosts may be given as Base64 or
 * plain text and are stored after HostConfigManager.decodeUrlIfBase64. install lets
 * HostConfigManager apply its host config and logs the result, and environment switches are saved
 * to PreferenceStore under the host's name.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.gardero.netadapter.host.NGEnv;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServerHost implements cn.gardero.netadapter.host.NGHost {

    /**
     * LinkedHashMap keeps environments in insertion order for callers of getHostMap.
     */
    private Map<NGEnv, String> hostUrls;
    private String name;
    private NGEnv env;
    public static final ServerHost HOST_IM_BIZ = new ServerHost("IM-BIZ服务", "aHR0cHM6Ly9pbS1iaXotY3MuYWxpZ2FtZXMuY29t");
    public static final ServerHost HOST_LOG = new ServerHost("LOG服务", "aHR0cHM6Ly9pbS1sb2cuYWxpZ2FtZXMuY29t");
    public static final ServerHost HOST_DISPATCHER = new ServerHost("Dispatcher服务", "aHR0cHM6Ly9pbS1kaXNwYXRjaGVyLmFsaWdhbWVzLmNvbQ==");
    public static final ServerHost HOST_APP = new ServerHost("APP服务", "aHR0cDovL2ltLWFwcHNlci4yMmcwMDEuY29t");
    private static final String CLASS_NAME = ServerHost.class.getName();

    private ServerHost(String name, String hostUrl) {
        // env is set before setHost so that the constructor's URL is stored under ONLINE.
        this.env = NGEnv.ONLINE;
        this.hostUrls = new LinkedHashMap();
        this.name = name;
        this.setHost(this.env, hostUrl);
    }

    public void install(Context context) {
        try {
            // Any failure here is swallowed and the host keeps the URLs it already had.
            HostConfigManager.applyHostConfig(context, this);
        } catch (Throwable e) {
        }

        ImLog.debug(CLASS_NAME, "NGNet#NGHost: %s, NGEnv: %s host: %s", this.getName(), this.env.getAlias(), this.getHost());
    }

    public static cn.gardero.netadapter.host.NGHost create(String name, String hostUrl) {
        return new ServerHost(name, hostUrl);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setEnv(NGEnv env) {
        // A switch needs a different environment whose mode also differs from the current one,
        // plus a non-empty URL for it; otherwise the call does nothing.
        if (this.env != env && this.env.getMode() != env.getMode()) {
            if (!TextUtils.isEmpty(this.hostUrls.get(env))) {
                this.env = env;
                PreferenceStore.put(this.getName(), (Object) this.getEnv().name());
                ImLog.debug(CLASS_NAME, "NGNet#NGHost: %s, NGEnv: %s host: %s", this.getName(), this.env.getAlias(), this.getHost());
            }
        }
    }

    @Override
    public NGEnv getEnv() {
        return this.env;
    }

    @Override
    public String getHost() {
        return this.getHost(this.env);
    }

    @Override
    public String getHost(NGEnv env) {
        if (!this.hostUrls.containsKey(env)) {
            // An environment with no entry falls back to ONLINE's URL.
            env = NGEnv.ONLINE;
        }

        String tmpHost = this.hostUrls.get(env);
        if (!TextUtils.isEmpty(tmpHost) && tmpHost.contains(":") && tmpHost.startsWith("http")) {
            Uri uri = Uri.parse(tmpHost);
            return TextUtils.isEmpty(uri.getScheme()) ? String.format("%s://%s", "http", tmpHost) : tmpHost;
        } else {
            return tmpHost;
        }
    }

    @Override
    public Uri getBaseUri() {
        return Uri.parse(this.getHost());
    }

    @Override
    public boolean isSandbox() {
        // TEST and TEST_SANDBOX count as sandbox; every other environment does not.
        return this.env == NGEnv.TEST || this.env == NGEnv.TEST_SANDBOX;
    }

    @Override
    public void setHost(NGEnv env, String host) {
        this.hostUrls.put(env, HostConfigManager.decodeUrlIfBase64(host));
    }

    @Override
    public Map<NGEnv, String> getHostMap() {
        // Returns the live map, so changes made by callers affect this host.
        return this.hostUrls;
    }

    @Override
    public int hashCode() {
        // Keeps Object's identity-based hash and equality.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }
}
