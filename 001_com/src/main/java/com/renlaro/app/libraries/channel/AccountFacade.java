/*
 * Wraps the static LoginManager login state and one UserProfileModel client behind a single
 * object; init must come first, since it sets up LoginManager and creates the client from the
 * configuration's storage. The guarded calls (profile refresh, info upload, suggestions, user-info
 * queries) check isOnline and then getLoginInfo, fail early through a task posted to
 * ChannelExecutor, and otherwise pass the current serviceTicket to the client. Client results are
 * mostly reposted through ChannelExecutor before reaching the caller. Logout clears the client
 * cache and then hands over to LoginManager.
 */
package com.renlaro.app.libraries.channel;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;

import cn.gardero.accountsdk.core.model.GetNeedSetInfo;
import cn.gardero.accountsdk.core.model.LoginInfo;
import cn.gardero.accountsdk.core.model.UserProfileModel;
import cn.gardero.accountsdk.core.model.UserProfile;
import cn.gardero.accountsdk.library.network.common.ErrorCode;

/**
 * 暴露给外部调用的API
 */
public class AccountFacade {

    /**
     * Created by init from the configuration's storage and null before that, so every method that
     * reaches getClient() or this field needs init to have run or it throws NullPointerException.
     */
    private UserProfileModel client;

    public void init(@NonNull LoginManagerConfig configuration) {
        LoginManager.init(configuration);
        client = new UserProfileModel(configuration.getStorage());
    }

    public boolean isReady() {
        return LoginManager.isInitialized();
    }

    public void handleBundle(Bundle bundle, LoginListener listener) {
        LoginManager.loginWithOptions(bundle, listener);
    }

    public void logout(final LogoutListener logoutCallback) {
        // The cache is cleared before LoginManager is asked to log out, so cached profile data is
        // gone whatever the logout callback later reports.
        getClient().clearCache();
        LoginManager.logout(logoutCallback);
    }

    public void updateProfile(UserProfile profile) {
        getClient().saveProfileToCache(profile);
    }

