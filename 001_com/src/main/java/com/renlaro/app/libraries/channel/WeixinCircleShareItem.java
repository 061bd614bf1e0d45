/*
 * Share channel entry for WeChat Moments, with a fixed icon and title, an empty image URL, and the
 * WEIXIN_CIRCLE_CHANNEL key that ShareHelper.share turns into the WEIXIN_CIRCLE platform.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;

import com.renlaro.app.share.R;

public class WeixinCircleShareItem extends ShareChannel {

    public WeixinCircleShareItem(final Activity activity, ShareRequestHandler requestHandler) {
        super(activity, requestHandler);
    }

    @Override
    public int getIconRes() {
        return R.drawable.cg_share_wechatmoments_icon;
    }

    @Override
    public String getTitle() {
        return "朋友圈";
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getKey() {
        return ShareHelper.WEIXIN_CIRCLE_CHANNEL;
    }

}
