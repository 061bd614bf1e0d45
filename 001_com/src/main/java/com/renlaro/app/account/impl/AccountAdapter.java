/*
 * Adapts the account SDK to the app's AccountService. startLogin configures and initializes the
 * SDK, wiring in image loading, stat reporting, account-state callbacks and a string store. login
 * and logout drive the SDK flows and report the outcome to a per-call callback and to the
 * AccountListener that startLogin saved. login and logout first call startLogin when
 * AccountSdk.isLoggedIn() is false. Shared state is the saved listener, a deferred error report,
 * the cached profile in userInfo, and stringStore. stringStore keeps SDK writes in memory until
 * flushStringStore runs once a valid session or a finished login is seen.
 */
package com.renlaro.app.account.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import cn.belrador.genericframework.basic.IResultListener;
import cn.gardero.accountsdk.app.AccountSdk;
import cn.gardero.accountsdk.app.callback.AccessTokenProvider;
import cn.gardero.accountsdk.app.callback.AccountLoginType;
import cn.gardero.accountsdk.app.callback.AccountStateListener;
import cn.gardero.accountsdk.app.callback.AccountStates;
import cn.gardero.accountsdk.app.callback.AccountVerifier;
import cn.gardero.accountsdk.app.callback.ChannelSupplier;
import cn.gardero.accountsdk.app.callback.AgreementLinkListener;
import cn.gardero.accountsdk.app.callback.ErrorListener;
import cn.gardero.accountsdk.app.callback.FragmentPicker;
import cn.gardero.accountsdk.app.callback.ImageLoader;
import cn.gardero.accountsdk.app.callback.LoginEventReporter;
import cn.gardero.accountsdk.app.callback.LoginListener;
import cn.gardero.accountsdk.app.callback.LoginResult;
import cn.gardero.accountsdk.app.callback.DnsResolver;
import cn.gardero.accountsdk.app.callback.ProfileCallback;
import cn.gardero.accountsdk.app.callback.SdkUserProfile;

import com.renlaro.app.account.R;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.modelapi.account.bean.LogoutOptions;
import com.renlaro.app.imagepicker.ImagePicker;
import com.renlaro.app.imagepicker.MimeType;
import com.renlaro.app.libraries.channel.AccountAgreementDialog;
import com.renlaro.app.libraries.channel.AccountListener;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.ImagePickCallback;
import com.renlaro.app.libraries.channel.ImagePickerEngine;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.LoginConfig;
import com.renlaro.app.libraries.channel.LoginEntry;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ProfileUpdateCallback;
import com.renlaro.app.libraries.channel.StringResolver;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.stat.BizLogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号 SDK 适配器
 */
public class AccountAdapter implements AccountService {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000; used by refresh for both the
     * expiry and the login-age checks.
     */
    private static final long ONE_DAY_MILLIS = 86400000L;

    private static final boolean DEBUG = false;

    /**
     * Receives the login, ticket-refresh, logout, nickname and avatar notices. It is replaced only
     * when startLogin gets past its isLoggedIn check, and every notice is skipped while it is
     * null.
     */
    private AccountListener listener = null;

    /**
     * Shared image picker handed to the SDK; it opens a picker from the given fragment and reports
     * one picked file as a file Uri.
     */
    public static FragmentPicker IMAGE_PICKER = new FragmentPicker() {

        @Override
        public void startPicker(int requestCode, int callbackCode, PickerCallback callback, Fragment fragment) {
            // Asks for image MIME types with counting enabled and 0.85-scaled thumbnails, always
            // under request code 0xFF.
            ImagePicker.from(fragment)
                    .mimeTypes(MimeType.ofImage(true), false)
                    .countable(true)
                    .thumbnailScale(0.85f)
                    .imageEngine(new ImagePickerEngine())
                    .setResultCallback(new ImagePickCallback() {

                        @Override
                        public void OnResult(Intent data) {
                            if (callback == null) {
                                return;
                            }
                            // The picked path is read from the result Intent.
                            String path = ImagePicker.obtainPath(data);
                            // A missing path reports nothing, so the callback never fires on a
                            // cancelled pick.
                            if (path != null) {
                                callback.onPicked(Uri.fromFile(new File(path)));
                            }
                        }

                    })
                    .requestCode(0xFF);
        }

    };

