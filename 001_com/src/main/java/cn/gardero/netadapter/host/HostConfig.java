package cn.gardero.netadapter.host;

import android.net.Uri;

import java.util.Map;

/**
 * Hosts are cached per environment, and getBaseUri follows whichever environment setEnv last
 * chose.
 */
public interface HostConfig {
    /**
     * 获取当前的环境
     */
    NGEnv getEnv();

    /**
     * 切换环境
     */
    void setEnv(NGEnv env);

    /**
     * 获取缓存环境对应的host
     */
    String getHost(NGEnv env);

    /**
     * 缓存环境对应的host
     */
    void setHost(NGEnv env, String host);

    /**
     * Host名称
     */
    String getHostName();

    /**
     * 缓存的环境对应的host
     */
    Map<NGEnv, String> getHostMap();

    /**
     * 线上环境默认的host
     */
    String getDefaultHost();

    /**
     * 当前环境对应的base uri
     */
    Uri getBaseUri();

    /**
     * 是不是沙盒环境
     */
    boolean isSandbox();
}
