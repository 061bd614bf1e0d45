/*
 * Resolves and caches the app's channel id once per process. getChannelId first checks the static
 * field, then the preferences key, then reads a channel code from the installed APK through
 * PropertiesPacker and maps it through ChannelCodeConverter. A resolved id is written back to
 * preferences so later launches skip the APK read. When nothing is found, UNKNOWN_CHANNEL is used
 * for this process but not stored, so the APK is read again on the next launch.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

/**
 * 频道信息
 */
public class ChannelIdProvider {

    private static final String UNKNOWN_CHANNEL = "UNKNOW";

    private static final String KEY_CHANNEL_ID = "pref_channel_id";

    private static String channelId;

    private static final Object LOCK = new Object();

    private static String readChannelIdFromApk(String apkPath) {
        try {
            // 从apk中获取 channelCH
            String readCH = PropertiesPacker.readChannel(apkPath);
            LogFacade.debugObject("getChannelIdFromZipComment readCH=" + readCH);
            String channel = "";
            if (!TextUtils.isEmpty(readCH)) {
                // The raw value is split on "|": "1|X" gives X and a single part "X" gives X. Any
                // other shape, such as "2|X" or three parts, leaves channel empty and the method
                // returns null.
                String[] split = readCH.split("\\|");
                if (split.length == 2 && "1".equals(split[0])) {
                    channel = split[1];
                } else if (split.length == 1) {
                    channel = split[0];
                }
                if (!TextUtils.isEmpty(channel)) {
                    String channelId = ChannelCodeConverter.toChannelId(channel);
                    if (!TextUtils.isEmpty(channelId)) {
                        LogFacade.debugObject("getChannelIdFromZipComment channelId=" + channelId);
                        return channelId;
                    }
                }
            }
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }

        return null;
    }

    public static String getChannelId() {
        if (channelId == null) {
            // Double-checked under LOCK so that concurrent first calls resolve the id only once.
            synchronized (LOCK) {
                if (channelId == null) {

                    channelId = AppContext.getInstance().getPreferences().getString(KEY_CHANNEL_ID, null);

                    if (channelId == null) {

                        channelId = readChannelIdFromApk(AppContext.getInstance().getApplication().getApplicationInfo().sourceDir);

                        if (TextUtils.isEmpty(channelId)) {

                            channelId = UNKNOWN_CHANNEL;

                        } else {
                            // Only a non-empty converted id is persisted.
                            AppContext.getInstance().getPreferences().putString(KEY_CHANNEL_ID, channelId);
                        }

                        LogFacade.debugObject("getChannelId channelId=" +channelId);
                    }
                }
            }
        }

        return channelId;
    }
}
