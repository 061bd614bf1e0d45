/*
 * Maps between the public login-method enum and the internal LoginType enum in both directions.
 * typeName and toLoginType give the same target for every constant, with PASSWD landing on
 * LoginType.USER_ID. toType reverses the mapping, and every unlisted LoginType becomes PASSWD.
 */
package cn.gardero.accountsdk.app.callback;

import cn.gardero.accountsdk.core.model.LoginType;

/**
 * 登录方式
 *
 */
public enum AccountLoginType {
    // 用户名或手机号+密码登录
    PASSWD,
    // 手机验证码登录
    PHONE,
    // 产品方自己的service ticket方式登录
    ST,
    // 拉起方式登录
    PULLUP,
    // 微信
    WECHAT,
    // QQ
    QQ,
    //移动一键登录&授权
    PHONE_NUMBER_AUTH;

    /**
     * Compares ordinals instead of switching on the constant. PASSWD matches none of the branches
     * and falls through to USER_ID's type name, while PHONE_NUMBER_AUTH is reported under
     * MOBILE_AUTH's name.
     */
    public String typeName() {
        if (this.ordinal() == PHONE.ordinal()) {
            return LoginType.PHONE.typeName();
        } else if (this.ordinal() == ST.ordinal()) {
            return LoginType.ST.typeName();
        } else if (this.ordinal() == PULLUP.ordinal()) {
            return LoginType.PULLUP.typeName();
        } else if (this.ordinal() == WECHAT.ordinal()) {
            return LoginType.WECHAT.typeName();
        } else if (this.ordinal() == QQ.ordinal()) {
            return LoginType.QQ.typeName();
        } else if (this.ordinal() == PHONE_NUMBER_AUTH.ordinal()) {
            return LoginType.MOBILE_AUTH.typeName();
        } else {
            return LoginType.USER_ID.typeName();
        }
    }

    public static LoginType toLoginType(AccountLoginType loginType) {
        switch (loginType) {
            case ST:
                return LoginType.ST;
            case PHONE:
                return LoginType.PHONE;
            case PULLUP:
                return LoginType.PULLUP;
            case WECHAT:
                return LoginType.WECHAT;
            case QQ:
                return LoginType.QQ;
            case PHONE_NUMBER_AUTH:
                return LoginType.MOBILE_AUTH;
            case PASSWD:
            default:
                return LoginType.USER_ID;
        }
    }

    /**
     * Any LoginType other than the six listed, including USER_ID, maps to PASSWD, so
     * toLoginType(toType(USER_ID)) gives USER_ID back. A null argument throws NullPointerException
     * at the switch.
     */
    public static AccountLoginType toType(LoginType loginType) {
        switch (loginType) {
            case ST:
                return ST;
            case PHONE:
                return AccountLoginType.PHONE;
            case PULLUP:
                return AccountLoginType.PULLUP;
            case WECHAT:
                return AccountLoginType.WECHAT;
            case QQ:
                return AccountLoginType.QQ;
            case MOBILE_AUTH:
                return AccountLoginType.PHONE_NUMBER_AUTH;
            default:
                return AccountLoginType.PASSWD;
        }
    }
}
