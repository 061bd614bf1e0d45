/*
 * Reads the key/value channel extras stored in an APK through ChannelReader and returns them
 * either as a whole map or as the value for one key. The two-argument readComment calls the
 * one-argument form. Both return null for an empty path, a null Result, a null ChannelResult, or
 * any Throwable thrown while reading.
 */
package com.renlaro.app.libraries.channelsdk;

import android.text.TextUtils;

import com.renlaro.app.libraries.channel.ChannelReader;
import com.renlaro.app.libraries.channel.Result;

import java.util.Map;

public class ZipCommentUtil {
    public static final String ET_OLD_M9 = "MA==";
    public static final String ET_M9 = "MQ==";
    public static final String ET_AES = "Mg==";

    public static final String KEY_ET = "encryptType";
    public static final String KEY_C = "c";

    /**
     * 读取渠道信息
     *
     * @param apkPath apk路径
     * @return Map
     */
    public static Map<String, String> readComment(String apkPath) {
        if (!TextUtils.isEmpty(apkPath)) {
            try {
                Result result = ChannelReader.read(apkPath);
                if (result != null) {
                    Result.ChannelResult channelResult = result.getChannelResult();
                    if (channelResult != null) {
                        return channelResult.getExtras();
                    }
                }
            } catch (Throwable th) {
                // 读取失败时返回 null
            }
        }
        // Reached for an empty path, a missing result or a caught Throwable, so callers cannot
        // tell these cases apart.
        return null;
    }

    /**
     * 获取渠道值
     *
     * @param apkPath apk路径
     * @param key     渠道key
     * @return value
     */
    public static String readComment(String apkPath, String key) {
        Map<String, String> comment = readComment(apkPath);
        // A null map gives a null value here, the same as a key that is absent from the map.
        return comment != null ? comment.get(key) : null;
    }
}
