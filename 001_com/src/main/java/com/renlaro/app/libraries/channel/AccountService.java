/*
 * Declares the account contract the app calls for login, logout, session state, profile fields and
 * the service ticket. Implementations supply the abstract methods. The default methods near the
 * end only forward to isLogin, getUserId, getUserName, getServiceTicket or login, so overriding a
 * core method changes every alias with it. The string fields are implicitly public static final
 * keys, such as result keys for phone binding and for nickname or avatar changes. Login results
 * arrive through BindPhoneCallback and logout results through ProfileUpdateCallback.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.modelapi.account.bean.LogoutOptions;

/**
 * 底座账号体系服务
 */
public interface AccountService {

    /**
     * 开始登录
     *
     * @param context  上下文
     * @param listener 账号状态监听
     */
    void startLogin(Context context, AccountListener listener);

    /**
     * 展示协议页
     */
    void showAgreementDialog(Context context, String url, String title);

    /***
     * 当前是否已登录（有有效会话）
     * */
    boolean isLogin();

    /**
     * 登录（已登录且无需切换时直接回调成功）
     *
     * @param item     登录参数
     * @param callback 回调
     */
    void login(LoginOptions item, BindPhoneCallback callback);

    /**
     * 获取当前登录用户ID
     */
    long getUserId();

    /**
     * 登出
     */
    void logout(LogoutOptions item, ProfileUpdateCallback callback);

    /**
     * 获取当前登录用户昵称
     */
    String getUserName();

    /**
     * 获取当前登录用户头像
     */
    String getUserAvatar();

    /**
     * 获取账号名
     */
    String getAccountId();

    /**
     * 距上次登录超过一天时刷新 ticket；返回是否已发起刷新
     */
    boolean refresh();

    /**
     * 获取用户token
     */
    String getServiceTicket();

    // The names below are the forms other callers use for the same calls.

    default boolean isLoggedIn() {
        return isLogin();
    }

    /**
     * getUid and getCurrentUserId both return getUserId unchanged, so an implementation overrides
     * getUserId once and all three agree.
     */
    default long getUid() {
        return getUserId();
    }

    default long getCurrentUserId() {
        return getUserId();
    }

    default String getNickName() {
        return getUserName();
    }

    /**
     * Returns exactly what getServiceTicket returns.
     */
    default String getCgTicket() {
        return getServiceTicket();
    }

    /**
     * checkBindPhone, bindPhone, ensureLogin and requireBindPhone all pass their arguments
     * unchanged to login, so each behaves exactly like login and reports through the same
     * callback.
     */
    default void checkBindPhone(LoginOptions item, BindPhoneCallback callback) {
        login(item, callback);
    }

    default void bindPhone(LoginOptions item, BindPhoneCallback callback) {
        login(item, callback);
    }

    default void ensureLogin(LoginOptions item, BindPhoneCallback callback) {
        login(item, callback);
    }

    default void requireBindPhone(LoginOptions item, BindPhoneCallback callback) {
        login(item, callback);
    }

    /**
     * 绑定手机结果
     */
    String bindPhoneResult = "key_bind_phone_result";

    /**
     * 账号信息页面结果
     */
    String showProfileResult = "key_show_profile_result";

    /**
     * 账号登录 绑定手机号
     */
    String accountLoginBindPhone = "account_login_bind_phone";

    /**
     * 新昵称
     */
    String profileNewNickname = "key_profile_new_nickname";

    /**
     * 新头像地址
     */
    String profileNewAvatarUrl = "key_profile_new_avatar_url";

    /**
     * 判断手机号是否被绑定
     */
    String isBindPhoneResult = "key_is_bind_phone_result";
}
