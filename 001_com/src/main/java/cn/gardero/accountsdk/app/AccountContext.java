package cn.gardero.accountsdk.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.gardero.accountsdk.app.callback.ChangeCallback;
import cn.gardero.accountsdk.app.callback.CloseCallback;
import cn.gardero.accountsdk.app.callback.AgreementLinkListener;
import cn.gardero.accountsdk.app.callback.ExitCallback;
import cn.gardero.accountsdk.app.callback.LoginEventReporter;
import cn.gardero.accountsdk.app.callback.PayCallback;
import cn.gardero.accountsdk.app.callback.RealNameCallback;
import cn.gardero.accountsdk.app.callback.ShareCallback;

import com.renlaro.app.libraries.channel.ChannelInfo;
import com.renlaro.app.libraries.channel.LoginEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The account SDK's process-wide settings, filled in at init: the app context (whose activities it
 * follows, so pages can open from the one on top), the login entries and the page options.
 */
public class AccountContext {

    private static final AccountContext INSTANCE = new AccountContext();

    private Context context;
    private WeakReference<Activity> currentActivity;
    private List<LoginEntry> loginEntries = new ArrayList<>();
    private AgreementLinkListener agreementLinkListener;
    private LoginEventReporter loginEventReporter;
    private int loadingLayoutId;
    private AccountManager accountManager;
    private ShareCallback shareCallback;
    private PayCallback payCallback;
    private CloseCallback closeCallback;
    private ExitCallback exitCallback;
    private RealNameCallback realNameCallback;
    private ChangeCallback changeCallback;
    private String extraParam;
    private String userAgent;

    public static AccountContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
        ((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity != null && currentActivity.get() == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public List<LoginEntry> getLoginEntries() {
        return loginEntries;
    }

    public void setLoginEntries(List<LoginEntry> loginEntries) {
        this.loginEntries = loginEntries;
    }

    public AgreementLinkListener getAgreementLinkListener() {
        return agreementLinkListener;
    }

    public void setAgreementLinkListener(AgreementLinkListener agreementLinkListener) {
        this.agreementLinkListener = agreementLinkListener;
    }

    public LoginEventReporter getLoginEventReporter() {
        return loginEventReporter;
    }

    public void setLoginEventReporter(LoginEventReporter loginEventReporter) {
        this.loginEventReporter = loginEventReporter;
    }

    public int getLoadingLayoutId() {
        return loadingLayoutId;
    }

    /**
     * The config's layout (its themeRes) that the logging page shows while it waits.
     */
    public void setThemeRes(int themeRes) {
        this.loadingLayoutId = themeRes;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public void setAccountManager(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    /**
     * The channel used when the app's channel supplier gives none: the sub channel of the config.
     */
    public String getFallbackChannel() {
        return ChannelInfo.getSubChannel();
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void setCloseCallback(CloseCallback closeCallback) {
        this.closeCallback = closeCallback;
    }

    public void setExitCallback(ExitCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    public void setRealNameCallback(RealNameCallback realNameCallback) {
        this.realNameCallback = realNameCallback;
    }

    public void setChangeCallback(ChangeCallback changeCallback) {
        this.changeCallback = changeCallback;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
