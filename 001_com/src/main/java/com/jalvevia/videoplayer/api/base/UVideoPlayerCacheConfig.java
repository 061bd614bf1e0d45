/*
 * Holds cache settings as public mutable fields and flattens them into a map keyed by the field
 * names.
 */
package com.jalvevia.videoplayer.api.base;

import com.jalvevia.videoplayer.api.util.MapBuilder;

import java.util.HashMap;
import java.util.Map;

//Config For Cache
public class UVideoPlayerCacheConfig {
    //是否开启缓存
    public boolean mEnable = false;
    //本地缓存目录
    public String mDir;
    //缓存文件的最大大小，单位 : MB
    public int mMaxSizeMB;
    //缓存文件 过期时间，单位 : 秒
    public long mMaxDurationS;

    /**
     * A null config yields an empty HashMap rather than defaults. Otherwise four entries are
     * written, so a fresh instance gives mEnable=false and mMaxSizeMB=0.
     */
    public static Map<String, Object> toMap(UVideoPlayerCacheConfig config) {
        if (config == null) return new HashMap<>();
        return new MapBuilder().put("mEnable", config.mEnable)
                .put("mDir", config.mDir)
                .put("mMaxSizeMB", config.mMaxSizeMB)
                .put("mMaxDurationS", config.mMaxDurationS).build();
    }
}
