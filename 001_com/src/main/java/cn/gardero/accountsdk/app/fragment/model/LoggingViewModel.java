package cn.gardero.accountsdk.app.fragment.model;

import cn.gardero.accountsdk.app.AccountContext;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.LoginParam;

import com.renlaro.app.libraries.channel.LoginListener;
import com.renlaro.app.libraries.channel.ProfileListener;

/**
 * The logging page's model: runs the submitted login, then loads the profile of the saved login.
 */
public class LoggingViewModel extends BaseViewModel {

    private final MainLoginViewModel loginModel = new MainLoginViewModel();

    public void login(LoginParam param, LoginListener listener) {
        loginModel.login(false, param, listener);
    }

    public void loadProfile(LoginInfo loginInfo, ProfileListener listener) {
        AccountContext.getInstance().getAccountManager().refreshUserInfo(true, listener);
    }
}
