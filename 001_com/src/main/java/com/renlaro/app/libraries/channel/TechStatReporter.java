/*
 * Sends technical statistics. Each static method builds one TECH-category record with its own
 * event id through StatBuilder, fills numbered slots and commits it.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.app.bean.PullupParam;
import cn.gardero.accountsdk.library.network.stat.StatCategory;
import cn.gardero.accountsdk.library.network.stat.StatBuilder;

public class TechStatReporter implements StatSink {
    /**
     * 拉起游戏埋点
     */
    public static void reportPullup(final PullupParam param) {
        // Slots 0–3 hold the getCh, getGameId, getLoginType and getPkg values of param; a null
        // param throws NullPointerException.
        StatBuilder.create(10020).category(StatCategory.TECH)
                .put(0, param.getCh())
                .put(1, param.getGameId())
                .put(2, param.getLoginType())
                .put(3, param.getPkg())
                .commit();
    }

    /**
     * 拉起游戏埋点
     */
    public static void reportPullupWithFlag(final PullupParam param, boolean flag) {
        // Same slots as reportPullup, plus the flag in slot 4, under a different event id.
        StatBuilder.create(10021).category(StatCategory.TECH)
                .put(0, param.getCh())
                .put(1, param.getGameId())
                .put(2, param.getLoginType())
                .put(3, param.getPkg())
                .put(4, flag)
                .commit();
    }

    public static void reportEvent(int event, String des) {
        StatBuilder.create(10022).category(StatCategory.TECH)
                .put(0, event)
                .put(1, des)
                .commit();
    }

    public static void reportStartup() {
        // Fills only slot 1, with the fixed value 101.
        StatBuilder.create(10023).category(StatCategory.TECH)
                .put(1, 101)
                .commit();
    }
}