    @Override
    public void showAgreementDialog(Context activity, String url, String title) {
        new AccountAgreementDialog(activity, url, title).show();
    }

    @Override
    public void startLogin(Context context, AccountListener listener) {
        LogFacade.debugObject("AccountAdapter### account sdk init begin。 has init: %b", AccountSdk.isLoggedIn());

        if (AccountSdk.isLoggedIn()) {
            return;
        }

        this.listener = listener;

        String serviceUrl = ChannelHost.H5.getDefaultHost() + "/service";
        String privacyUrl = ChannelHost.H5.getDefaultHost() + "/privacy";
        String key = "";
        // The sandbox flag of the CORE host selects which encoded key is decoded. A decode failure
        // is only logged and leaves key empty, and that empty key is still passed to the
        // phone-auth login entry.
        try {
            key = ChannelHost.CORE.isSandbox() ? StringResolver.decode("B297A1FC42F69C16A8F296735")
                    : StringResolver.decode("FD4E54E5CE11066EDEA1C4D9");
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }

        // withAccountVerifier is called twice with the same stringStore; the second call has no
        // further effect on which store is used.
        AccountSdk.init(new LoginConfig.Builder(context)
                .withClientKey(DensityUtil.getAppKey())
                .withProductId("0")
                .withChannel("0")
                .withThemeRes(R.layout.account_loading_view)
                .withDebugMode(true)
                .withServiceUrl(serviceUrl)
                .withPrivacyUrl(privacyUrl)
                .withChannelSupplier(new ChannelSupplier() {

                    @Override
                    public String getChannel() {
                        return DensityUtil.getUtdid();
                    }
                })
                .withAccountVerifier(stringStore)
                .withAgreementLinkListener(new AgreementLinkListener() {

                    // The privacy link opens the privacy dialog and the service link the service dialog,
                    // each with its own URL and title.
                    @Override
                    public void onPrivacyLinkClick(Context context) {
                        LogFacade.infoObject("展示隐私政策");

                        showAgreementDialog(context, privacyUrl, "隐私政策");
                    }

                    @Override
                    public void onServiceLinkClick(Context context) {
                        LogFacade.infoObject("展示服务协议");

                        showAgreementDialog(context, serviceUrl, "服务协议");
                    }
                })
                .withImageLoader(imageListener)
                .withFragmentPicker(IMAGE_PICKER) // 图片选择器
                .withStatCallback(statListener)
                .withSessionCallback(accountStateListener)
                .withThirdPartyLoginEnabled(false)
                .withMobileAuthEnabled(true)
                .withMockProvider(new BusinessProxyAdapter())
                .withAccountVerifier(stringStore)
                .withDnsResolver(new DnsResolver() {

                    @Override
                    public List<String> preResolve(String code) {
                        return new ArrayList<>();
                    }
                })
                .withAccessTokenProvider(new AccessTokenProvider() {

                    @Override
                    public String getAccessToken() {
                        return "";
                    }
                })
                .addLoginEntry(new LoginEntry(
                        AccountLoginType.PHONE_NUMBER_AUTH,
                        "",
                        key
                ))
                .build());

        // A valid session right after init means the user is already signed in. Buffered store
        // writes are moved to preferences and the profile is reloaded into userInfo, with no
        // listener notice.
        if (AccountSdk.isSessionValid()) {
            LogFacade.infoObject("AccountAdapterSDS### isLogined");
            flushStringStore();
            refreshUserInfo(null);
        }
    }

