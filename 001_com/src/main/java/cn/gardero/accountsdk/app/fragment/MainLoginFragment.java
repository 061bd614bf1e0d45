/*
 * Hosts the login flow in one fragment. It first tries the mobile-auth page through
 * MobileAuthNavigator and falls back to phone or password forms in contentPanel; it can also hand
 * off to QQ or WeChat fragments. Every path that gets credentials ends in submitLogin, which runs
 * LoggingFragment and sends its outcome to onLoginInfo or onLoginError. Those store resultBundle,
 * which onDestroyView passes on as the page's final result. viewType, hasSwitched, loginLaunched
 * and loggingIn are shared between the callbacks and decide what back, cancel and visibility
 * changes do. A local broadcast can open a form with a prefilled account.
 */
package cn.gardero.accountsdk.app.fragment;

import cn.gardero.accountsdk.app.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.gardero.accountsdk.app.fragment.model.LoginParamFactory;
import cn.gardero.accountsdk.app.fragment.model.MainLoginViewModel;
import cn.gardero.accountsdk.app.fragment.thirdparty.QQLoginFragment;
import cn.gardero.accountsdk.app.fragment.thirdparty.WeChatLoginFragment;
import cn.gardero.accountsdk.app.fragment.view.LoginView;
import cn.gardero.accountsdk.app.fragment.view.LoginViewListener;
import cn.gardero.accountsdk.app.fragment.view.PasswordLoginView;
import cn.gardero.accountsdk.app.fragment.view.PhoneLoginView;
import cn.gardero.accountsdk.app.fragment.view.Refreshable;
import cn.gardero.accountsdk.app.uikit.fragment.BaseFragment;
import cn.gardero.accountsdk.app.uikit.fragment.FragmentResultListener.ResultCallback;
import cn.gardero.accountsdk.base.taskpool.TaskMode;
import cn.gardero.accountsdk.base.taskpool.TaskPool;
import cn.gardero.accountsdk.base.util.BundleBuilder;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.LoginParam;
import cn.gardero.accountsdk.core.model.LoginType;
import cn.gardero.accountsdk.library.network.stat.Page;

import com.renlaro.app.libraries.channel.ChannelLogger;
import com.renlaro.app.libraries.channel.LoginStatReporter;
import com.renlaro.app.libraries.channel.MobileAuthController;
import com.renlaro.app.libraries.channel.MobileAuthNavigator;
import com.renlaro.app.libraries.channel.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录主体界面
 * 涉及所有的登录事务处理
 */

public class MainLoginFragment extends BaseAccountFragment<MainLoginViewModel> implements LoginViewListener, Refreshable {

    /**
     * Keyed by LoginViewType.typeName(); each form view is built once and reused.
     */
    private Map<String, LoginView> viewCache  = new HashMap<>(2);
    private LoginViewType          viewType;
    private FrameLayout            contentPanel;
    private View                   backButton;
    /**
     * True after the mobile-auth page switched to another method, so back reopens that page
     * instead of leaving.
     */
    private boolean                hasSwitched;
    private String                 loginSource;  // 登录入口来源信息
    /**
     * Final result given to onResult in onDestroyView; it starts as a cancel and is replaced on
     * login success or error.
     */
    private Bundle                 resultBundle;
    private Context                context;
    /**
     * When true, cancels and errors from the auth pages close this fragment, since there is no
     * form behind them to fall back to.
     */
    private boolean                loginLaunched;
    private boolean                loggingIn;    //当前是否是登录过程中
    private BroadcastReceiver      openLoginReceiver;

    /**
     * Defaults to the phone form and a cancel result, so a page closed before any login reports a
     * cancel for "unknown".
     */
    public MainLoginFragment() {
        viewType = LoginViewType.PHONE;
        resultBundle = LoginBundles.toCancelBundle("unknown");
        openLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extras give the account name and account type; the type picks which form
                // opens.
                if ("cn.gardero.accounts.open_login_view".equals(intent.getAction())) {
                    String account = intent.getStringExtra("loginName");
                    String type = intent.getStringExtra("accountType");
                    LoginViewType viewType1 = LoginViewType.toLoginViewType(type);
                    Bundle extrasBundle = new Bundle();
                    // The phone form reads "mobile" and the other forms read "login_name". Any
                    // type other than PASSWORD ends in the phone view through getView.
                    if (viewType1 == LoginViewType.PHONE) {
                        extrasBundle.putString("mobile", account);
                    } else {
                        extrasBundle.putString("login_name", account);
                    }

                    showView(viewType1, extrasBundle);
                }
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.account_main_login_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo("MainLoginFragment", "onViewCreated()");
        }