    /**
     * Goes straight to the ticket path with force false and an empty ticket; unlike
     * fetchProfileMode it makes no login or LoginInfo check first.
     */
    public void fetchProfile(final ProfileListener callback) {
        fetchProfileByTicket(false, "", callback);
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息
     */
    public UserProfile getProfile() {
        return getClient().getProfileOrReadCache();
    }

    /**
     * 刷新用户信息
     *
     * @param force 是否强制刷新，true：走网络取用户信息，false：优先走缓存
     */
    public void fetchProfileMode(boolean force, final ProfileListener listener) {
        // Both early exits hand the listener a null profile through ChannelExecutor.postTask
        // instead of calling it inline; not logged in and no LoginInfo look the same to the
        // caller.
        if (!isOnline()) {
            ChannelExecutor.postTask(new Runnable() {
                @Override
                public void run() {
                    listener.onProfile(null);
                }
            });
            return;
        }
        LoginInfo loginInfo = getLoginInfo();
        if (loginInfo == null) {
            ChannelExecutor.postTask(new Runnable() {
                @Override
                public void run() {
                    listener.onProfile(null);
                }
            });
            return;
        }
        fetchProfileByTicket(force, loginInfo.serviceTicket, listener);
    }

    /**
     * 通过ticket刷新用户信息
     *
     * @param force    是否强制刷新，true：走网络取用户信息，false：优先走缓存
     * @param ticket   用于刷新用户信息的ticket
     * @param callback 回调接口
     */
    public void fetchProfileByTicket(final boolean force, final String ticket, final ProfileListener callback) {
        getClient().getProfile(force, ticket, new ProfileListener() {
            @Override
            public void onProfile(final UserProfile profile) {
                // Only forced refreshes are reposted through ChannelExecutor; with force false the
                // callback runs directly on whatever thread the client invokes this listener on.
                if (force) {
                    ChannelExecutor.postTask(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProfile(profile);
                        }
                    });
                } else {
                    callback.onProfile(profile);
                }
            }
        });
    }

    /**
     * 上传用户头像
     *
     * @param bitmap  头像
     * @param birth   出生年月,毫秒
     * @param summary 个性签名
     * @param gender  性别
     * @param cityId  城市id
     * @param callback  回调接口
     */
    public void uploadAvatar(final Bitmap bitmap, final long birth, final String summary,
                             final int gender, final int cityId, final UserProfileModel.UpdateInfoCallback callback) {
        // Same guard order as the other guarded calls: not logged in yields code -2 and a missing
        // LoginInfo yields -9999, each with ErrorCode.getMessage of that code and posted through
        // ChannelExecutor.
        if (!isOnline()) {
            ChannelExecutor.postTask(new Runnable() {
                @Override
                public void run() {
                    callback.onUpdateInfo(-2, ErrorCode.getMessage(-2));
                }
            });
            return;
        }

        LoginInfo loginInfo = getLoginInfo();
        if (loginInfo == null) {
            ChannelExecutor.postTask(new Runnable() {
                @Override
                public void run() {
                    callback.onUpdateInfo(-9999, ErrorCode.getMessage(-9999));
                }
            });
            return;
        }

        // Every client result, whatever its code, is reposted through ChannelExecutor before it
        // reaches the caller's callback.
        getClient().updateUserInfo(loginInfo.serviceTicket, bitmap, birth, summary, gender, cityId, new UserProfileModel.UpdateInfoCallback() {
            @Override
            public void onUpdateInfo(final int code, final String message) {
                ChannelExecutor.postTask(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateInfo(code, message);
                    }
                });
            }
        });
    }

    public UserProfileModel getClient() {
        return client;
    }

    /**
     * 获取推荐信息
     *
     * @param callback   回调接口
     */
    public void fetchLoginInfo(final UserProfileModel.SuggestInfoCallback callback) {
        // Early exits report code -2 (not logged in) or -9999 (no LoginInfo) with a null
        // suggestion, posted like the real result.
        if (!isOnline()) {
            ChannelExecutor.postTask(new Runnable() {
                @Override
                public void run() {
                    callback.onSuggestInfo(-2, ErrorCode.getMessage(-2), null);
                }
            });
            return;
        }

        LoginInfo loginInfo = getLoginInfo();
        if (loginInfo == null) {
            ChannelExecutor.postTask(new Runnable() {
                @Override
                public void run() {
                    callback.onSuggestInfo(-9999, ErrorCode.getMessage(-9999), null);
                }
            });
            return;
        }

        getClient().getSuggestInfo(loginInfo.serviceTicket, new UserProfileModel.SuggestInfoCallback() {
            @Override
            public void onSuggestInfo(final int code, final String info, final NickNameSuggestion suggestion) {
                ChannelExecutor.postTask(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuggestInfo(code, info, suggestion);
                    }
                });
            }
        });
    }

    /**
     * 判断用户是否已经登录
     *
     * @return true：用户已经登录，false：用户已经退出。
     */
    public boolean isOnline() {
        return LoginManager.isLoggedIn();
    }

    /**
     * 判断用户登录态是否有效(暂不支持)
     *
     * @return true：登录态有效，false：登录态已经过期.
     */
    public boolean isTokenValid() {
        return LoginManager.isLogining();
    }

    /**
     * 判断现在是否在登录过程中，比如验证码发送后，还没开始登录，
     *
     * @return true：登录中，false：不在登录中
     */
    public boolean isSessionActive() {
        return LoginManager.isSwitching();
    }

    /**
     * 获取当前用户的登录凭证
     *
     * @return 用户信息
     */
    public LoginInfo getLoginInfo() {
        return LoginManager.getLoginInfo();
    }

    /**
     * 获取缓存的登录凭证
     *
     * @return 登录凭证
     */
    public LoginInfo getLastLoginInfo() {
        return LoginManager.getCachedLoginInfo();
    }

    /**
     * 获取用户的登录的时间点
     *
     * @return 返回时间点
     */
    public long getLoginTime() {
        // Returns LoginManager.getLoginTime().
        return LoginManager.getLoginTime();
    }

    /**
     * 获取用户最近一次的登录的时间点
     *
     * @return 返回时间点
     */
    public long getLastLoginTime() {
        return LoginManager.getLoginTime();
    }

    /**
     * 从本地获取用户信息(不走网络)
     */
    public UserProfile getCachedProfile() {
        // Reads the field directly; it is the same object getClient() returns, so it also needs
        // init first.
        return client.getCachedProfile();
    }

    /**
     * 查询用户信息
     *
     * @param uid       用户id
     * @param force     是否强制刷新，true：走网络取用户信息，false：优先走缓存
     * @param callback  回调接口
     */
    public void queryUserInfo(final String uid, final boolean force, final UserProfileModel.NeedSetInfoCallback callback) {
        // Not logged in and no LoginInfo both deliver a null result, posted through
        // ChannelExecutor.
        if (!isOnline()) {
            ChannelExecutor.postTask(new Runnable() {
                @Override
                public void run() {
                    callback.onNeedSetInfo(null);
                }
            });
            return;
        }
        LoginInfo loginInfo = getLoginInfo();
        if (loginInfo == null) {
            ChannelExecutor.postTask(new Runnable() {
                @Override
                public void run() {
                    callback.onNeedSetInfo(null);
                }
            });
            return;
        }
        queryUserInfoByTicket(uid, force, loginInfo.serviceTicket, callback);
    }

    /**
     * 通过ticket查询用户信息
     *
     * @param uid       用户id
     * @param force    是否强制刷新，true：走网络取用户信息，false：优先走缓存
     * @param ticket   flows接口上面获取的全局身份标识
     * @param callback 回调接口
     */
    public void queryUserInfoByTicket(final String uid, final boolean force, final String ticket,
                           final UserProfileModel.NeedSetInfoCallback callback) {

        // Unlike fetchProfileByTicket, the result is posted through ChannelExecutor whatever force
        // is.
        getClient().getNeedSetInfo(uid, force, ticket, new UserProfileModel.NeedSetInfoCallback() {
            @Override
            public void onNeedSetInfo(final GetNeedSetInfo result) {
                ChannelExecutor.postTask(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNeedSetInfo(result);
                    }
                });
            }
        });
    }

    /**
     * 保存用户信息
     *
     * @param profile 用户信息
     */
    public void saveProfile(UserProfile profile) {
        // Same call as updateProfile: both only write the profile into the client's cache.
        getClient().saveProfileToCache(profile);
    }
}
