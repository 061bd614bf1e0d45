package cn.gardero.accountsdk.app.fragment.model;

import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.LoginParam;
import cn.gardero.accountsdk.core.model.LoginType;
import cn.gardero.accountsdk.library.network.common.ErrorCode;

import com.renlaro.app.libraries.channel.AccountApi;
import com.renlaro.app.libraries.channel.ChannelInfo;
import com.renlaro.app.libraries.channel.LoginListener;
import com.renlaro.app.libraries.channel.LoginResponse;
import com.renlaro.app.libraries.channel.AccountResultCallback;
import com.renlaro.app.libraries.channel.TicketInfo;

/**
 * The login page's model: runs a login of the given LoginParam through the account api and
 * reports the LoginInfo (or the failure) to the listener.
 */
public class MainLoginViewModel extends BaseViewModel {

    private final PwdLoginViewModel passwordViewModel = new PwdLoginViewModel();
    private final PhoneLoginViewModel phoneViewModel = new PhoneLoginViewModel();

    public PwdLoginViewModel getPasswordViewModel() {
        return passwordViewModel;
    }

    public PhoneLoginViewModel getPhoneViewModel() {
        return phoneViewModel;
    }

    /**
     * background: a login with no page of its own (the ticket refresh and the account switch).
     */
    public void login(boolean background, final LoginParam param, final LoginListener listener) {
        final String type = param.loginType.typeName();
        String source = ChannelInfo.getSubChannel();
        if (param.loginType == LoginType.ST) {
            AccountApi.getInstance().loginWithServiceTicket(param.serviceTicket, background ? 1 : 0, param.account, "",
                    new AccountResultCallback<TicketInfo>() {
                        @Override
                        public void onResult(boolean success, int code, String message, TicketInfo data) {
                            if (success && data != null) {
                                listener.onLoginSuccess(toLoginInfo(param, data.uid, data.serviceTicket, false));
                            } else {
                                listener.onLoginFailed(type, message, code);
                            }
                        }
                    });
        } else if (param.loginType == LoginType.PHONE) {
            AccountApi.getInstance().loginWithSmsCode(param.account, param.getExtraCode(), source, "",
                    new AccountResultCallback<LoginResponse>() {
                        @Override
                        public void onResult(boolean success, int code, String message, LoginResponse data) {
                            if (success && data != null) {
                                listener.onLoginSuccess(toLoginInfo(param, data.uid, data.serviceTicket, data.isNewAccount));
                            } else {
                                listener.onLoginFailed(type, message, code);
                            }
                        }
                    });
        } else {
            listener.onLoginFailed(type, ErrorCode.getMessage(-3), -3);
        }
    }

    private static LoginInfo toLoginInfo(LoginParam param, long uid, String serviceTicket, boolean isNewAccount) {
        LoginInfo info = new LoginInfo();
        info.userId = uid;
        info.serviceTicket = serviceTicket;
        info.loginType = param.loginType;
        info.account = param.account;
        info.isNewAccount = isNewAccount;
        info.loginTime = System.currentTimeMillis();
        return info;
    }
}
