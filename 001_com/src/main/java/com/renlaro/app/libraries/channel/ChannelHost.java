/*
 * Defines a fixed set of named service hosts. Each one is built once during class initialization,
 * with its URL stored under NGEnv.ONLINE, and is then passed to HostConfigLoader.register, which
 * can overwrite per-environment URLs from the bundled config and push an environment back through
 * setEnv. setEnv saves the chosen environment in preferences under the host name, and register
 * reads that key back when the host is registered. getHost, getDefaultHost and getBaseUri all
 * resolve the ONLINE entry whatever environment is asked for.
 */
package com.renlaro.app.libraries.channel;

import android.database.Observable;
import android.net.Uri;
import android.text.TextUtils;

import cn.gardero.netadapter.host.HostConfig;
import cn.gardero.netadapter.host.NGEnv;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 游戏CG的域名
 */
public class ChannelHost extends Observable<android.arch.lifecycle.Observer<HostConfig>> implements HostConfig {

    /**
     * 云龙SDK
     */
    public static final HostConfig YUNLONG_SDK = new ChannelHost("云龙SDK", "release");

    /**
     * 核心服务
     */
    public static final HostConfig CORE = new ChannelHost("核心服务", "http://core.app.example");

    /**
     * Points to the same instance as CORE, not a separate host, so it shares CORE's URLs and
     * environment.
     */
    public static final HostConfig DEFAULT = CORE;

    /**
     * 非核心服务
     */
    public static final HostConfig NON_CORE = new ChannelHost("非核心服务", "http://nc.app.example");

    /**
     * H5页面
     */
    public static final HostConfig H5 = new ChannelHost("H5页面", "https://web.app.example");

    /**
     * LOG服务
     */
    public static final HostConfig LOG = new ChannelHost("LOG服务", "http://log.app.example");

    /**
     * 媒体云服务 (上传token)
     */
    public static final HostConfig MEDIA_CLOUD = new ChannelHost("媒体云服务", "https://token-server.example");

    /**
     * IM相关
     */
    public static final HostConfig IM = new ChannelHost("IM", "release");

    /**
     * Host名称
     */
    private String hostName;

    /**
     * 当前环境
     */
    private NGEnv env = NGEnv.ONLINE;

    /**
     * 不同环境的Host列表
     */
    private Map<NGEnv, String> hostUrls = new LinkedHashMap<>();

    private ChannelHost(String hostName, String url) {
        this.hostName = hostName;
        // env already holds ONLINE here because field initializers run before the constructor
        // body, so this URL always lands under the ONLINE key; hostUrls is likewise already
        // created.
        setHost(this.env, url);
        try {
            // Registration may replace the URL just stored with one from the resource config.
            // Anything it throws, such as a JSON parse error, is only logged, and the host keeps
            // its constructor URL.
            HostConfigLoader.register(this);
        } catch (Throwable t) {
            LogFacade.errorObject(t);
        }
        LogFacade.debugObject("NGNet#NGHost: %s, NGEnv: %s host: %s",
            getHostName(), this.env.getAlias(), getDefaultHost());
    }

    @Override
    public boolean isSandbox() {
        return false;
    }

    @Override
    public String getHostName() {
        return hostName;
    }

    @Override
    public void setEnv(NGEnv env) {
        // Switches only when the target differs from the current environment and also reports a
        // different getMode(), and only if a non-empty URL is stored for it; otherwise the call
        // does nothing.
        if (this.env != env && this.env.getMode() != env.getMode()) {
            String newHost = hostUrls.get(env);
            if (TextUtils.isEmpty(newHost)) {
                return;
            }
            this.env = env;

            // Saves the enum name under the host name, the same key HostConfigLoader.register
            // reads back.
            AppContext.getInstance().getPreferences().putString(getHostName(), getEnv().name());

            LogFacade.debugObject("NGNet#NGHost: %s, NGEnv: %s host: %s",
                getHostName(), this.env.getAlias(), getDefaultHost());
        }
    }

    @Override
    public NGEnv getEnv() {
        return env;
    }

    @Override
    public String getDefaultHost() {
        return getHost(env);
    }

    @Override
    public String getHost(NGEnv env) {
        //始终使用线上环境的地址
        NGEnv mEnv = NGEnv.ONLINE;
        // The env argument is ignored: the URL is always read from the ONLINE slot.
        String rawUrl = hostUrls.get(mEnv);
        if (!TextUtils.isEmpty(rawUrl) && rawUrl.contains(":") && rawUrl.startsWith("http")) {
            Uri uri = Uri.parse(rawUrl);
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                return rawUrl;
            } else {
                return String.format("%s://%s", "http", rawUrl);
            }
        } else {
            return rawUrl;
        }
    }

    @Override
    public Uri getBaseUri() {
        return Uri.parse(getDefaultHost());
    }

    @Override
    public void setHost(NGEnv env, String url) {
        hostUrls.put(env, url);
    }

    @Override
    public Map<NGEnv, String> getHostMap() {
        // Returns the live map itself, so changes made through it alter the URLs this host
        // resolves.
        return hostUrls;
    }

}
