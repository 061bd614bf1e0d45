/*
 * Runs the login flow in two steps. onActivityCreated reads a LoginParam from the extras and
 * starts login through the view model. A successful login stores and saves the LoginInfo, then
 * asks for the user profile. If no profile comes back, a refresh button appears and retries only
 * the profile load. A profile finishes with a success result, while failure, cancellation or a
 * missing parameter finish with error or cancel results.
 */
package cn.gardero.accountsdk.app.fragment;

import cn.gardero.accountsdk.app.R;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.gardero.accountsdk.app.AccountContext;
import cn.gardero.accountsdk.app.fragment.model.LoggingViewModel;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.LoginParam;
import cn.gardero.accountsdk.core.model.UserProfile;

import com.renlaro.app.libraries.channel.ChannelLogger;
import com.renlaro.app.libraries.channel.LoginListener;
import com.renlaro.app.libraries.channel.LoginManager;
import com.renlaro.app.libraries.channel.ProfileListener;

public class LoggingFragment extends BaseAccountFragment<LoggingViewModel> implements LoginListener, ProfileListener {

    private FrameLayout loadingContainer;
    private ViewGroup container;
    private TextView refreshView;

    private LoginInfo loginInfo;


    @Override
    public int getLayoutId() {
        return R.layout.account_logging_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = (ViewGroup) view.findViewById(R.id.container);
        refreshView = (TextView) view.findViewById(R.id.refresh);
        loadingContainer = (FrameLayout) view.findViewById(R.id.loading_container);

        //加载中页面
        if (AccountContext.getInstance().getLoadingLayoutId() > 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(AccountContext.getInstance().getLoadingLayoutId(), loadingContainer, true);
        }

        // Start in the loading state with the retry button hidden.
        container.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);


        //设置角色信息获取失败的页面刷新按钮
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新获取角色信息
                startLogin(loginInfo);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a LoginParam the fragment returns a cancel result with the account type
        // "unknown" and closes.
        LoginParam loginParam = getExtras().getParcelable("loginParam");
        if (loginParam == null) {
            finishLogin(LoginBundles.toCancelBundle("unknown"));
            return;
        }

        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo("LoggingFragment", "startLogin...");
        }

        // This fragment is the callback for both login and profile results.
        getViewModel().login(loginParam, this);
    }

    @Override
    public void onLoginSuccess(LoginInfo loginInfo) {
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo("LoggingFragment", "onLoginSuccess...");
        }
        this.loginInfo = loginInfo;

        // Saved before the profile request, so the login info is kept even if that request fails.
        LoginManager.saveLoginInfo(this.loginInfo);

        //获取角色信息
        startLogin(this.loginInfo);
    }

    /**
     * Despite the name, this loads the profile only; it also resets the views from the retry state
     * back to loading.
     */
    private void startLogin(LoginInfo loginInfo) {
        refreshView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);

        getViewModel().loadProfile(loginInfo,this);
    }

    @Override
    public void onLoginFailed(String accountType, String message, int errorCode) {
        finishLogin(LoginBundles.toErrorBundle(accountType, message, errorCode));
    }

    @Override
    public void onLoginCancelled(String accountType) {
        finishLogin(LoginBundles.toCancelBundle(accountType));
    }

    private void finishLogin(Bundle bundle) {
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo("LoggingFragment", "onLoginFinish...");
        }
        // The result is delivered before the fragment is popped.
        onResult(bundle);
        finishFragment();
    }

    @Override
    public boolean interceptBackPressed() {
        // Returns true for every back press.
        return true;
    }

    @Override
    public void onProfile(@Nullable UserProfile userProfile) {
        // A null profile keeps the fragment open for a retry instead of finishing.
        if (userProfile == null) {
            //获取角色信息失败，显示页面重试
            refreshView.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        } else {
            // Requires onLoginSuccess to have run first, as loginInfo is only set there.
            loginInfo.isNewAccount = userProfile.isNewUser;

            finishLogin(LoginBundles.toSuccessBundle(loginInfo));
        }
    }

}
