package com.renlaro.app.libraries.channel;

import android.content.Context;
import com.renlaro.app.businessbase.modelapi.account.bean.DownloadItem;
import com.renlaro.app.businessbase.modelapi.account.bean.SelectableItem;

/**
 * 底座账号体系服务
 */
public interface AccountService {

    /**
     * 开始登录
     *
     * @param context  上下文
     * @param callback 回调
     */
    void startLogin(Context context, LoginCallback callback);

    /**
     * 静默登录
     */
    void quickLogin(Context context, String tokenTicket, String tokenRefreshTicket);

    /***
     * 当前登录的用户是否有绑定手机号，true为已绑定，false为未绑定
     * */
    boolean isPhoneBound();

    /**
     * 绑定手机号
     *
     * @param viewHost 绑定参数
     * @param callback 回调
     */
    void bindPhone(DownloadItem viewHost, BindPhoneCallback callback);

    /**
     * 获取当前登录用户ID
     */
    String getUid();

    /**
     * 更新账号资料
     */
    void updateProfile(SelectableItem updateProfile, ProfileUpdateCallback callback);

    /**
     * 获取当前登录用户昵称
     */
    String getNickname();

    /**
     * 获取当前登录用户头像
     */
    String getAvatarUrl();

    /**
     * 获取登录时间
     */
    long getLoginTime();

    /**
     * 是否已经登录
     */
    boolean isLoggedIn();

    /**
     * 获取用户token
     */
    @Deprecated
    String getToken();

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