        contentPanel = (FrameLayout) view.findViewById(R.id.ac_content_panel);
        backButton = view.findViewById(R.id.back);
        // After a switch, back re-runs the mobile-auth page; otherwise it leaves the login page.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSwitched) {
                    hideContent();
                    loadLoginView(true);
                } else {
                    handleBackPress();
                }
            }
        });

        // Both the content and the back button stay hidden until a form or auth page is chosen.
        hideContent();
    }

    private void hideContent() {
        backButton.setVisibility(View.GONE);
        contentPanel.setVisibility(View.GONE);
    }

    /**
     * Reports a stat and finishes this fragment.
     */
    private boolean handleBackPress() {
        LoginStatReporter.reportCodeSuccess();
        finishFragment();
        // Always false, so interceptBackPressed also calls the base handling after finishing.
        return false;
    }

    @Override
    public boolean interceptBackPressed() {
        if (handleBackPress()) {
            return true;
        }

        return super.interceptBackPressed();
    }

    /**
     * Starts a QQ or WeChat fragment and feeds its result back into this page. The extreme flag
     * sends PULLUP as the view type in place of the current form's type.
     */
    private void switchToFragment(@NonNull final Class<? extends BaseFragment> fragmentClazz, final boolean extremeConfirmFlag) {
        final LoginViewType viewType = extremeConfirmFlag ? LoginViewType.PULLUP : this.viewType;
        Bundle bundle = new BundleBuilder()
                .putSerializable("view_type", viewType)
                .getBundle();
        startFragmentWithCallback(fragmentClazz, bundle, new ResultCallback() {
            @Override
            public void onResult(@Nullable Bundle result) {
                // A null result is ignored, and the current page stays as it is.
                if (result == null) {
                    return;
                }

                switch (result.getInt("result", -1)) {
                    case 1: {
                        if (ChannelLogger.isEnabled()) {
                            ChannelLogger.logInfo("", "用户授权成功，拉起登录过程界面");
                        }

                        // Credentials from a successful third-party sign-in are turned into a
                        // LoginParam and go through the same submit path as the forms.
                        LoginParam param = LoginParamFactory.fromLoginInfo(LoginInfo.toObject(result));

                        submitLogin(param);
                        break;
                    }
                    case 0: {
                        String errorMessage = result.getString("errorMessage");
                        int errorCode = result.getInt("errorCode");

                        ToastUtil.showToast(errorMessage);
                        // An error or cancel closes this page only if it was opened straight into
                        // an auth page; otherwise the form stays visible.
                        closeIfLaunched();
                        break;
                    }
                    case -1: {
                        if (ChannelLogger.isEnabled()) {
                            ChannelLogger.logInfo("", "用户取消登录： " + fragmentClazz.getName());
                        }

                        closeIfLaunched();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Returns true only for QQ and WeChat, which have their own fragments; other types leave the
     * caller to pick a form.
     */
    private boolean startLoginType(LoginType loginType, boolean extremeConfirmFlag) {
        if (loginType == LoginType.QQ) {
            switchToFragment(QQLoginFragment.class, extremeConfirmFlag);
            return true;
        } else if (loginType == LoginType.WECHAT) {
            switchToFragment(WeChatLoginFragment.class, extremeConfirmFlag);
            return true;
        }

        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.context = getContext();

        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo("MainLoginFragment", "onActivityCreated()");
        }

        // A "login_type" extra means the page was opened to go straight to a third-party method.
        Bundle bundle = getExtras();
        if (bundle != null) {
            String to_login_view = bundle.getString("login_type");
            if (!TextUtils.isEmpty(to_login_view)) {
                // 从其他登录方式上拉拉起
                boolean done = startLoginType(LoginType.toLoginType(to_login_view), true);
                // On a successful hand-off the method returns here, so neither the mobile-auth
                // check nor the receiver registration below runs.
                if (done) {
                    loginLaunched = true;
                    return;
                }
            }
        }

        MobileAuthController authController = MobileAuthController.getInstance();
        // When mobile auth is ready its page is shown first; otherwise the phone form opens with
        // loginSource "login".
        if (authController.isLoginReady()) {
            contentPanel.setVisibility(View.GONE);
            loadLoginView(true);
        } else {
            loginSource = "login";
            showDefaultLogin();
        }

        // Registered here and unregistered in onDetach, both with the same context.
        if (context != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            IntentFilter filter = new IntentFilter("cn.gardero.accounts.open_login_view");
            manager.registerReceiver(openLoginReceiver, filter);
        }
    }

    private void showDefaultLogin() {
        showPhoneLogin(null);
    }

    private void loadLoginView(final boolean extreme) {
        // Only a page opened with extreme set lets closeIfLaunched finish this fragment; each
        // caller here passes true.
        loginLaunched = extreme;
        MobileAuthNavigator.openLoginPage(viewType, false, extreme, new ResultCallback() {
            @Override
            public void onResult(@Nullable Bundle result) {
                // Cleared first so only a -2 switch result leaves it set.
                hasSwitched = false;
                if (result == null) {
                    // 非法返回
                    closeIfLaunched();
                    return;
                }

                // 1 submits the login. 0 falls back to the phone form with loginSource "error". -1
                // closes the page if launched. -2 switches method. Any other value shows the phone
                // form.
                switch (result.getInt("result", -1)) {
                    case 1: {
                        if (ChannelLogger.isEnabled()) {
                            ChannelLogger.logInfo("", "用户授权成功，拉起登录过程界面");
                        }

                        LoginParam param = LoginParamFactory.fromLoginInfo(LoginInfo.toObject(result));
                        submitLogin(param);

                        LoginStatReporter.reportAuthFallback(true, "", extreme);
                        break;
                    }
                    case 0: {
                        String errorMessage = result.getString("errorMessage");
                        int errorCode = result.getInt("errorCode");

                        LoginStatReporter.reportAuthAttempt(false, result.getString("errorData"), extreme);

                        ToastUtil.showToast("运营商登录失败，请更换其他登录方式");
                        // loginSource reaches PhoneLoginView only when that view is first built in
                        // getView, so a cached phone view keeps its original source.
                        loginSource = "error";
                        showDefaultLogin();

                        LoginStatReporter.reportAuthFallback(false, errorCode + "-" + errorMessage, extreme);
                        break;
                    }
                    case -1:
                        //用户取消
                        closeIfLaunched();
                        LoginStatReporter.reportMobileAuthStart();
                        break;
                    case -2: {
                        // Set before dispatching, so back from the chosen method returns to the
                        // mobile-auth page.
                        hasSwitched = true;
                        LoginType loginType = LoginType.toLoginType(result.getString("toAccountType"));
                        if (LoginType.QQ == loginType) {
                            switchToFragment(QQLoginFragment.class, false);
                        } else if (LoginType.WECHAT == loginType) {
                            switchToFragment(WeChatLoginFragment.class, false);
                        } else if (LoginType.USER_ID == loginType) {
                            showPasswordLoginDefault();
                            LoginStatReporter.reportPageSwitch(Page.MOBILE_AUTH, Page.PASSWD_LOGIN);
                        } else if (LoginType.PHONE == loginType) {
                            loginSource = "change";
                            showDefaultLogin();
                            LoginStatReporter.reportPageSwitch(Page.MOBILE_AUTH, Page.SMS_LOGIN);
                        }
                        break;
                    }
                    // Unrecognised result codes fall back to the phone form.
                    default: {
                        showDefaultLogin();
                    }
                }
            }
        });
    }

    /**
     * Unlike the password path, this also makes the back button visible.
     */
    private void showPhoneLogin(String mobile) {
        backButton.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        if (mobile != null) {
            bundle.putString("mobile", mobile);
        }
        showView(LoginViewType.PHONE, bundle);
    }

    private void showPasswordLoginDefault() {
        showPasswordLogin(null);
    }

    private void showPasswordLogin(String loginName) {
        Bundle bundle = new Bundle();
        if (loginName != null) {
            bundle.putString("login_name", loginName);
        }
        showView(LoginViewType.PASSWORD, bundle);
    }

    /**
     * Swaps the single child of contentPanel for the cached view of this type. It then hands the
     * bundle to restoreState so the form can prefill fields; an empty bundle prefills nothing.
     */
    private void showView(LoginViewType viewType, Bundle bundle) {
        // Stored so onResume, onStop, onDestroyView and the login result handlers act on the form
        // currently shown.
        this.viewType = viewType;
        contentPanel.setVisibility(View.VISIBLE);
        contentPanel.removeAllViews();
        LoginView loginView = getView(this.viewType);
        contentPanel.addView(loginView.getView());
        loginView.restoreState(bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo("MainLoginFragment", "onDestroyView()");
        }
        // Releases only the form on screen; other cached views are not released here.
        getView(viewType).release();
        hideSoftInput();
        // Delivers the last stored outcome: a success, an error, or the constructor's default
        // cancel.
        onResult(resultBundle);
    }

    /**
     * Builds on first use and caches by type name. PASSWORD gets a PasswordLoginView and every
     * other type a PhoneLoginView, each with its matching child view model.
     */
    private LoginView getView(LoginViewType type) {
        String typeName = type.typeName();
        LoginView loginView = viewCache.get(typeName);
        if (loginView != null) {
            return loginView;
        }

        MainLoginViewModel viewModel = getViewModel();
        if (type == LoginViewType.PASSWORD) {
            loginView = new PasswordLoginView(context);
            loginView.setViewModel(viewModel.getPasswordViewModel());
        } else {
            // Uses the context saved in onActivityCreated, so a view built before then receives
            // null.
            loginView = new PhoneLoginView(context, loginSource, this);
            loginView.setViewModel(viewModel.getPhoneViewModel());
        }

        loginView.setListener(this);
        viewCache.put(typeName, loginView);
        return loginView;
    }

    /**
     * 登录表单提交
     */
    @Override
    public void submitLogin(LoginParam param) {
        hideSoftInput();

        // A manual ST login without a service ticket cannot go ahead, so the user is sent to the
        // form for their last login method.
        if (param.loginType == LoginType.ST
            && param.isUserManual
            && TextUtils.isEmpty(param.serviceTicket)) {

            // 免密登录来自用户手动点击登录
            handleLastLogin(param);
            return;
        }

        startLogging(param);
    }

    /**
     * PHONE prefills the phone form with the account, and QQ or WeChat restart that flow. Any
     * other last type, or none, opens the password form with the account.
     */
    private void handleLastLogin(LoginParam param) {
        if (param.lastLoginType != null) {
            switch (param.lastLoginType) {
                case PHONE:
                    showPhoneLogin(param.account);
                    break;
                case QQ:
                case WECHAT: {
                    startLoginType(param.lastLoginType, false);
                    break;
                }
                default:
                    showPasswordLogin(param.account);
                    break;
            }
        } else {
            showPasswordLogin(param.account);
        }
    }

    private void startLogging(LoginParam param) {
        final LoginType loginType = param.loginType;

        Bundle bundle = new BundleBuilder()
                .putParcelable("loginParam", param)
                .getBundle();

        // Must be set before the logging fragment covers this page so that onShow (the launcher's
        // call on the page below the top) hides it.
        loggingIn = true;
        // LoggingFragment gets the LoginParam under "loginParam" and reports back the same result
        // codes that LoginBundles builds.
        startFragmentWithCallback(LoggingFragment.class, bundle, new ResultCallback() {
            @Override
            public void onResult(Bundle result) {
                if (result == null) {
                    if (ChannelLogger.isEnabled()) {
                        ChannelLogger.logInfo("", "登录过程结束，但是结果为NULL");
                    }

                    return;
                }

                // The raw logging result goes to onResult first; the switch below then updates
                // resultBundle and the UI.
                MainLoginFragment.this.onResult(result);
                switch (result.getInt("result", -1)) {
                    case 1: {
                        onLoginInfo(LoginInfo.toObject(result));
                        break;
                    }
                    case 0: {
                        String errorMessage = result.getString("errorMessage");
                        int errorCode = result.getInt("errorCode");
                        onLoginError(loginType, errorCode, errorMessage);
                        break;
                    }
                    // A cancelled logging step only logs; the form stays as it was.
                    case -1: {
                        if (ChannelLogger.isEnabled()) {
                            ChannelLogger.logInfo("", "用户取消登录： " + loginType.typeName());
                        }
                        break;
                    }
                }
            }
        });
    }

    private void closeIfLaunched() {
        if (loginLaunched) {
            finishFragment();
        }
    }

    private void onLoginInfo(LoginInfo loginInfo) {
        // Stored before the view update, so restoreVisibility sees result 1 and keeps the page
        // hidden.
        resultBundle = LoginBundles.toSuccessBundle(loginInfo);

        // the first three login types (by declaration order) have a login view
        switch (loginInfo.loginType.ordinal()) {
            // For the remaining types there is no form to show the result, so the page finishes
            // straight away.
            case 0:
            case 1:
            case 2:
                getView(viewType).showLoginResult(loginInfo);
                break;
            default:
                if (ChannelLogger.isEnabled()) {
                    ChannelLogger.logInfo("", "没有LoginView支持的，直接关闭当前界面");
                }

                finishFragment();
                break;
        }
    }

    private void onLoginError(LoginType loginType, int errorCode, String errorMessage) {
        resultBundle = LoginBundles.toErrorBundle(loginType.typeName(), errorMessage, errorCode);

        // MOBILE_AUTH errors get no toast here.
        if (LoginType.MOBILE_AUTH != loginType) {
            ToastUtil.showToast(errorMessage);
        }

        // dispatch by the login type's declaration order
        switch (loginType.ordinal()) {
            case 0:
            case 1:
            case 2:
                getView(viewType).showError(errorCode, errorMessage);
                break;
            // Type with ordinal 6 falls back to the phone form instead of showing an inline error.
            case 6:
                showDefaultLogin();
                break;
            // Other types finish only when the page was opened straight into an auth page.
            default:
                if (loginLaunched) {
                    finishFragment();
                }
                break;
        }
    }

    @Override
    public void popCurrentFragment() {
        finishFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo("MainLoginFragment", "onResume()");
        }

        // Uses the form for the current viewType, building it if it is not cached yet.
        LoginView currentView = getView(viewType);
        if (currentView != null) {
            currentView.showLoading();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo("MainLoginFragment", "onStop()");
        }

        LoginView currentView = getView(viewType);
        if (currentView != null) {
            currentView.hideLoading();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (context != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            manager.unregisterReceiver(openLoginReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo("MainLoginFragment", "onDestroy()");
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo("MainLoginFragment", "onCover()");
        }

        // Hides the page behind the logging fragment so it does not flash through; onHide
        // undoes this.
        if (loggingIn && getRootViewGroup() != null) {
            getRootViewGroup().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onHide() {
        super.onHide();

        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo("MainLoginFragment", "onUncover()");
        }

        if (loggingIn) {
            // restoreVisibility is posted to the UI queue with a delay of 1 rather than run
            // inline.
            TaskPool.postDelayed(TaskMode.UI, new Runnable() {
                @Override
                public void run() {
                    restoreVisibility();
                }
            }, 1);
        }

        // Cleared on every onHide; the posted restoreVisibility does not check it.
        loggingIn = false;
    }

    private void restoreVisibility() {
        ViewGroup rootViewGroup = getRootViewGroup();
        // Only undoes the INVISIBLE set by onShow, and skips that once a successful login is
        // stored. For example, after an error resultBundle holds 0 and the page reappears; after
        // success it holds 1 and stays hidden while it closes.
        if (rootViewGroup != null &&
                rootViewGroup.getVisibility() == View.INVISIBLE
                && resultBundle.getInt("result") != 1) {
            rootViewGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh() {
        // Same steps as back after a switch: hide the forms and reopen the mobile-auth page as
        // extreme.
        hideContent();
        loadLoginView(true);
    }
}
