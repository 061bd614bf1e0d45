package cn.gardero.accountsdk.app.fragment.thirdparty;

import android.app.Activity;

import cn.gardero.accountsdk.app.fragment.model.ThirdPartyLoginViewModel;
import cn.gardero.accountsdk.core.model.LoginType;

/**
 * QQ login page. The QQ open SDK is not part of this build (stand-in): where QQ is installed the
 * request is answered as an error, so the login page goes on with its own forms.
 */
public class QQLoginFragment extends BaseThirdPartyLoginFragment<ThirdPartyLoginViewModel> {

    @Override
    String getLoginName() {
        return "QQ";
    }

    @Override
    protected LoginType getLoginType() {
        return LoginType.QQ;
    }

    @Override
    protected void startLogin(Activity activity, ThirdPartyLoginCallback listener) {
        listener.onLoginRequestError(getLoginName(), "QQ登录不可用");
    }

    @Override
    protected String getWechatPackage() {
        return "com.tencent.mobileqq";
    }
}
