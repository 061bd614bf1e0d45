/*
 * Sends technical statistics through StatBuilder. One overload records event STAT_10000 with the
 * api, url, md5 and success flag. The other records STAT_10001 and adds a code, an HTTP-style
 * status and an elapsed time.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.library.network.stat.StatCategory;
import cn.gardero.accountsdk.library.network.stat.StatBuilder;

/**
 * 网络请求统计上报
 */
public class RequestStatsReporter implements StatSink {

    public static void report(String api, String url,
                         String md5, boolean isOk) {
        StatBuilder.create(STAT_10000)
                .category(StatCategory.TECH)
                .put(0, api)
                .put(1, url)
                .put(2, md5)
                .put(3, isOk)
                .commit();
    }

    public static void report(String api, String url,
                         String code, boolean isOk,
                         int status, long time) {

        // Each value goes into a fixed slot from 0 to 5, so reordering these calls changes which
        // slot carries which value.
        StatBuilder.create(STAT_10001)
                .category(StatCategory.TECH)
                .put(0, api)
                .put(1, url)
                .put(2, code)
                .put(3, isOk)
                .put(4, status)
                .put(5, time)
                .commit();
    }

}
