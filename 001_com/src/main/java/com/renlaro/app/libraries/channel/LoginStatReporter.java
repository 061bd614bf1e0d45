/*
 * Turns login, setup and verification-code events into numbered BIZ stat records. StatBuilder
 * builds each record, which carries the shared session ID in slot 0 and event details in later
 * slots. Page-based methods map a Page, or a pair of pages, to an event number. An unmapped page
 * hits DebugCheck.fail in entry and action reports, and is ignored in option and switch reports.
 * State is static: the session ID, the biz source and the last third-party-login page are shared
 * by every method and kept across calls.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.util.DebugCheck;
import cn.gardero.accountsdk.core.model.LoginType;
import cn.gardero.accountsdk.library.network.stat.StatCategory;
import cn.gardero.accountsdk.library.network.stat.Page;
import cn.gardero.accountsdk.library.network.stat.StatBuilder;

public class LoginStatReporter {
    /**
     * Included in slot 0 of every record. It changes only through setSessionId.
     */
    private static String sessionId = "";
    /**
     * Set only by reportThirdPartyLogin. reportPageAction reads it for QQ and WeChat pages, so
     * that call must come first.
     */
    private static Page lastPage;
    private static int bizSource;

    /**
     * Commits event 100000 right away with the current bizSource. setBizSource must therefore be
     * called before this for the new source to be recorded.
     */
    public static void setSessionId(String sessionId, boolean passwordEnabled) {
        LoginStatReporter.sessionId = sessionId;
        StatBuilder.create(100000).category(StatCategory.BIZ)
            .put(0, LoginStatReporter.sessionId).put(1, passwordEnabled).put(2, bizSource).commit();
    }

    public static void reportNoop() {}

    /**
     * Only four pages have an entry event. For example, SMS_LOGIN gives 100100. Any other page
     * reports nothing and fails the debug check.
     */
    public static void reportPageEntry(Page page) {
        int event = -1;
        switch (page) {
            case SMS_LOGIN:
                event = 100100;
                break;
            case PASSWD_LOGIN:
                event = 100200;
                break;
            case HISTORY_QUICK_LOGIN:
                event = 100500;
                break;
            case PULLUP_LOGIN:
                event = 100600;
                break;

        }
        if (event != -1) {
            StatBuilder.create(event).category(StatCategory.BIZ).put(0, sessionId).commit();
        } else {
            DebugCheck.fail();
        }
    }

    /**
     * Slot 1 is the success flag. Slot 2 holds quickLogin except on PULLUP_LOGIN and
     * HISTORY_QUICK_LOGIN pages. Slot 3 holds the rank of the page that started the QQ or WeChat
     * login.
     */
    public static void reportPageAction(Page page, boolean success, boolean quickLogin) {
        int event = -1;
        switch (page) {
            case SMS_LOGIN:
                event = 100102;
                break;
            case PASSWD_LOGIN:
                event = 100201;
                break;
            case HISTORY_QUICK_LOGIN:
                event = 100501;
                break;
            case PULLUP_LOGIN:
                event = 100602;
                break;
            case WEIXIN_LOGIN:
                event = 100401;
                break;
            case QQ_LOGIN:
                event = 100301;
                break;
            case MOBILE_AUTH:
                event = 100701;
                break;
        }
        if (event != -1) {
            StatBuilder builder = StatBuilder.create(event).category(StatCategory.BIZ)
                .put(0, sessionId).put(1, success);
            if (page != Page.PULLUP_LOGIN && page != Page.HISTORY_QUICK_LOGIN) {
                builder.put(2, quickLogin);
            }
            if (page == Page.QQ_LOGIN || page == Page.WEIXIN_LOGIN) {
                // Throws if reportThirdPartyLogin has not yet set lastPage.
                builder.put(3, lastPage.rankNum());
            }
            builder.commit();
        } else {
            DebugCheck.fail();
        }
    }

    /**
     * These event numbers match reportPageSwitch: SMS_LOGIN gives 100202, the same as a switch
     * from PASSWD_LOGIN to SMS_LOGIN.
     */
    public static void reportPageOption(Page page) {
        int event = -1;
        switch (page) {
            case SMS_LOGIN:
                event = 100202;
                break;
            case PASSWD_LOGIN:
                event = 100103;
                break;
        }
        if (event != -1) {
            StatBuilder.create(event).category(StatCategory.BIZ).put(0, sessionId).commit();
        }
    }

    /**
     * The event depends on both pages. For example, SMS_LOGIN to MOBILE_AUTH gives 100104. Pairs
     * not listed report nothing.
     */
    public static void reportPageSwitch(Page from, Page to) {
        int event = -1;
        if (from == Page.SMS_LOGIN) {
            if (to == Page.PASSWD_LOGIN) {
                event = 100103;
            } else if (to == Page.MOBILE_AUTH) {
                event = 100104;
            }
        } else if (from == Page.PASSWD_LOGIN) {
            if (to == Page.SMS_LOGIN) {
                event = 100202;
            } else if (to == Page.MOBILE_AUTH) {
                event = 100203;
            }
        } else if (from == Page.MOBILE_AUTH) {
            if (to == Page.SMS_LOGIN) {
                event = 100803;
            } else if (to == Page.PASSWD_LOGIN) {
                event = 100804;
            }
        } else if (from == Page.HISTORY_QUICK_LOGIN) {
            // Any target page gives 100502, the same event that reportHistoryLogin sends.
            event = 100502;
        }
        if (event != -1) {
            StatBuilder.create(event).category(StatCategory.BIZ).put(0, sessionId).commit();
        }
    }

    public static void reportHistoryLogin() {
        StatBuilder.create(100502).category(StatCategory.BIZ).put(0, sessionId).commit();
    }

    public static void reportHistoryQuickLogin(boolean success) {
        StatBuilder.create(100503).category(StatCategory.BIZ).put(0, sessionId).put(1, success).commit();
    }

    public static void reportMobileAuthStart() {
        StatBuilder.create(100805).category(StatCategory.BIZ).put(0, sessionId).commit();
    }

    /**
     * Booleans in these auth reports are stored as 1 or 0, unlike the page reports, which store
     * the boolean itself.
     */
    public static void reportAuthResult(boolean success, String operator, long cost) {
        StatBuilder.create(100800).category(StatCategory.BIZ).put(0, sessionId)
            .put(1, success ? 1 : 0).put(2, operator).put(3, cost).commit();
    }

    public static void reportAuthAttempt(boolean success, String operator, boolean switchTab) {
        // Slot 3 holds 1 when switchTab is false and 0 when it is true.
        StatBuilder.create(100801).category(StatCategory.BIZ).put(0, sessionId)
            .put(1, success ? 1 : 0).put(2, operator).put(3, !switchTab ? 1 : 0).commit();
    }

    public static void reportAuthDetail(boolean detail, boolean preGet, String operator,
                                        boolean switchTab) {
        StatBuilder.create(100802).category(StatCategory.BIZ).put(0, sessionId)
            .put(1, detail ? 1 : 0).put(2, preGet ? 1 : 0).put(3, operator).put(4, !switchTab ? 1 : 0)
            .commit();
    }

    public static void reportAuthFallback(boolean success, String operator, boolean switchTab) {
        StatBuilder.create(100806).category(StatCategory.BIZ).put(0, sessionId)
            .put(1, success ? 1 : 0).put(2, operator).put(3, !switchTab ? 1 : 0).commit();
    }

    public static void reportLoginAttempt(boolean success) {
        StatBuilder.create(100101).category(StatCategory.BIZ).put(0, sessionId).put(1, success).commit();
    }

    /**
     * Records from as lastPage even when the login type has no event of its own. Only QQ (100300)
     * and WECHAT (100400) are reported.
     */
    public static void reportThirdPartyLogin(LoginType loginType, boolean success, Page from) {
        lastPage = from;
        int action = -1;
        switch (loginType) {
            case QQ:
                action = 100300;
                break;
            case WECHAT:
                action = 100400;
                break;
        }
        if (action != -1) {
            StatBuilder.create(action).category(StatCategory.BIZ).put(0, sessionId).put(1, success)
                .put(2, from.rankNum()).commit();
        }
    }

    public static void reportSmsAuthStart() {
        StatBuilder.create(100601).category(StatCategory.BIZ).put(0, sessionId).commit();
    }

    public static void reportPasswordAuthStart() {
        StatBuilder.create(100700).category(StatCategory.BIZ).put(0, sessionId).commit();
    }

    public static void reportMobileAuthResult(boolean success) {
        // Uses 100701, the same event as reportPageAction for MOBILE_AUTH.
        StatBuilder.create(100701).category(StatCategory.BIZ).put(0, sessionId).put(1, success).commit();
    }

    public static void reportSetupStart() {
        StatBuilder.create(200100).category(StatCategory.BIZ).put(0, sessionId).commit();
    }

    public static void reportSetupResult(int status, boolean success, int realName) {
        StatBuilder.create(200101).category(StatCategory.BIZ).put(0, sessionId)
            .put(1, status).put(2, success).put(3, realName).commit();
    }

    public static void reportSetupDone() {
        StatBuilder.create(200200).category(StatCategory.BIZ).put(0, sessionId).commit();
    }

    public static void reportSetupFailure(boolean cancel) {
        StatBuilder.create(200201).category(StatCategory.BIZ).put(0, sessionId).put(1, cancel).commit();
    }

    public static void reportCodeRequest() {
        StatBuilder.create(300101).category(StatCategory.BIZ).put(0, sessionId).commit();
    }

    public static void reportCodeVerify() {
        StatBuilder.create(300102).category(StatCategory.BIZ).put(0, sessionId).commit();
    }

    public static void reportCodeResend() {
        StatBuilder.create(300103).category(StatCategory.BIZ).put(0, sessionId).commit();
    }

    public static void reportCodeSuccess() {
        StatBuilder.create(300104).category(StatCategory.BIZ).put(0, sessionId).commit();
    }

    /**
     * Read only when setSessionId commits its record.
     */
    public static void setBizSource(int bizSource) {
        LoginStatReporter.bizSource = bizSource;
    }
}
