/*
 * Lists the supported login methods, each with a lowercase type name used when the type is stored
 * or passed as text. toLoginType maps a name back to a constant, and toPage maps a constant to a
 * statistics Page. transferLoginMethodForClient renames server method names to client names.
 */
package cn.gardero.accountsdk.core.model;

import android.text.TextUtils;

import cn.gardero.accountsdk.library.network.stat.Page;

public enum LoginType {

    USER_ID("user_id"),
    PHONE("phone"),
    ST("st"),
    PULLUP("pullup"),
    WECHAT("wechat"),
    QQ("qq"),
    MOBILE_AUTH("mobile_auth"),;

    private String typeName;

    LoginType(String typeName) {this.typeName = typeName;}

    public String typeName() {return typeName;}

    /**
     * Compares names exactly and handles null through TextUtils.equals. Null, empty or unmatched
     * names all fall back to USER_ID, as does user_id itself.
     */
    public static LoginType toLoginType(String typeName) {
        if (TextUtils.equals(typeName, PHONE.typeName)) {
            return PHONE;
        } else if (TextUtils.equals(typeName, ST.typeName)) {
            return ST;
        } else if (TextUtils.equals(typeName, PULLUP.typeName)) {
            return PULLUP;
        } else if (TextUtils.equals(typeName, WECHAT.typeName)) {
            return WECHAT;
        } else if (TextUtils.equals(typeName, QQ.typeName)) {
            return QQ;
        } else if (TextUtils.equals(typeName, MOBILE_AUTH.typeName)) {
            return MOBILE_AUTH;
        } else {
            return USER_ID;
        }
    }

    /**
     * The type must not be null, since the switch reads its ordinal. USER_ID and PULLUP both map
     * to PASSWD_LOGIN.
     */
    public static Page toPage(LoginType type) {
        switch (type) {
            case USER_ID:
                return Page.PASSWD_LOGIN;
            case PHONE:
                return Page.SMS_LOGIN;
            case WECHAT:
                return Page.WEIXIN_LOGIN;
            case QQ:
                return Page.QQ_LOGIN;
            case ST:
                return Page.HISTORY_QUICK_LOGIN;
            case PULLUP:
                return Page.PASSWD_LOGIN;
            case MOBILE_AUTH:
                return Page.MOBILE_AUTH;
            default:
                return Page.PASSWD_LOGIN;
        }
    }

    /**
     * Null or empty input is returned unchanged. For example, mobile becomes phone and pwd becomes
     * uc, while any other name passes through as given.
     */
    public static String transferLoginMethodForClient(String loginMethod) {
        if (TextUtils.isEmpty(loginMethod)) {
            return loginMethod;
        }
        switch (loginMethod) {
            case "mobile":
                return "phone";
            case "wechat":
                return "wechat";
            case "qq":
                return "qq";
            case "pwd":
                return "uc";
            default:
                return loginMethod;

        }
    }
}
