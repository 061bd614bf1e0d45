package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.util.f;
import cn.gardero.accountsdk.core.model.LoginType;
import cn.gardero.accountsdk.library.network.stat.Ct;
import cn.gardero.accountsdk.library.network.stat.Page;
import cn.gardero.accountsdk.library.network.stat.a;

public class LoginStatReporter {
    private static String sessionId = "";
    private static Page lastPage;
    private static int bizSource;

    public static void setSessionId(String sessionId, boolean passwordEnabled) {
        LoginStatReporter.sessionId = sessionId;
        a.a(100000).a(Ct.BIZ)
            .a(0, LoginStatReporter.sessionId).a(1, passwordEnabled).a(2, bizSource).a();
    }

    public static void reportNoop() {}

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
            a.a(event).a(Ct.BIZ).a(0, sessionId).a();
        } else {
            f.a();
        }
    }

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
            a builder = a.a(event).a(Ct.BIZ)
                .a(0, sessionId).a(1, success);
            if (page != Page.PULLUP_LOGIN && page != Page.HISTORY_QUICK_LOGIN) {
                builder.a(2, quickLogin);
            }
            if (page == Page.QQ_LOGIN || page == Page.WEIXIN_LOGIN) {
                builder.a(3, lastPage.rankNum());
            }
            builder.a();
        } else {
            f.a();
        }
    }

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
            a.a(event).a(Ct.BIZ).a(0, sessionId).a();
        }
    }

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
            event = 100502;
        }
        if (event != -1) {
            a.a(event).a(Ct.BIZ).a(0, sessionId).a();
        }
    }

    public static void reportHistoryLogin() {
        a.a(100502).a(Ct.BIZ).a(0, sessionId).a();
    }

    public static void reportHistoryQuickLogin(boolean success) {
        a.a(100503).a(Ct.BIZ).a(0, sessionId).a(1, success).a();
    }

    public static void reportMobileAuthStart() {
        a.a(100805).a(Ct.BIZ).a(0, sessionId).a();
    }

    public static void reportAuthResult(boolean success, String operator, long cost) {
        a.a(100800).a(Ct.BIZ).a(0, sessionId)
            .a(1, success ? 1 : 0).a(2, operator).a(3, cost).a();
    }

    public static void reportAuthAttempt(boolean success, String operator, boolean switchTab) {
        a.a(100801).a(Ct.BIZ).a(0, sessionId)
            .a(1, success ? 1 : 0).a(2, operator).a(3, !switchTab ? 1 : 0).a();
    }

    public static void reportAuthDetail(boolean detail, boolean preGet, String operator,
                                        boolean switchTab) {
        a.a(100802).a(Ct.BIZ).a(0, sessionId)
            .a(1, detail ? 1 : 0).a(2, preGet ? 1 : 0).a(3, operator).a(4, !switchTab ? 1 : 0)
            .a();
    }

    public static void reportAuthFallback(boolean success, String operator, boolean switchTab) {
        a.a(100806).a(Ct.BIZ).a(0, sessionId)
            .a(1, success ? 1 : 0).a(2, operator).a(3, !switchTab ? 1 : 0).a();
    }

    public static void reportLoginAttempt(boolean success) {
        a.a(100101).a(Ct.BIZ).a(0, sessionId).a(1, success).a();
    }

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
            a.a(action).a(Ct.BIZ).a(0, sessionId).a(1, success)
                .a(2, from.rankNum()).a();
        }
    }

    public static void reportSmsAuthStart() {
        a.a(100601).a(Ct.BIZ).a(0, sessionId).a();
    }

    public static void reportPasswordAuthStart() {
        a.a(100700).a(Ct.BIZ).a(0, sessionId).a();
    }

    public static void reportMobileAuthResult(boolean success) {
        a.a(100701).a(Ct.BIZ).a(0, sessionId).a(1, success).a();
    }

    public static void reportSetupStart() {
        a.a(200100).a(Ct.BIZ).a(0, sessionId).a();
    }

    public static void reportSetupResult(int status, boolean success, int realName) {
        a.a(200101).a(Ct.BIZ).a(0, sessionId)
            .a(1, status).a(2, success).a(3, realName).a();
    }

    public static void reportSetupDone() {
        a.a(200200).a(Ct.BIZ).a(0, sessionId).a();
    }

    public static void reportSetupFailure(boolean cancel) {
        a.a(200201).a(Ct.BIZ).a(0, sessionId).a(1, cancel).a();
    }

    public static void reportCodeRequest() {
        a.a(300101).a(Ct.BIZ).a(0, sessionId).a();
    }

    public static void reportCodeVerify() {
        a.a(300102).a(Ct.BIZ).a(0, sessionId).a();
    }

    public static void reportCodeResend() {
        a.a(300103).a(Ct.BIZ).a(0, sessionId).a();
    }

    public static void reportCodeSuccess() {
        a.a(300104).a(Ct.BIZ).a(0, sessionId).a();
    }

    public static void setBizSource(int bizSource) {
        LoginStatReporter.bizSource = bizSource;
    }
}
