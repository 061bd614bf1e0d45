package cn.gardero.accountsdk.app.fragment.model;

import android.os.Bundle;

import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.LoginParam;
import cn.gardero.accountsdk.core.model.LoginType;

/**
 * Builds the LoginParam of each way in.
 */
public class LoginParamFactory {

    /**
     * A service-ticket login with the stored session's ticket.
     */
    public static LoginParam createStLoginParam(LoginInfo info) {
        LoginParam param = new LoginParam(LoginType.ST);
        param.serviceTicket = info.serviceTicket;
        param.account = info.account;
        param.lastLoginType = info.loginType;
        return param;
    }

    /**
     * A service-ticket login with the ticket a switch hands over ("service_ticket").
     */
    public static LoginParam fromBundle(Bundle data) {
        LoginParam param = new LoginParam(LoginType.ST);
        if (data != null) {
            param.serviceTicket = data.getString("service_ticket");
            param.account = data.getString("account");
        }
        return param;
    }

    /**
     * The login an authorised page hands back (its LoginInfo bundle), to be submitted as is.
     */
    public static LoginParam fromLoginInfo(LoginInfo info) {
        LoginParam param = new LoginParam(info.loginType);
        param.account = info.account;
        param.serviceTicket = info.serviceTicket;
        param.extraParams.putAll(info.extraParams);
        return param;
    }

    public static LoginParam createPwdLoginParam(String account, String password) {
        LoginParam param = new LoginParam(LoginType.USER_ID);
        param.account = account;
        param.passwd = password;
        param.isUserManual = true;
        return param;
    }

    /**
     * A third-party authorisation (access token and open id) as the LoginInfo its page returns.
     */
    public static LoginInfo create(LoginType loginType, String token, String openId) {
        LoginInfo info = new LoginInfo();
        info.loginType = loginType;
        info.setExtraToken(token);
        info.setExtraOpenId(openId);
        return info;
    }
}
