/*
 * Follows or unfollows a user. It records a stat for follows, makes sure the user is logged in,
 * sends the add or cancel request, and reports the outcome twice: once to the optional callback
 * and once as an app-wide event through notifyFollowChanged. Every path, including login error or
 * cancel, ends in that event, with is_success false on any failure.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;

import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;

public class FollowHelper {

    public static void follow(final boolean isFollow, final long userId, final DataResultCallback<Boolean> callback) {
        if (isFollow) {
            // Logged before the login check, so a follow attempt is counted even if login later
            // fails or is cancelled.
            BizLogBuilder.map("man_follow").putValue("fuid", userId).commitAsync();
        }

        if (!ServiceLocator.getAccountService().isLogin()) {
            //弹出登陆页
            ServiceLocator.getAccountService().login(LoginOptions.create("follow"), new BindPhoneCallback() {
                @Override
                public void onSuccess() {
                    sendFollowRequest(isFollow, userId, callback);
                }

                @Override
                public void onError(String scene, int code, String message) {
                    if (callback != null) {
                        // The int login error code is turned into a string to fit
                        // DataResultCallback, e.g. 401 becomes "401".
                        callback.onFailure("" + code, message);
                    }
                    notifyFollowChanged(isFollow, userId, false);
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        // Cancel is signalled by an empty code and the message login_cancel, which
                        // callers can test for.
                        callback.onFailure("", "login_cancel");
                    }
                    notifyFollowChanged(isFollow, userId, false);
                }
            });
        } else {
            sendFollowRequest(isFollow, userId, callback);
        }
    }

    private static void sendFollowRequest(final boolean isFollow, final long userId, final DataResultCallback<Boolean> callback) {
        HttpClient requestBuilder = HttpClient.create();
        requestBuilder.setHost(ChannelHost.NON_CORE);
        // The flag picks the endpoint; both endpoints send the target as targetUserId.
        if (isFollow) {
            requestBuilder.setPath("/client/1/relation.follow.add");
        } else {
            requestBuilder.setPath("/client/1/relation.follow.cancel");
        }
        requestBuilder.addParam("targetUserId", userId);
        requestBuilder.execute(new DataResultCallback<Void>() {

            @Override
            public void onSuccess(Void data) {
                // A Void callback's data is always null: reaching onSuccess is the success.
                boolean isSuccess = true;
                if (callback != null) {
                    callback.onSuccess(isSuccess);
                }
                notifyFollowChanged(isFollow, userId, isSuccess);
            }

            @Override
            public void onFailure(String code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
                notifyFollowChanged(isFollow, userId, false);
            }
        });
    }

    /**
     * Public so other code can raise the same events. The event name follows isFollow, and the
     * bundle carries userId plus is_success.
     */
    public static void notifyFollowChanged(boolean isFollow, long userId, boolean isSuccess) {
        Bundle bundle = new BundleBuilder().putLong("userId", userId).getBundle();
        bundle.putBoolean("is_success", isSuccess);
        if (isFollow) {
            EventRegistry.getInstance().sendEvent("notify_follow_user", bundle);
        } else {
            EventRegistry.getInstance().sendEvent("notify_unfollow_user", bundle);
        }
    }
}
