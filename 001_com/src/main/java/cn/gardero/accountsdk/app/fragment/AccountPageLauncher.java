/*
 * Routes login-related page requests: a request's source key picks a fragment class from a static
 * table, and that page is shown either in the SDK's own activity or inside a caller's activity.
 * The request is turned into an argument bundle by buildArgs. When the page finishes, its integer
 * "result" is mapped onto LoginStateListener calls. The bind-phone key has no fragment and is
 * handed to BindPhoneViewController instead. Unknown keys are reported to the listener as error
 * -201. openWebPage starts the web activity from the application context.
 */
package cn.gardero.accountsdk.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import cn.gardero.accountsdk.app.AccountContext;
import cn.gardero.accountsdk.app.AccountMainActivity;
import cn.gardero.accountsdk.app.callback.LoginRequest;
import cn.gardero.accountsdk.app.callback.LoginStateListener;
import cn.gardero.accountsdk.app.fragment.view.BindPhoneViewController;
import cn.gardero.accountsdk.app.uikit.fragment.BaseFragment;
import cn.gardero.accountsdk.app.uikit.fragment.FragmentLauncher;
import cn.gardero.accountsdk.app.uikit.fragment.FragmentResultListener.ResultCallback;
import cn.gardero.accountsdk.base.util.BundleBuilder;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.webview.ui.WebActivity;

import com.renlaro.app.libraries.channel.SdkAppContext;
import com.renlaro.app.libraries.channel.ChannelInfo;
import com.renlaro.app.libraries.channel.LoginStatReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面启动入口辅助类
 */

public class AccountPageLauncher {

    /**
     * Source keys that a LoginRequest can carry; launch compares them with request.getSource().
     */
    public static class PageKeys {
        public static final String PAGE_LOGIN_MAIN = "p_login_main";
        public static final String PAGE_BIND_PHONE = "p_bd_phone";
    }

    /**
     * Source key to fragment class; launch and launchInActivity look up request.getSource() here,
     * and a missing entry sends them down the fallback path.
     */
    private static Map<String, Class<? extends BaseFragment>> pageClasses = new HashMap<>(4);

    static {
        // This is the only entry, so PAGE_BIND_PHONE and any other key look up to null.
        pageClasses.put(PageKeys.PAGE_LOGIN_MAIN, MainLoginFragment.class);
    }

    /**
     * Shows the page for request.getSource() in AccountMainActivity and forwards its result to
     * listener, which may be null; with no listener, pg_need_callback is false and results are
     * dropped.
     */
    public static void launch(@NonNull Context context,
                              @NonNull final LoginRequest request,
                              final LoginStateListener listener) {

        Bundle bundle = buildArgs(request, listener != null);
        // Looked up before the branch, so the bundle is built even when no fragment is found.
        Class<? extends BaseFragment> clazz = pageClasses.get(request.getSource());

        if (clazz == null) {
            // Bind-phone has no fragment; it uses the current login's user id and service ticket.
            if (PageKeys.PAGE_BIND_PHONE.equals(request.getSource())) {
                AccountContext accountContext = AccountContext.getInstance();
                LoginInfo loginInfo = accountContext.getAccountManager().getLoginInfo();

                BindPhoneViewController controller = new BindPhoneViewController(request, listener);
                // userId goes through String.valueOf, so a numeric id such as 1024 becomes "1024".
                controller.startBind(ChannelInfo.getSubChannel(), String.valueOf(loginInfo.userId), loginInfo.serviceTicket);
            } else {
                if (listener != null) {
                    // -201 is the code for an unknown page; with no listener the request is
                    // dropped silently.
                    listener.onRequestError(request, -201, "请求界面不存在");
                }
            }
            return;
        }

        // The callback is passed with the launch, so results arrive whenever the hosted fragment
        // reports them.
        AccountMainActivity.launchFragmentWithCallback(context, clazz, bundle, new ResultCallback() {
            @Override
            public void onResult(@Nullable Bundle result) {
                if (listener == null || result == null) {
                    return;
                }

                // A bundle without "result" falls back to -1 and counts as onStart. 0 becomes
                // onRequestError with code -9999 and an empty message, and 1 becomes onFinish. Any
                // other value, such as the switch code -2, triggers no listener call.
                switch (result.getInt("result", -1)) {
                    case -1:
                        listener.onStart(request);
                        break;
                    case 0:
                        listener.onRequestError(request, -9999, "");
                        break;
                    case 1:
                        listener.onFinish(request);
                        break;
                }
            }
        });

    }

