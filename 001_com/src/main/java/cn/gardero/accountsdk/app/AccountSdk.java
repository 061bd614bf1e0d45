/*
 * Public static entry point of the account SDK. init wires a LoginConfig into the channel layer,
 * the shared AccountContext singleton, the task pool and the network stack, then creates the
 * AccountManager that the other methods delegate to. Each other call (login, logout, profile,
 * session and token queries, page launch) fetches that manager from AccountContext. While the
 * manager is still null, those calls return false, null, 0 or nothing, or pass null to their
 * callback, most of them after logging a warning. Results come back through small adapter
 * listeners that turn internal models such as LoginInfo and UserProfile into public callback
 * types, and they do nothing when the caller's listener is null.
 */
package cn.gardero.accountsdk.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import cn.gardero.accountsdk.app.callback.ErrorListener;
import cn.gardero.accountsdk.app.callback.LoginRequest;
import cn.gardero.accountsdk.app.callback.LoginResult;
import cn.gardero.accountsdk.app.callback.LoginStateListener;
import cn.gardero.accountsdk.app.callback.ProfileCallback;
import cn.gardero.accountsdk.app.callback.SdkUserProfile;
import cn.gardero.accountsdk.base.taskpool.TaskMode;
import cn.gardero.accountsdk.base.taskpool.TaskPool;
import cn.gardero.accountsdk.base.util.JsonUtil;
import cn.gardero.accountsdk.base.util.LocalStore;
import cn.gardero.accountsdk.base.util.StreamCloser;
import cn.gardero.accountsdk.core.model.GetNeedSetInfo;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.UserProfile;
import cn.gardero.accountsdk.core.model.UserProfileModel.NeedSetInfoCallback;

