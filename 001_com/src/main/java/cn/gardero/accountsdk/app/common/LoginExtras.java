/*
 * Holds string keys for login extras plus the value success; as plain strings they fit
 * LoginRequest.putExtra and its bundle.
 */
package cn.gardero.accountsdk.app.common;

public class LoginExtras {
    public static final String KEY_SWITCH_LOGIN = "switch_login";

    public static final String KEY_SERVICE_TICKET = "service_ticket";

    public static final String KEY_LOGIN_FROM = "login_from";
    public static final String KEY_LOGIN_DATAGRAM = "login_datagram";

    public static final String KEY_AUTO_LOGIN = "auto_login";

    public static final String VALUE_SUCCESS = "success";
}
