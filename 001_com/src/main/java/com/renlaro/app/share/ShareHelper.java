package com.renlaro.app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.gardero.im.core.entity.message.MessageData;
import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageTextData;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.modelapi.share.entity.GameInvitationMsg;
import com.renlaro.app.businessbase.modelapi.share.entity.ShareInfos;
import com.renlaro.app.libraries.channel.AdsShareItem;
import com.renlaro.app.libraries.channel.CopyLinkShareItem;
import com.renlaro.app.libraries.channel.QqShareItem;
import com.renlaro.app.libraries.channel.QzoneShareItem;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ImShareItem;
import com.renlaro.app.libraries.channel.ShareApi;
import com.renlaro.app.libraries.channel.ShareBundleCallback;
import com.renlaro.app.libraries.channel.ShareChannel;
import com.renlaro.app.libraries.channel.ShareChannelView;
import com.renlaro.app.libraries.channel.ShareContentBuilder;
import com.renlaro.app.libraries.channel.ShareGroupFilter;
import com.renlaro.app.libraries.channel.ShareGroupList;
import com.renlaro.app.libraries.channel.ShareRequestHandler;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.WeiboShareItem;
import com.renlaro.app.libraries.channel.WeixinCircleShareItem;
import com.renlaro.app.libraries.channel.WeixinShareItem;
import com.renlaro.app.share.model.entity.ShareData;
import com.renlaro.app.share.view.ShareBottomSheetDialog;
import com.renlaro.app.share.view.ShareDialog;
import com.renlaro.app.share.view.SharePanelLayout;
import com.renlaro.messageapi.messageinfo.InviteToRoomMessage;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

import java.util.ArrayList;

/**
 * Opens the share sheet: the in-app targets given (friends, rooms, social groups, ad slots), then
 * the social platforms and copy link. A click asks the request handler below for the content; an
 * in-app target is first confirmed in ShareDialog, where a line of text may be added.
 */
public class ShareHelper {

    public static void initShareConfig(Context context) {
        initShareConfigWith(context, null);
    }

    /**
     * The social SDK is set up only when a builder gives its keys.
     */
    public static void initShareConfigWith(Context context, ShareContentBuilder builder) {
        com.renlaro.app.libraries.channel.ShareHelper.initSdk(context, builder);
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        com.renlaro.app.libraries.channel.ShareHelper.handleActivityResult(context, requestCode, resultCode, data);
    }

    public static void shareGameInvitation(Activity activity, GameInvitationMsg msg) {
        shareGameInvitationWithTargets(activity, msg, null);
    }

    public static void shareGameInvitationWithTargets(Activity activity, GameInvitationMsg msg,
                                                      ArrayList<ShareInfos.Info> targets) {
        show(activity, new ShareData(msg), msg.title, msg.content, msg.imageUrl, targets);
    }

    public static void shareTextWithTargets(Activity activity, String text, ArrayList<ShareInfos.Info> targets) {
        show(activity, new ShareData(text), "", text, null, targets);
    }

    /**
     * Images, texts, room invitations and parsed links can be shared; other messages are not.
     */
    public static void shareMessageWithTargets(Activity activity, MessageData message,
                                               ArrayList<ShareInfos.Info> targets) {
        if (message instanceof InviteToRoomMessage) {
            InviteToRoomMessage m = (InviteToRoomMessage) message;
            show(activity, new ShareData(m), m.title, m.content, m.imageUrl, targets);
        } else if (message instanceof UrlParseResultMessage) {
            UrlParseResultMessage m = (UrlParseResultMessage) message;
            show(activity, new ShareData(m), m.getTitle(), m.getDesc(), m.getImage(), targets);
        } else if (message instanceof MessageTextData) {
            show(activity, new ShareData((MessageTextData) message), "", ((MessageTextData) message).content, null, targets);
        } else if (message instanceof MessageImageData) {
            show(activity, new ShareData((MessageImageData) message), "", "", ((MessageImageData) message).url, targets);
        }
    }

    private static void show(final Activity activity, final ShareData data, String title, String summary,
                             String imageUrl, ArrayList<ShareInfos.Info> targets) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Bundle content = new Bundle();
        content.putString("share_info_type", data.getMsgDataType());
        content.putString("share_info_title", title);
        content.putString("share_info_summary", summary);
        content.putString("share_info_image_url", imageUrl);
        content.putString("share_info_share_url", data.isTextMsg() ? summary : data.getShareUrl());
        content.putSerializable("share_info_im_share_content", data);

