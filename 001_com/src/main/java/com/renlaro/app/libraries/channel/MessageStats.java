/*
 * Logs the stages of a push message, receive, handle, display or display failure, and notification
 * clicks, as map-based biz-log records committed asynchronously. Callers pass the message's stat
 * map, whose entries are copied into each record, and the public constants give key names and
 * failure reasons for callers to use.
 */
package com.renlaro.app.libraries.channel;

import android.support.v4.app.NotificationManagerCompat;

import com.renlaro.app.libraries.base.notification.NotificationService;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.Map;

public class MessageStats {

    public static final String PULL_UP_FROM_KEY = "pullUpFrom";
    public static final String BROWSER_VALUE = "browser";
    public static final String URL_KEY = "url";
    public static final String STAT_MAP_KEY = "stat_map";

    public static final String STAT_KEY_1 = "k1";
    public static final String STAT_KEY_2 = "k2";
    public static final String STAT_KEY_3 = "k3";
    public static final String STAT_KEY_4 = "k4";
    public static final String STAT_KEY_5 = "k5";
    public static final String STAT_KEY_6 = "k6";
    public static final String STAT_KEY_7 = "k7";
    public static final String STAT_KEY_8 = "k8";
    public static final String STAT_KEY_9 = "k9";

    public static final String REASON_NO_PERMISSION = "reason_no_permission";
    public static final String REASON_REACH_MAX_OP = "reason_reach_max_op";
    public static final String REASON_REACH_MAX_LIKE = "reason_reach_max_like";

    private static final String APP_SCHEME = "demoapp";
    private static final String APP_HOST = "demoapp.example";
    private static final String OPEN_PATH = "open";
    private static final String OPEN_URI_PREFIX = APP_SCHEME + "://" + APP_HOST + "/" + OPEN_PATH + "?";

    public static void reportMsgReceive(Map<String, String> map) {
        BizLogBuilder.map("msg_receive").addMap(map).commitAsync();
    }

    public static void reportMsgHandle(Map<String, String> map) {
        BizLogBuilder.map("msg_handle").addMap(map).commitAsync();
    }

    public static void reportMsgDisplay(Map<String, String> map) {
        // Checks the app-wide notification setting at report time; when notifications are blocked,
        // the display is logged as a failure with REASON_NO_PERMISSION instead.
        NotificationManagerCompat nm = NotificationManagerCompat.from(AppEnvironment.getInstance().getApplicationContext());
        if (nm.areNotificationsEnabled()) {
            BizLogBuilder.map("msg_display").addMap(map).commitAsync();
        } else {
            reportMsgDisplayFail(map, REASON_NO_PERMISSION);
        }
    }

    public static void reportMsgDisplayFail(final Map<String, String> map, final String reason) {
        // The map's entries are added first and the reason then goes under k4.
        BizLogBuilder.map("msg_display_fail").addMap(map).putValue(STAT_KEY_4, reason).commitAsync();
    }

    public static void onMessageIgnored(final Map<String, String> map) {
    }

    public static void reportTzlClick(String uri) {
        // Only URIs the notification service reports as a supported type are logged, with the URI
        // itself stored as the type field; others are dropped without a record.
        boolean match = NotificationService.isSupportedType(uri);
        if (match) {
            BizLogBuilder.map("tzl_click").putValue("type", uri).commitAsync();
        }
    }
}
