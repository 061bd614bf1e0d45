/*
 * Sends moderation actions on a social group member to the core host. These are changing speak
 * status, either banning or lifting a ban, through socialGroup.setSpeakStatus, and removing a user
 * through socialGroup.kickOutUser. Both take the SocialUser object by reference, write the
 * server's reply into its fields, then broadcast it through EventRegistry in a bundle under
 * socialUserDetail. Request failures are shown as a short toast whose text comes from
 * ChannelKeyParser.rewriteKey.
 */
package com.renlaro.app.socialgroup.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.socialgroup.model.pojo.SocialUser;

public class SocialUserModerator {

    /**
     * 取消禁言
     *
     * @param groupId    社群ID
     * @param socialUser 禁言的用户
     */
    public void cancelBanSpeak(long groupId, SocialUser socialUser) {
        changeSpeakStatus(groupId, socialUser, false, 0);
    }

    /**
     * 禁言
     *
     * @param groupId     社群ID
     * @param socialUser  禁言的用户
     * @param muteMinutes 禁言时长类型
     */
    public void banSpeak(long groupId, SocialUser socialUser, int muteMinutes) {
        changeSpeakStatus(groupId, socialUser, true, muteMinutes);

    }

    /**
     * Shared path for banSpeak and cancelBanSpeak: speakStatus is sent as 2 for a ban and 1 for
     * lifting one.
     */
    private void changeSpeakStatus(final long groupId, final SocialUser socialUser, boolean isBan, int muteMinutes) {
        int muteType = isBan ? 2 : 1;
        HttpClient requestBuilder = HttpClient.newRequest().setHost(ChannelHost.CORE)
            .setApiName("/client/1/socialGroup.setSpeakStatus")
            .put("socialGroupId", groupId)
            .put("targetUserId", socialUser.userId)
            .put("speakStatus", muteType);
        // banTimeType is sent only for a positive value, so cancelBanSpeak, which passes 0, never
        // includes it; the value is sent exactly as muteMinutes was given.
        if (muteMinutes > 0) {
            requestBuilder.put("banTimeType", muteMinutes);
        }

        requestBuilder.execute(new DataResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Starts from the unbanned state and lets the response override it. A banLeftTime
                // of 600 gives banLeftTime 600 and speakStatus 2, while a missing or zero
                // banLeftTime leaves status 1 and time 0.
                socialUser.speakStatus = 1;
                socialUser.banLeftTime = 0;

                JSONObject result = JSON.parseObject(data);
                if (result.getLong("banLeftTime") != null) {
                    socialUser.banLeftTime = result.getLong("banLeftTime");
                    if (socialUser.banLeftTime > 0) {
                        socialUser.speakStatus = 2;
                    }
                }


                // Compares the requested action with the user's state after the update. Only on a
                // match is the status-change event sent; otherwise a failure toast is shown even
                // though the request itself succeeded.
                if (isBan == socialUser.isBanSpeak()) {
                    ToastUtils.ignoreMessage("debug:" + (isBan ? "禁言" : "取消禁言") + "成功");
                    EventRegistry.getInstance().sendEvent("social_user_ban_status_change",
                        new BundleBuilder().putParcelable("socialUserDetail", socialUser).getBundle());
                } else {
                    ToastUtils.showAppShortToast("禁言操作失败");
                }

            }

            @Override
            public void onFailure(String code, String message) {
                ToastUtils.showAppShortToast((isBan ? "禁言" : "取消禁言") + "失败: " + ChannelKeyParser.rewriteKey(code, message));
            }
        });
    }

    public void kickOutUser(final long groupId, final SocialUser socialUser, int kickOutType) {
        HttpClient.newRequest().setHost(ChannelHost.CORE)
            .setApiName("/client/1/socialGroup.kickOutUser")
            .put("socialGroupId", groupId)
            .put("targetUserId", socialUser.userId)
            .put("kickOutTimeType", kickOutType)
            .execute(new DataResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    JSONObject result = JSON.parseObject(data);
                    if (result.getLong("banLeftTime") != null) {
                        // The remaining time comes from the response's banLeftTime key and is
                        // stored as kickoutTime. Without that key the field keeps its previous
                        // value, and the event is sent either way.
                        socialUser.kickoutTime = result.getLong("banLeftTime");
                    }

                    ToastUtils.ignoreMessage("debug:踢出成功");
                    EventRegistry.getInstance().sendEvent("room_user_kickout",
                        new BundleBuilder().putParcelable("socialUserDetail", socialUser).getBundle());
                }

                @Override
                public void onFailure(String code, String message) {
                    ToastUtils.showAppShortToast("踢出失败: " + ChannelKeyParser.rewriteKey(code, message));
                }
            });
    }
}