import com.renlaro.app.libraries.channel.SdkAppContext;
import com.renlaro.app.libraries.channel.NetworkBootstrap;
import com.renlaro.app.libraries.channel.ChannelSdkConfig;
import com.renlaro.app.libraries.channel.ChannelInfo;
import com.renlaro.app.libraries.channel.ChannelInitializer2;
import com.renlaro.app.libraries.channel.ChannelLogger;
import com.renlaro.app.libraries.channel.FallbackProvider;
import com.renlaro.app.libraries.channel.LogUtils;
import com.renlaro.app.libraries.channel.LoginConfig;
import com.renlaro.app.libraries.channel.LoginEntry;
import com.renlaro.app.libraries.channel.LoginListener;
import com.renlaro.app.libraries.channel.LogoutListener;
import com.renlaro.app.libraries.channel.MobileAuthController;
import com.renlaro.app.libraries.channel.NetworkConfigurator;
import com.renlaro.app.libraries.channel.ProfileListener;
import com.renlaro.app.libraries.channel.RedirectUriHolder;
import com.renlaro.app.libraries.channel.AccountResultCallback;
import com.renlaro.app.libraries.channel.RouteConfig;
import com.renlaro.app.libraries.channel.AccountApi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSdk {

    /**
     * 初始化
     */
    public static void init(@NonNull LoginConfig config) {
        // Requires a non-null Context in the config, otherwise throws IllegalArgumentException
        // before any state is touched. The steps below run in order: channel layer, callbacks,
        // task-pool error handler, redirect URIs, route config, network, AccountContext fields and
        // finally the AccountManager. Until the manager is published, callers still see the SDK as
        // uninitialized.
        Context context = config.getContext();
        if (context == null) {
            throw new IllegalArgumentException("Context in AccountConfiguration must not null!");
        }

        // The channel config is filled from the LoginConfig getters. The fallback provider does
        // not copy a value; it asks AccountContext on each call, so it reflects whatever fallback
        // channel is stored there at that moment.
        ChannelSdkConfig cfg = new ChannelSdkConfig.Builder(context)
            .setChannelProvider(config.getChannelSupplier())
            .setChannelName(config.getProductId())
            .setChannelCode(config.getClientKey())
            .setSubChannel(config.getChannel())
            .setDebugMode(config.isAutoFinish())
            .setFallbackProvider(new FallbackProvider() {
                @Override
                public String getFallbackChannel() {
                    return AccountContext.getInstance().getFallbackChannel();
                }
            })
            .setAppSecret(cn.gardero.accountsdk.app.SdkConfig.VERSION_NAME)
            .build();

        // The channel layer is initialized with the built config before any AccountContext
        // callbacks or network setup.
        ChannelInitializer2.getInstance().asInitializer().init(cfg);
        AccountContext.getInstance().setExitCallback(config.getExitCallback());
        AccountContext.getInstance().setRealNameCallback(config.getRealNameCallback());
        AccountContext.getInstance().setChangeCallback(config.getChangeCallback());

        // Background TaskPool threads get their own uncaught-exception handler. The error is
        // logged with thread name and id only in channel debug mode, then passed on.
        TaskPool.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (ChannelInfo.isDebugMode()) {
                    LogUtils.errorException(e, "BG-TASKPOOL", t.getName(), t.getId());
                }
                // Forwards to the process default handler when one is set; with none set, the
                // exception goes no further than the optional debug log.
                if (Thread.getDefaultUncaughtExceptionHandler() != null) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(t, e);
                }
            }
        });
        // 防止初始化异常失败
        try {
            // Both redirect URIs are URL-encoded as UTF-8 before they are stored in
            // RedirectUriHolder. Any exception here is printed and init carries on.
            String uri = "http://jaldedex.ackerman" + "/" + "login" + "/"
                + "onRecheckSuccess";
            RedirectUriHolder.setRedirectUri(URLEncoder.encode(uri, "utf-8"));

            String altUri = "http://jaldedex.ackerman" + "/" + "login" + "/"
                + "onMobileAuthSuccess";
            RedirectUriHolder.setAltRedirectUri(URLEncoder.encode(altUri, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The route table (the SDK's server for each api) is in place before the network starts.
        loadConfig(config.isDebugMode(), null);
        // Network bootstrap runs with the DNS resolver, mock provider and debug flag taken from
        // the config.
        NetworkBootstrap.init(config.getDnsResolver(), config.getMockProvider(), config.isDebugMode());
        List<LoginEntry> entries = config.getLoginEntries();
        // AccountContext is filled with the context, login entries and host callbacks before the
        // AccountManager is created and published.
        AccountContext.getInstance().setContext(context);
        AccountContext.getInstance().setLoginEntries(entries);
        AccountContext.getInstance().setShareCallback(config.getShareCallback());
        AccountContext.getInstance().setPayCallback(config.getPayCallback());
        AccountContext.getInstance().setCloseCallback(config.getCloseCallback());
        AccountContext.getInstance().setAgreementLinkListener(config.getAgreementLinkListener());
        AccountContext.getInstance().setLoginEventReporter(config.getStatCallback());

        // The manager is published in AccountContext before its own init runs. From this point the
        // public methods stop treating the SDK as uninitialized, even though manager.init(config)
        // is still pending.
        AccountManager manager = new AccountManager();
        AccountContext.getInstance().setAccountManager(manager);
        AccountContext.getInstance().setThemeRes(config.getThemeRes());

        AccountContext.getInstance().setExtraParam(config.getExtraParam());
        AccountContext.getInstance().setUserAgent(config.getUserAgent());

        // The mobile-auth controller's pre-login starts before manager.init(config), which is the
        // last step of init.
        MobileAuthController.getInstance().preLogin();

        manager.init(config);
    }

    /**
     * 加载 sysconfig
     *
     * @param isDebug  是否测试环境
     * @param callback 回调
     */
    private static void loadConfig(final boolean isDebug, final Runnable callback) {
        // Config source order: the string cached in LocalStore under the fixed key comes first,
        // and the bundled assets file is read only when that string is absent.
        String fileName = "sysconfig";
        String key = "EFDE49D592F1659720EF84E5601E633E";
        String jsonCfg = LocalStore.getString(key, null);
        if (jsonCfg == null) {
            try {
                LogUtils.info("BG-NETWORK", "没有上次缓存，读取默认文件");
                InputStream is = SdkAppContext.getAppContext().getAssets().open(fileName);
                JSONObject obj = new JSONObject(StreamCloser.readString(is));
                is.close();

                // The assets file holds two sections. "d" is taken in debug mode and "r"
                // otherwise, and that section's string becomes the config text.
                if (isDebug) {
                    jsonCfg = obj.optString("d");
                } else {
                    jsonCfg = obj.optString("r");
                }
                LogUtils.info("BG-NETWORK", "默认配置：", jsonCfg);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // JSON数据转化
        RouteConfig result = JsonUtil.fromJson(jsonCfg, RouteConfig.class);
        LogUtils.info("加载本地config成功");
        // The local route config is set synchronously, so routes exist as soon as init continues;
        // the remote query below may replace it later.
        ChannelInfo.setRouteConfig(result);

        // The server copy is fetched asynchronously. On success it replaces the route config, its
        // DNS settings are applied and the optional callback runs. On failure nothing changes: the
        // local config stays in effect and the callback is not run. init passes a null callback.
        AccountApi.getInstance().queryInitialConfig(new AccountResultCallback<RouteConfig>() {
            @Override
            public void onResult(boolean success, int errorCode, String errorMessage, RouteConfig result) {
                if (success) {
                    ChannelInfo.setRouteConfig(result);
                    NetworkConfigurator.applyDnsConfig(result);
                    if (callback != null) {
                        callback.run();
                    }
                }
            }
        });
    }

    /**
     * 是否是已登录状态
     */
    public static boolean isLoggedIn() {
        // Returns false with a warning before init; otherwise the manager decides.
        AccountManager manager = AccountContext.getInstance().getAccountManager();
        if (manager == null) {
            ChannelLogger.logWarn("AccountSDK", "invoke init first!");
            return false;
        }
        return manager.isLoggedIn();
    }

    /**
     * 初始化完成后调用登录
     *
     * @param bundle   配置信息
     * @param listener 登录结果监听器
     */
    public static void login(final Bundle bundle, final cn.gardero.accountsdk.app.callback.LoginListener listener) {
        // Before init this only logs a warning, and the listener is never called.
        final AccountManager manager = AccountContext.getInstance().getAccountManager();
        if (manager == null) {
            ChannelLogger.logWarn("AccountSDK", "invoke init first!");
            return;
        }
        // When a login is already running, the earlier one is asked to cancel and the new login is
        // delayed.
        if (manager.isBusy()) {
            Context context = AccountContext.getInstance().getContext();
            if (context != null) {
                // sendBroadcastSync delivers the cancel action to local receivers before it
                // returns. With no stored context the broadcast is skipped, but the delayed login
                // still runs.
                LocalBroadcastManager.getInstance(context).sendBroadcastSync(
                    new Intent("cn.gardero.accounts.cancel_last_logging"));
            }
            // In the busy case the new login starts 100 ms later in UI task mode, after the
            // cancelled flow has had that time to react. Otherwise it starts at once on the
            // caller's thread.
            TaskPool.executeDelay(TaskMode.UI, new Runnable() {

                @Override
                public void run() {
                    doLogin(manager, bundle, listener);
                }

            }, 100);
        } else {
            doLogin(manager, bundle, listener);
        }
    }

    /**
     * Turns the internal login outcome into the public LoginListener calls; listener may be null.
     */
    private static void doLogin(final AccountManager manager, Bundle bundle,
                                final cn.gardero.accountsdk.app.callback.LoginListener listener) {
        // manager.initialize takes the bundle and an internal listener, and each of its three
        // outcomes is forwarded to the matching public listener method.
        manager.initialize(bundle, new LoginListener() {
            @Override
            public void onLoginSuccess(LoginInfo info) {
                // Only userId, loginType, account, serviceTicket and isNewAccount are copied into
                // the public LoginResult; getLoginInfo and getLastLoginInfo use the same mapping.
                LoginResult result = new LoginResult(info.userId, info.loginType, info.account, info.serviceTicket,
                    info.isNewAccount);
                if (listener != null) {
                    listener.onLoginResult(result);
                }
            }

            @Override
            public void onLoginFailed(String loginType, String errorMessage, int errorCode) {
                if (listener != null) {
                    listener.onFailure(loginType, errorMessage, errorCode);
                }
            }

            @Override
            public void onLoginCancelled(String accountType) {
                if (listener != null) {
                    listener.onLoginCancelled(accountType);
                }
            }
        });
    }

    /**
     * 登出
     */
    public static void logout(final ErrorListener listener) {
        // Before init this logs a warning and returns without calling the listener. Afterwards,
        // the manager's success and failure map to onSuccess and onFail.
        final AccountManager manager = AccountContext.getInstance().getAccountManager();
        if (manager == null) {
            ChannelLogger.logWarn("AccountSDK", "invoke init first!");
            return;
        }
        manager.logout(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onLogoutFailed(String errorMsg, int errorCode) {
                if (listener != null) {
                    listener.onFail(errorMsg, errorCode);
                }
            }
        });
    }

    /**
     * 用户信息
     *
     * @param refresh  是否刷新
     * @param callback 结果
     */
    @Nullable
    public static void getUserProfile(boolean refresh, final ProfileCallback callback) {
        // Before init the callback still gets one null profile, so callers receive an answer on
        // that path too.
        final AccountManager manager = AccountContext.getInstance().getAccountManager();
        if (manager == null) {
            ChannelLogger.logWarn("AccountSDK", "invoke init first!");
            if (callback != null) {
                callback.onProfileLoaded(null);
            }
            return;
        }
        // The refresh flag is passed straight to the manager, and a null profile from it is
        // forwarded as null.
        manager.refreshUserInfo(refresh, new ProfileListener() {
            @Override
            public void onProfile(UserProfile profile) {
                if (callback != null) {
                    if (profile != null) {
                        // Ten profile fields are copied, in this order, into the public
                        // SdkUserProfile.
                        SdkUserProfile result = new SdkUserProfile(profile.avatarUri, profile.nickName, profile.showName,
                            profile.mobile, profile.isNewUser, profile.gender, profile.provinceId, profile.cityId,
                            profile.summary, profile.nickNameEn);
                        callback.onProfileLoaded(result);
                    } else {
                        callback.onProfileLoaded(null);
                    }
                }
            }
        });
    }

    /**
     * 查询session有效性
     */
    public static boolean isSessionValid() {
        // Returns false before init, with a warning; otherwise returns the manager's own session
        // check.
        final AccountManager manager = AccountContext.getInstance().getAccountManager();
        if (manager == null) {
            ChannelLogger.logWarn("AccountSDK", "invoke init first!");
            return false;
        }
        return manager.isSessionValid();
    }

    /**
     * 登录结果
     */
    @Nullable
    public static LoginResult getLoginInfo() {
        // Returns a new LoginResult built from the manager's current LoginInfo, or null before
        // init or when no login info is held.
        final AccountManager manager = AccountContext.getInstance().getAccountManager();
        if (manager == null) {
            ChannelLogger.logWarn("AccountSDK", "invoke init first!");
            return null;
        }
        LoginInfo loginInfo = manager.getLoginInfo();
        if (loginInfo != null) {
            return new LoginResult(loginInfo.userId, loginInfo.loginType, loginInfo.account, loginInfo.serviceTicket,
                    loginInfo.isNewAccount);
        }
        return null;
    }

    @Nullable
    public static LoginResult getLastLoginInfo() {
        // Same mapping as getLoginInfo, but built from the manager's last login info.
        final AccountManager manager = AccountContext.getInstance().getAccountManager();
        if (manager == null) {
            ChannelLogger.logWarn("AccountSDK", "invoke init first!");
            return null;
        }
        LoginInfo loginInfo = manager.getLastLoginInfo();
        if (loginInfo != null) {
            return new LoginResult(loginInfo.userId, loginInfo.loginType, loginInfo.account, loginInfo.serviceTicket,
                loginInfo.isNewAccount);
        }
        return null;
    }

    /**
     * Returns 0 before init, without logging; otherwise returns the manager's token expire time
     * value.
     */
    public static long getLoginTime() {
        if (AccountContext.getInstance().getAccountManager() != null) {
            return AccountContext.getInstance().getAccountManager().getTokenExpireTime();
        }
        return 0;
    }

    /**
     * Returns 0 before init, without logging; otherwise returns the manager's server time value.
     */
    public static long getExpireTime() {
        if (AccountContext.getInstance().getAccountManager() != null) {
            return AccountContext.getInstance().getAccountManager().getServerTime();
        }
        return 0;
    }

    /**
     * 直接从 Activity 中拉起 SDK 登录页
     */
    public static void loginFromActivity(FragmentActivity activity, LoginRequest request, LoginStateListener listener) {
        // Before init this only logs, and the listener is not called.
        AccountManager manager = AccountContext.getInstance().getAccountManager();
        if (manager == null) {
            ChannelLogger.logWarn("AccountSDK", "invoke init first!");
            return;
        }
        manager.showFragmentFromActivity(activity, request, listener);
    }

    /**
     * 请求 token
     *
     * @param rule     规则
     * @param isNew    是否获取新token
     * @param callback 回调
     */
    @Nullable
    public static void requestServiceToken(String rule, boolean isNew, final NeedSetInfoCallback callback) {
        // Delegates to the manager's requestVerifyCode with the rule and the isNew flag. Before
        // init the callback receives null at once.
        final AccountManager manager = AccountContext.getInstance().getAccountManager();
        if (manager == null) {
            ChannelLogger.logWarn("AccountSDK", "invoke init first!");
            if (callback != null) {
                callback.onNeedSetInfo(null);
            }
            return;
        }
        manager.requestVerifyCode(rule, isNew, new NeedSetInfoCallback() {
            @Override
            public void onNeedSetInfo(GetNeedSetInfo info) {
                if (callback != null) {
                    callback.onNeedSetInfo(info);
                }
            }
        });
    }

}