        final ShareBottomSheetDialog sheet = new ShareBottomSheetDialog(activity);
        ShareRequestHandler handler = new ShareRequestHandler() {
            @Override
            public void handleShare(ShareChannel channel, final ShareBundleCallback callback) {
                if (!(channel instanceof ImShareItem)) {
                    callback.onResult(content);
                    return;
                }
                final ImShareItem item = (ImShareItem) channel;
                final ShareDialog dialog = new ShareDialog(activity).bindShareItem(item, data);
                dialog.setConfirmListener(v -> {
                    item.setSummary(dialog.getInputText());
                    callback.onResult(content);
                });
                dialog.show();
            }

            @Override
            public void handleEvent(String channel, Bundle result) {
                String state = result.getString("key_result");
                if ("result_success".equals(state)) {
                    ToastUtils.showAppShortToast("分享成功");
                    sheet.dismiss();
                } else if ("result_error".equals(state)) {
                    String info = result.getString("key_error_info");
                    ToastUtils.showAppShortToast(TextUtils.isEmpty(info) ? "分享失败" : info);
                }
            }

            @Override
            public void handleAction(String channel, ShareChannelView view) {
                if (!(view.getItem() instanceof AdsShareItem)) {
                    return;
                }
                AdsShareItem ads = (AdsShareItem) view.getItem();
                ShareApi.publishAd(ads.getServingPointId(), ads.getServingPointType(), ads.getServingContentType(),
                        ads.getServingContent(), new DataResultCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                handleEvent(channel, resultBundle("result_success", null));
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                handleEvent(channel, resultBundle("result_error", message));
                            }
                        });
            }
        };

        ShareGroupList groups = new ShareGroupList();
        if (targets != null && !targets.isEmpty()) {
            ShareGroupFilter inApp = new ShareGroupFilter("分享到");
            for (ShareInfos.Info target : targets) {
                inApp.addItem(toChannel(activity, handler, target));
            }
            groups.addGroup(inApp);
        }
        groups.addGroup(new ShareGroupFilter()
                .addItem(new WeixinShareItem(activity, handler))
                .addItem(new WeixinCircleShareItem(activity, handler))
                .addItem(new QqShareItem(activity, handler))
                .addItem(new QzoneShareItem(activity, handler))
                .addItem(new WeiboShareItem(activity, handler))
                .addItem(new CopyLinkShareItem(activity, handler)));
        sheet.setContentView(new SharePanelLayout(activity, groups));
        sheet.show();
    }

    private static ShareChannel toChannel(Activity activity, ShareRequestHandler handler, ShareInfos.Info target) {
        if (target instanceof ShareInfos.CommunityAdsInfo) {
            ShareInfos.CommunityAdsInfo info = (ShareInfos.CommunityAdsInfo) target;
            AdsShareItem item = new AdsShareItem(activity, handler);
            item.setServingPointId(info.Id);
            item.setServingPointType(info.servingPointType);
            item.setServingContentType(info.servingContentType);
            item.setServingContent(info.servingContent);
            return item;
        }
        ImShareItem.ImShareParams params;
        if (target instanceof ShareInfos.RoomInfo) {
            params = new ImShareItem.ImShareParams(target.name, ((ShareInfos.RoomInfo) target).avatarUrl,
                    ImShareItem.TYPE_OFFICIAL_ROOM);
        } else if (target instanceof ShareInfos.CommunityInfo) {
            params = new ImShareItem.ImShareParams(target.name, ((ShareInfos.CommunityInfo) target).communityIconUrl,
                    ImShareItem.TYPE_SOCIAL_GROUP);
        } else {
            params = new ImShareItem.ImShareParams(target.name, null, ImShareItem.TYPE_FRIEND);
        }
        params.userId = target.Id;
        return new ImShareItem(activity, handler, params);
    }

    private static Bundle resultBundle(String state, String info) {
        Bundle bundle = new Bundle();
        bundle.putString("key_result", state);
        bundle.putString("key_error_info", info);
        return bundle;
    }
}