    /**
     * Same lookup and result mapping as launch, but the fragment is added to the given activity.
     * Here the bind-phone key has no special branch, so it is reported as -201.
     */
    public static void launchInActivity(@NonNull FragmentActivity activity,
                              @NonNull final LoginRequest request,
                              final LoginStateListener listener) {

        Bundle bundle = buildArgs(request, listener != null);
        Class<? extends BaseFragment> clazz = pageClasses.get(request.getSource());

        // An unknown key returns before any fragment is added.
        if (clazz == null) {
            if (listener != null) {
                listener.onRequestError(request, -201, "请求界面不存在");
            }
            return;
        }

        // A false return from addFragmentToActivity is reported with the same -201 as an unknown
        // key.
        if (!FragmentLauncher.addFragmentToActivity(activity, clazz, bundle, new ResultCallback() {
            @Override
            public void onResult(@Nullable Bundle result) {
                if (listener == null || result == null) {
                    return;
                }

                switch (result.getInt("result", -1)) {
                    case -1:
                        listener.onStart(request);
                        break;
                    case 0:
                        listener.onRequestError(request, -9999, "");
                        break;
                    case 1:
                        listener.onFinish(request);
                        break;
                }
            }
        })) {
            // Reached only when adding the fragment failed.
            if (listener != null) {
                listener.onRequestError(request, -201, "请求界面不存在");
            }
        }
    }

    /**
     * Flattens the request into page arguments. The redirect URL goes under pg_title, and the full
     * request bundle is nested under pg_param_map. hasCallback tells the page whether anyone is
     * listening for its result.
     */
    public static Bundle buildArgs(LoginRequest request, boolean hasCallback) {
        return new BundleBuilder()
                .putString("pg_title", request.getRedirectUrl())
                .putBoolean("pg_cancelable", request.isCancelable())
                .putString("page_from", request.getScene())
                .putBoolean("pg_need_callback", hasCallback)
                .putBundle("pg_param_map", request.toBundle())
                .getBundle();
    }

    /**
     * Opens the main login page from any Context; the caller's args are passed through unchanged
     * rather than built by buildArgs.
     */
    public static void launchLoginMain(@NonNull Context context, @Nullable Bundle args, ResultCallback callback) {
        AccountMainActivity.launchFragmentWithCallback(context, pageClasses.get(PageKeys.PAGE_LOGIN_MAIN), args, callback);
    }

    /**
     * Activity variant that goes through launchFragmentForResult instead of
     * launchFragmentWithCallback.
     */
    public static void launchLoginMainFromActivity(@NonNull Activity activity, @Nullable Bundle args, ResultCallback callback) {
        AccountMainActivity.launchFragmentForResult(activity, pageClasses.get(PageKeys.PAGE_LOGIN_MAIN), args, callback);
    }

    public static void openWebPage(String title, boolean cancelable, String url) {
        // Uses the application context, so FLAG_ACTIVITY_NEW_TASK below is required for
        // startActivity to work outside an Activity.
        Intent intent = new Intent(SdkAppContext.getAppContext(), WebActivity.class);
        intent.putExtra("_url", url);
        intent.putExtra("close_by_back_key", true);
        intent.putExtra("show_top_bar", true);
        intent.putExtra("cancelable", cancelable);
        intent.putExtra("view_title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The setup stat is reported only if startActivity did not throw; failures are printed and
        // not passed to any caller.
        try {
            SdkAppContext.getAppContext().startActivity(intent);
            LoginStatReporter.reportSetupDone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
