/*
 * Per-uploader settings: bucket name, base path, directory mode with its custom list, and network
 * options. A static debug flag also selects the token server address in OssTokenProvider. Custom
 * directories count only when the mode is custom and the list is non-empty, which decides which
 * token fetch OssTokenManager uses.
 */
package com.renlaro.app.libraries.channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @desc: 上传文件配置
 */
public class UploadConfig {

    /**
     * 上传目录类型, 默认
     */
    public final static int DIR_TYPE_DEFAULT = 0;

    /**
     * 上传目录类型, 外部定义
     */
    public final static int DIR_TYPE_CUSTOM = 1;

    /**
     * Static, so it applies to every uploader in the process.
     */
    private static boolean debugEnabled = false;

    private String bucketName;
    private String basePath;
    private int dirType = DIR_TYPE_DEFAULT;
    private List<String> customDirs = new ArrayList<String>();
    private NetworkConfig networkConfig;

    /**
     * 客户端是否调试模式, 平时请设置成false
     *
     * @param debugEnabled
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        // Besides storing the flag, this toggles an SDK-side switch in either direction.
        UploadConfig.debugEnabled = debugEnabled;
        if (UploadConfig.debugEnabled) {
            cn.gardero.oss.sdk.common.d.a();
        } else {
            cn.gardero.oss.sdk.common.d.b();
        }

    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isCustomDirType() {
        return dirType == DIR_TYPE_CUSTOM && customDirs.size() > 0;
    }

    public String getBucketName() {
        return bucketName;
    }

    /**
     * 空间名称
     *
     * @param bucketName
     */
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * 设置上传的目录类型
     *
     * @param type 有 DIR_TYPE_DEFAULT 和 DIR_TYPE_CUSTOM
     * @param dirs DIR_TYPE_CUSTOM 时使用的目录
     */
    public void setDirType(int type, List<String> dirs) {
        // Any value other than the two constants is logged and ignored, leaving the previous state
        // unchanged.
        if (type != DIR_TYPE_DEFAULT && type != DIR_TYPE_CUSTOM) {
            cn.gardero.oss.sdk.common.d.e("[setDirType]set dir type is error!value=" + type);
            return;
        }

        // The type is stored before the list is checked, so a custom type with an empty list keeps
        // the previous custom list.
        this.dirType = type;
        if (dirType == DIR_TYPE_CUSTOM) {
            if (dirs == null || dirs.isEmpty()) {
                cn.gardero.oss.sdk.common.d.e("[setDirType]set dir type is DIR_TYPE_CUSTOM!dirs is empty");
                return;
            }
            customDirs.clear();
            // Pads the list with nulls to the source size, because Collections.copy requires the
            // destination to be at least as long; the result is a separate list holding the same
            // strings.
            Collections.addAll(customDirs, new String[dirs.size()]);
            Collections.copy(customDirs, dirs);
        }
    }

    public int getDirType() {
        return dirType;
    }

    /**
     * Returns the live internal list, so changes made through it affect isCustomDirType.
     */
    public List<String> getCustomDirs() {
        return customDirs;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setNetworkConfig(NetworkConfig networkConfig) {
        if (networkConfig != null) {
            this.networkConfig = networkConfig;
        }
    }

    /**
     * Created with defaults on first access, so callers never receive null.
     */
    public NetworkConfig getNetworkConfig() {
        if (networkConfig == null) {
            networkConfig = new NetworkConfig();
        }
        return networkConfig;
    }

    /**
     * 网络相关配置项
     */
    public static class NetworkConfig {
        /**
         * Defaults are 15000 for both timeouts, 5 retries and 2 HTTP task threads, all passed to
         * the SDK client config.
         */
        public int connectTimeout = 15000; //网络连接超时时间
        public int socketTimeout = 15000; //socket超时时间
        public int maxRetryCount = 5; //最大重试次数
        public int threadCount = 2; //http任务线程数
    }

}
