/*
 * Holds integer status codes. By the type's own rule, the negative values, from -3 down to -9999,
 * are local errors, and the positive ones lie between 40099 and 52003.
 */
package cn.gardero.accountsdk.app.common;

import android.support.annotation.Keep;

/**
 * code码，负数为本地错误码
 */
@Keep
public interface ACStateCode {
    int NO_NET = -3;
    int TIME_OUT = -5;

    int ERR_RSA_SUBKEY_UPDATE_FAIL = -21;

    int PAGE_NOT_FOUND = -201;

    int ERR_UNKNOWN = -9999;

    int INVALID_PARAMS = 50001;
    int INVALID_ID_AND_PASSWD = 50065;
    int FREQUECE_REQUEST = 50073;

    int KICK_OUT = 50052;
    int SERVICE_TICKET_OUT = 50051;

    int FORBID = 52002;
    int FREEZED = 52003;

    int SERVER_ERROR = 40099;

    int UPDATE_USERINFO_FAIL = 50201;

    int NICKNAME_ILLEGAL = 51005;
}