    /**
     * Holds only the most recent deferred error report, because each reportError overwrites it.
     * login runs it and clears it at the start of the next login that is not an auto login.
     */
    private Runnable pendingErrorTask = null;

    /**
     * Turns the SDK's stat callbacks into BizLogBuilder events.
     */
    private LoginEventReporter statListener = new LoginEventReporter() {

        @Override
        public void reportEventWithValue(String key, String value) {
            // The SDK key becomes ac_column and its value becomes ac_from of a login page_view.
            trackLoginPageView(key, value);
        }

        private void reportLoginError(String code, String message) {
            BizLogBuilder.createTech("mobile_auth_login_error")
                    .putValue("code", code)
                    .putValue("message", message)
                    .commitAsync();
        }

        // The report is deferred, not sent; login runs it at the start of the next login that
        // is not an auto login.
        @Override
        public void reportError(String code, String message) {
            // 缓存错误事件，在下一次非自动登录开始时上报
            pendingErrorTask = new Runnable() {

                @Override
                public void run() {
                    reportLoginError(code, message);
                }
            };
        }

        @Override
        public void reportEvent(String column) {
            // Every call logs the same btn_click with ac_page login and ac_column change.
            BizLogBuilder.map("btn_click")
                    .putValue("ac_page", "login")
                    .putValue("ac_column", "change")
                    .commitAsync();
        }

        @Override
        public void reportEvents(Map values) {
            // A null map is dropped without logging.
            if (values != null) {
                BizLogBuilder.map("ladeng_action")
                        .addMap(values)
                        .commitAsync();
            }
        }
    };

