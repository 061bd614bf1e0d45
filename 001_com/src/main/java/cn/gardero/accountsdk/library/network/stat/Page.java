package cn.gardero.accountsdk.library.network.stat;

/**
 * Login pages named in the login statistics; the rank is the page's place in this order, from 1.
 */
public enum Page {
    SMS_LOGIN,
    PASSWD_LOGIN,
    MOBILE_AUTH,
    HISTORY_QUICK_LOGIN,
    PULLUP_LOGIN,
    QQ_LOGIN,
    WEIXIN_LOGIN;

    public int rankNum() {
        return ordinal() + 1;
    }
}
