/*
 * Names the login screen types, maps each one to a statistics Page, and parses a type name back to
 * a constant.
 */
package cn.gardero.accountsdk.app.fragment;

import android.text.TextUtils;

import cn.gardero.accountsdk.library.network.stat.Page;

public enum LoginViewType {
    PHONE("phone"),//手机号登录
    PASSWORD("passwd"),//账号密码登录
    HISTORY("history"),//历史账号登录
    PULLUP("pullup");

    private String typeName;

    LoginViewType(String typeName) {
        this.typeName = typeName;
    }

    public String typeName() {
        return typeName;
    }


    /**
     * Every constant has a case, so the default and the final null are not reached for a real
     * value; a null argument throws NullPointerException at the switch.
     */
    public static Page toPage(LoginViewType type) {
        switch (type) {
            case PHONE:
                return Page.SMS_LOGIN;
            case PASSWORD:
                return Page.PASSWD_LOGIN;
            case HISTORY:
                return Page.HISTORY_QUICK_LOGIN;
            case PULLUP:
                return Page.PULLUP_LOGIN;
            default:
                break;
        }
        return null;
    }

    /**
     * TextUtils.equals accepts null, so null or any unknown name, e.g. "sms", gives PHONE; "phone"
     * also reaches PHONE through the else branch.
     */
    public static LoginViewType toLoginViewType(String type) {
        if (TextUtils.equals(PASSWORD.typeName, type)) {
            return PASSWORD;
        } else if (TextUtils.equals(HISTORY.typeName, type)) {
            return HISTORY;

        } else if (TextUtils.equals(PULLUP.typeName, type)) {
            return PULLUP;

        } else {
            return PHONE;
        }
    }

}
