/*
 * Sets up the Umeng share SDK and sends bundle content to a platform chosen by a channel key.
 * initSdk registers the app key and the WeChat, Weibo and QQ credentials taken from a
 * ShareContentBuilder, and handleActivityResult hands activity results to UMShareAPI. share maps
 * the key to a SHARE_MEDIA value, checks the activity and bundle, builds web, text or image media
 * from the bundle's share_info_* strings, and reports progress through the caller's listener by
 * way of a forwarding proxy.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareHelper {

    /**
     * Channel keys returned by the share items' getKey; only the first five map to a platform in
     * share, while copy_link, im and ads leave the platform null.
     */
    public static final String QQ_CHANNEL = "qq";

    public static final String QZONE_CHANNEL = "qzone";

    public static final String WEIXIN_CIRCLE_CHANNEL = "weixin_circle";

    public static final String WEIXIN_CHANNEL = "weixin";

    public static final String SINA_CHANNEL = "sina";

    public static final String COPY_LINK_CHANNEL = "copy_link";

    public static final String IM_CHANNEL = "im";

    public static final String ADS_CHANNEL = "ads";

    public static void initSdk(Context context, ShareContentBuilder shareContentBuilder) {

        // A null context or builder makes initSdk return without configuring anything.
        if (context == null) {
            return;
        }

        if (shareContentBuilder == null) {
            return;
        }

        // Any exception from the builder getters or the SDK setup is logged and swallowed, so
        // setup stops at the failing step.
        try {
            UMConfigure.init(context, shareContentBuilder.getBaseInfo().getAppKey(),
                shareContentBuilder.getBaseInfo().getChannel(), 1, "");
            UMConfigure.setLogEnabled(shareContentBuilder.getBaseInfo().isLogEnabled());
            UMConfigure.setEncryptEnabled(shareContentBuilder.getBaseInfo().isEncryptEnabled());

            PlatformConfig.setWeixin(
                shareContentBuilder.getLinkInfo().getAppId(),
                shareContentBuilder.getLinkInfo().getAppSecret()
            );

            PlatformConfig.setSinaWeibo(
                shareContentBuilder.getMiniProgramInfo().getAppKey(),
                shareContentBuilder.getMiniProgramInfo().getAppSecret(),
                shareContentBuilder.getMiniProgramInfo().getRedirectUrl()
            );

            PlatformConfig.setQQZone(
                shareContentBuilder.getTextInfo().getAppId(),
                shareContentBuilder.getTextInfo().getAppSecret()
            );

        } catch (Exception e) {
            LogFacade.errorObject(e);
        }
    }

    public static void handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {

        try {
            // Forwards the result to UMShareAPI; any exception is only logged.
            UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);

        } catch (Exception e) {
            LogFacade.errorObject(e);
        }
    }

    /**
     * 按渠道直接分享 bundle 中的内容
     */
    public static void share(
        final Activity activity, String channel,
        Bundle bundle, final UMShareListener listener) {

        // Stays null for a key with no matching platform, and that null is also what the early
        // error callbacks report.
        SHARE_MEDIA shareMedia = null;

        if (QQ_CHANNEL.equals(channel)) {
            shareMedia = SHARE_MEDIA.QQ;

        } else if (QZONE_CHANNEL.equals(channel)) {
            shareMedia = SHARE_MEDIA.QZONE;

        } else if (WEIXIN_CIRCLE_CHANNEL.equals(channel)) {
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;

        } else if (WEIXIN_CHANNEL.equals(channel)) {
            shareMedia = SHARE_MEDIA.WEIXIN;

        } else if (SINA_CHANNEL.equals(channel)) {
            shareMedia = SHARE_MEDIA.SINA;
        }

        // The listener must be non-null here, since these checks report failures straight to it.
        if (activity == null || activity.isFinishing()) {
            listener.onError(shareMedia, new Throwable("activity is null"));
            return;
        }

        if (bundle == null) {
            listener.onError(shareMedia, new Throwable("bundle is null"));
            return;
        }

        // Wraps the caller's listener and forwards each of the four callbacks unchanged, so the
        // SDK is only ever handed this proxy.
        final UMShareListener proxy = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                listener.onStart(platform);
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                listener.onResult(platform);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                listener.onError(platform, t);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                listener.onCancel(platform);
            }
        };

        final SHARE_MEDIA finalShareMedia = shareMedia;
        try {
            // share_info_type picks how the bundle is read; a missing type makes the String switch
            // throw NullPointerException, which the catch below reports, and an unknown type
            // shares nothing and calls no callback.
            String shareInfo = bundle.getString("share_info_type");

            switch (shareInfo) {

                case "InviteToRoomMessage": {

                    // Web link built from the share url, title and summary; the thumbnail is added
                    // only when an image url is present.
                    String imageUrl = bundle.getString("share_info_image_url");
                    String shareUrl = bundle.getString("share_info_share_url");
                    UMWeb umWeb = new UMWeb(shareUrl);

                    umWeb.setTitle(bundle.getString("share_info_title"));

                    if (!TextUtils.isEmpty(imageUrl)) {
                        umWeb.setThumb(new UMImage(activity, imageUrl));
                    }
                    umWeb.setDescription(bundle.getString("share_info_summary"));

                    new ShareAction(activity)
                        .setPlatform(finalShareMedia)
                        .withMedia(umWeb)
                        .setCallback(proxy).share();

                    break;
                }


                case "UrlParseResultMessage": {
                    String shareUrl = bundle.getString("share_info_share_url");

                    // An empty url skips sharing without telling the listener; the text and image
                    // cases below do the same.
                    if (!TextUtils.isEmpty(shareUrl)) {
                        UMWeb umWeb = new UMWeb(shareUrl);

                        new ShareAction(activity)
                            .setPlatform(finalShareMedia)
                            .withMedia(umWeb)
                            .setCallback(proxy).share();
                    }
                    break;
                }

                case "MessageTextData": {
                    // Plain text comes from the summary key, not from a separate text key.
                    String text = bundle.getString("share_info_summary");

                    if (!TextUtils.isEmpty(text)) {
                        new ShareAction(activity)
                            .setPlatform(finalShareMedia)
                            .withText(text)
                            .setCallback(proxy).share();
                    }
                    break;
                }

                case "MessageImageData": {
                    String imageUrl = bundle.getString("share_info_image_url");

                    if (!TextUtils.isEmpty(imageUrl)) {
                        UMImage umImage = new UMImage(activity, imageUrl);

                        new ShareAction(activity)
                            .setPlatform(finalShareMedia)
                            .withMedia(umImage)
                            .setCallback(proxy).share();
                    }
                    break;
                }
            }

        } catch (Exception e) {
            // Errors from media building or ShareAction are reported with the mapped platform,
            // which may be null.
            listener.onError(shareMedia, e);
        }
    }

}