    /**
     * Forwards only nickname and avatar updates to the saved listener; every other state is
     * ignored.
     */
    private AccountStateListener accountStateListener = new AccountStateListener() {

        @Override
        public void onAccountStateChanged(AccountStates states, @Nullable LoginResult loginResult) {
            switch (states) {
                case UserNicknameUpdate:
                    if (listener != null) {
                        listener.notifyNicknameUpdate();
                    }
                    break;
                case UserAvatarUpdate:
                    if (listener != null) {
                        listener.notifyAvatarUpdate();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passed to the SDK as its AccountVerifier; see SdkStringStore for the buffering rules.
     */
    private SdkStringStore stringStore = new SdkStringStore();
    /**
     * Both SDK entry points go through loadImage. displayImage uses the default options and a
     * target view. loadImage resizes to width×height and passes no view, so only the listener gets
     * the result.
     */
    private ImageLoader imageListener = new ImageLoader() {

        @Override
        public void displayImage(String url, ImageView imageView, ImageLoadListener listener) {
            AccountAdapter.this.loadImage(url, imageView, ImageLoadHelper.getDefaultOptions(), listener);
        }

        @Override
        public void loadImage(String url, int width, int height, ImageLoadListener listener) {
            AccountAdapter.this.loadImage(url, null, ImageLoadHelper.getDefaultOptions().resize(width, height), listener);
        }
    };

    /**
     * Loads through ImageLoadHelper.preloadImage with a callback attached to the options. On
     * success the drawable is set on the view when one is given. The listener gets the Bitmap only
     * when the drawable is a BitmapDrawable, and null otherwise.
     */
    private void loadImage(String url, final ImageView imageView, com.renlaro.app.libraries.imageload.ImageLoader.ImageOptions options,
                           final ImageLoader.ImageLoadListener listener) {
        ImageLoadHelper.preloadImage(url, options.callback(new com.renlaro.app.libraries.imageload.ImageLoader.LoadCallback() {

            @Override
            public void onFailure(String uri, Exception e) {
                if (listener != null) {
                    listener.onLoadFailed(uri, imageView, e.getMessage());
                }
            }

            @Override
            public void onSuccess(String uri, Drawable drawable) {
                if (imageView != null) {
                    imageView.setImageDrawable(drawable);
                }
                if (listener != null) {
                    Bitmap bitmap = null;
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    }
                    listener.onLoadComplete(uri, imageView, bitmap);
                }
            }

        }));
    }

    @Override
    public void login(LoginOptions item, BindPhoneCallback callback) {
        if (!AccountSdk.isLoggedIn()) {
            LogFacade.debugObject("AccountAdapter### account login from %s, but not init",
                    item != null ? item.getName() : null);
            // Passing a new AccountStateNotifier here makes it the saved listener, because
            // startLogin stores whatever it is given.
            startLogin(AppContext.getInstance().getContext(), new AccountStateNotifier());
        }

        if (item == null) {
            return;
        }

        LogFacade.debugObject("AccountAdapter### account login:" + item.getName());
        // Already logged in, not a switch and not an auto login: with a callback it syncs the
        // store and profile and reports success. With no callback nothing happens, and in both
        // cases no SDK login starts.
        if (!item.isSwitchLogin() && isLogin() && !item.autoLogin) {
            if (callback != null) {
                flushStringStore();
                refreshUserInfo(null);
                callback.onSuccess();
            }
            return;
        }

        // Copied into a final local so the login callback can choose between a ticket-refresh
        // notice and a login notice.
        final boolean autoLogin = item.autoLogin;
        Bundle bundle = new Bundle();
        bundle.putString("login_from", item.getName());
        bundle.putString("login_datagram", "");
        // A switch login sends the item's serviceTicket as service_ticket; this takes precedence
        // over auto_login.
        if (item.isSwitchLogin()) {
            bundle.putBoolean("switch_login", true);
            bundle.putString("service_ticket", item.serviceTicket);
        } else if (item.autoLogin) {
            bundle.putBoolean("auto_login", true);
        }

        // The deferred error report is sent only before a user-started login, so auto logins from
        // refresh never send it.
        if (!item.autoLogin && pendingErrorTask != null) {
            pendingErrorTask.run();
            pendingErrorTask = null;
        }

        BizLogBuilder.map("account_login_start")
                .putValue("k1", item.getName())
                .commitAsync();
        AccountSdk.login(bundle, new LoginListener() {

            @Override
            public void onLoginCancelled(String accountType) {
                LogFacade.debugObject("AccountAdapter### account login cancel");

                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onLoginResult(LoginResult loginInfo) {
                // Any non-null result also starts a profile load whose answer, even a null one,
                // overwrites userInfo, whether or not the login succeeded.
                if (loginInfo != null) {
                    AccountSdk.getUserProfile(false, new ProfileCallback() {

                        @Override
                        public void onProfileLoaded(@Nullable SdkUserProfile userProfile) {
                            userInfo = userProfile;
                        }
                    });
                    // The success flag leads to the profile-fill page, which the log text treats
                    // as the new-user path. Registration counts only when that page returns result
                    // 1.
                    if (loginInfo.isSuccess()) {
                        LogFacade.infoObject("新用户需要展示注册资料填充界面，填了提交才是严格新用户");
                        trackLoginPage("info", loginInfo.getLoginType());

                        PageType.initUserProfilePage.createAction().setResultListener(new IResultListener() {

                            @Override
                            public void onResult(Bundle bundle) {
                                // Result 1 completes registration and notifies as a regular login.
                                // Any other result, or a null bundle, counts as a cancel. That
                                // path logs out with callListener false, so the listener hears no
                                // logout, and the callback gets onCancel.
                                if (bundle != null && 1 == bundle.getInt("result", 0)) {
                                    // 注册出了引导成功
                                    LogFacade.infoObject("新用户填充了资料，注册成功");

                                    trackRegisterSuccess(loginInfo.getLoginType());
                                    flushStringStore();
                                    refreshUserInfo(null);
                                    notifyLoginResult(false, callback);
                                } else {
                                    LogFacade.infoObject("用户取消注册，算作登录取消，要主动登出");

                                    doLogout(LogoutOptions.create("cancel_login"), null, false, false);

                                    if (callback != null) {
                                        callback.onCancel();
                                    }
                                }
                            }
                        }).jumpTo();
                    } else {
                        // The other branch is the returning-user path: log success, sync the
                        // store, and notify. It does not reload the profile through
                        // refreshUserInfo.
                        BizLogBuilder.map("account_login_success")
                                .putValue("k1", item.getName())
                                .putValue("k2", getUserId())
                                .putValue("k3", loginInfo.getLoginType().typeName())
                                .commitAsync();
                        trackLoginSuccess(loginInfo.getLoginType(), item.autoLogin);

                        flushStringStore();
                        LogFacade.infoObject("老用户不需要提交资料,登录成功");
                        // Uses the captured autoLogin flag, so an auto login reports a ticket
                        // refresh instead of a new login.
                        notifyLoginResult(autoLogin, callback);
                    }
                } else {
                    // A null result logs the user out through logout and reports failure
                    // code 100.
                    logout(LogoutOptions.create("loinInfo is null"), null);
                    onLoginFailed("loinInfo is null", 100, AccountLoginType.PHONE.typeName(), callback, item.getName());
                }
            }

            @Override
            public void onFailure(String loginType, String errorMessage, int errorCode) {
                // Every SDK failure is logged and passed to the callback's onError first.
                onLoginFailed(errorMessage, errorCode, loginType, callback, item.getName());

                // 50051：service ticket 已失效
                if (50051 == errorCode && !item.isSwitchLogin()) {
                    // Forced logout (skipCheck true) that also notifies the listener; switch
                    // logins are left signed in.
                    doLogout(LogoutOptions.create("sdk_st_expired"), null, true, true);
                }
            }
        });
    }

    /**
     * Maps PHONE to "code" and PHONE_NUMBER_AUTH to "quickly", and any other type to an empty
     * string. The next two trackers use the same mapping.
     */
    private void trackLoginPage(String compId, AccountLoginType loginType) {
        String type = "";
        if (loginType == AccountLoginType.PHONE) {
            type = "code";
        } else if (loginType == AccountLoginType.PHONE_NUMBER_AUTH) {
            type = "quickly";
        }
        trackLoginPageView(compId, type);
    }

    /**
     * Logs a block_show with column login_suc; type is "auto" when autoLogin is true and "manual"
     * otherwise.
     */
    private void trackLoginSuccess(AccountLoginType loginType, boolean autoLogin) {
        String type = "";
        if (loginType == AccountLoginType.PHONE) {
            type = "code";
        } else if (loginType == AccountLoginType.PHONE_NUMBER_AUTH) {
            type = "quickly";
        }
        BizLogBuilder.map("block_show")
                .putValue("ac_page", "login")
                .putValue("ac_column", "login_suc")
                .putValue("ac_from", type)
                .putValue("type", autoLogin ? "auto" : "manual")
                .commitAsync();
    }

    /**
     * Common page_view event for the login page; compId fills ac_column and type fills ac_from.
     */
    private void trackLoginPageView(String compId, String type) {
        BizLogBuilder.map("page_view")
                .putValue("ac_page", "login")
                .putValue("ac_column", compId)
                .putValue("ac_from", type)
                .commitAsync();
    }

    private void trackRegisterSuccess(AccountLoginType loginType) {
        String type = "";
        if (loginType == AccountLoginType.PHONE) {
            type = "code";
        } else if (loginType == AccountLoginType.PHONE_NUMBER_AUTH) {
            type = "quickly";
        }
        BizLogBuilder.map("block_show")
                .putValue("ac_page", "login")
                .putValue("ac_column", "register_suc")
                .putValue("ac_from", type)
                .commitAsync();
    }

    /**
     * Only the first call copies the cached entries to preferences; later calls just log, because
     * flushed stays true.
     */
    private void flushStringStore() {
        stringStore.flushToDisk();
    }

    /**
     * The callback is told first, then the listener; autoLogin picks a ticket-refresh notice over a
     * login notice.
     */
    private void notifyLoginResult(boolean autoLogin, BindPhoneCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
        if (listener != null) {
            if (autoLogin) {
                listener.notifyTicketRefresh();
            } else {
                listener.notifyLogin();
            }
        }
    }

    /**
     * Logs an account_login_fail event with the source, user id, type, code and message, then
     * passes type, code and message to the callback's onError.
     */
    private void onLoginFailed(String msg, int code, String loginType, BindPhoneCallback callback, String from) {
        BizLogBuilder.map("account_login_fail")
                .putValue("k1", from)
                .putValue("k2", getUserId())
                .putValue("k3", loginType)
                .putValue("k3", code)
                .putValue("k4", msg)
                .commitAsync();

        LogFacade.debugObject("AccountAdapter### account login fail loginType: %s, errorCode: %d, errorMsg: %s", loginType, code, msg);
        if (callback != null) {
            callback.onError(loginType, code, msg);
        }
    }

    @Override
    public boolean refresh() {
        if (AccountSdk.isLoggedIn() && AccountSdk.isSessionValid()) {
            // 距离上次登录超过一天的，再刷新一下 ticket
            if (System.currentTimeMillis() - AccountSdk.getExpireTime() < ONE_DAY_MILLIS) {
                LogFacade.infoObject("离上次登录成功不足一天，不需要刷新ticket");
                return false;
            }

            // Example: a login 25 hours ago gives 90000000 > 86400000, so refresh is true; a login
            // 23 hours ago gives 82800000, so refresh is false.
            boolean refresh = (System.currentTimeMillis() - AccountSdk.getLoginTime() > ONE_DAY_MILLIS);
            LogFacade.infoObject("需要刷新ticket： " + refresh);
            if (refresh) {
                // autoLogin = true marks an auto login: bundle auto_login, no deferred-error flush,
                // and a ticket-refresh notice on success.
                LoginOptions loginOptions = LoginOptions.create("auto");
                loginOptions.autoLogin = true;
                login(loginOptions, null);
                return true;
            }
        }
        return false;
    }

    /**
     * A forced item skips the check for a valid session.
     */
    @Override
    public void logout(LogoutOptions item, ProfileUpdateCallback callback) {
        if (!AccountSdk.isLoggedIn()) {
            LogFacade.debugObject("AccountAdapter### account login from %s, but not init",
                    item != null ? item.getName() : null);
            startLogin(AppContext.getInstance().getContext(), new AccountStateNotifier());
        }

        boolean skipCheck = (item != null) && item.isForced();
        doLogout(item, callback, skipCheck, true);
    }

    private void doLogout(final LogoutOptions item, final ProfileUpdateCallback callback,
                          boolean skipCheck, boolean callListener) {
        if (!AccountSdk.isSessionValid() && !skipCheck) {
            ToastUtils.ignoreMessage("不要在没有登录的时候调用logout");
            return;
        }

        BizLogBuilder.map("account_logout_start")
                .putValue("k1", item != null ? item.getName() : "unknow")
                .putValue("k2", getUserId())
                .commitAsync();

        AccountSdk.logout(new ErrorListener() {

            @Override
            public void onFail(String error, int code) {
                BizLogBuilder.map("account_logout_fail")
                        .putValue("k1", item != null ? item.getName() : "unknow")
                        .putValue("k2", getUserId())
                        .putValue("code", code)
                        .putValue("message", error)
                        .commitAsync();

                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess() {
                userInfo = null;
                BizLogBuilder.map("account_logout_success")
                        .putValue("k1", item != null ? item.getName() : "unknow")
                        .putValue("k2", getUserId())
                        .commitAsync();
                if (callback != null) {
                    callback.onSuccess();
                }

                if (callListener && listener != null) {
                    listener.notifyLogout();
                }
            }

        });
    }

    @Override
    public String getServiceTicket() {
        return getAccountId();
    }

    @Override
    public String getAccountId() {
        if (!AccountSdk.isLoggedIn()) {
            return "";
        }
        LoginResult account = AccountSdk.getLoginInfo();
        if (account != null) {
            return account.getAccount();
        }
        return "";
    }

    @Override
    public String getUserName() {
        if (userInfo != null) {
            return userInfo.nickName;
        }
        return "";
    }

    @Override
    public String getUserAvatar() {
        if (userInfo != null) {
            return userInfo.avatarUrl;
        }
        return "";
    }

    @Override
    public long getUserId() {
        if (!AccountSdk.isLoggedIn()) {
            return 0;
        }
        LoginResult account = AccountSdk.getLoginInfo();
        if (account != null) {
            return account.getUserId();
        }
        return 0;
    }

    @Override
    public boolean isLogin() {
        return AccountSdk.isLoggedIn() && AccountSdk.isSessionValid();
    }

    /**
     * A null profile leaves the previous userInfo in place, but the optional callback still
     * receives the null.
     */
    private void refreshUserInfo(ProfileCallback userProfileCb) {
        AccountSdk.getUserProfile(true, new ProfileCallback() {

            @Override
            public void onProfileLoaded(SdkUserProfile newUserProfile) {
                if (newUserProfile != null) {
                    AccountAdapter.this.userInfo = newUserProfile;
                }

                if (userProfileCb != null) {
                    userProfileCb.onProfileLoaded(newUserProfile);
                }
            }
        });
    }

    /**
     * Written by the login profile load and by refreshUserInfo, and set to null on a successful
     * logout; getUserName and getUserAvatar read it.
     */
    private SdkUserProfile userInfo = null;


    /**
     * The SDK's AccountVerifier used as a key-value store: encrypt reads, matches writes, and
     * isValid deletes. Before flushToDisk, writes live only in memoryCache; after it, each write
     * also goes to the app preferences. Reads check memory first, then preferences with the
     * caller's default.
     */
    private class SdkStringStore implements AccountVerifier {

        private volatile boolean flushed = false;
        private final Map<String, String> memoryCache = new HashMap<>();

        @Override
        public String encrypt(String key, String defaultData) {
            // Before the flush, values written by the SDK exist only here, so memory must be
            // checked before preferences.
            if (memoryCache.containsKey(key)) {
                return memoryCache.get(key);
            }

            String value = AppContext.getInstance().getPreferences().getString(key, defaultData);
            LogFacade.debugObject("%s, AccountAdapterSDS### getString key: %s", flushed, key);
            return value;
        }

        @Override
        public synchronized boolean matches(String key, String data) {
            // Always caches the value and reports true. It persists the value only once flushed is
            // set, and holds the same lock as flushToDisk so a write cannot fall between the flag
            // change and the copy.
            memoryCache.put(key, data);

            if (flushed) {
                AppContext.getInstance().getPreferences().putString(key, data);
            }
            LogFacade.debugObject("%s, AccountAdapterSDS### putString key: %s", flushed, key);
            return true;
        }

        @Override
        public boolean isValid(String s) {
            // Removes the key from memory and from preferences whether or not it was flushed, and
            // always reports true.
            memoryCache.remove(s);
            AppContext.getInstance().getPreferences().remove(s);
            LogFacade.debugObject("%s, AccountAdapterSDS### deleteString key: %s", flushed, s);
            return true;
        }

        /**
         * Runs its copy once: it sets flushed, then writes every cached entry to preferences;
         * later calls only log.
         */
        synchronized void flushToDisk() {
            LogFacade.infoObject("AccountAdapterSDS### Memory in disk ");
            if (!flushed) {
                flushed = true;
                for (Map.Entry<String, String> test : memoryCache.entrySet()) {
                    LogFacade.infoObject("AccountAdapterSDS### write in " + test.getKey());
                    AppContext.getInstance().getPreferences().putString(test.getKey(), test.getValue());
                }
            }
        }
    }

}
