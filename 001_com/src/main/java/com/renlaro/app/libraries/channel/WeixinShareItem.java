/*
 * Share channel entry for WeChat chats, with a fixed icon and title, an empty image URL, and the
 * WEIXIN_CHANNEL key that ShareHelper.share turns into the WEIXIN platform.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;

import com.renlaro.app.share.R;

public class WeixinShareItem extends ShareChannel {

    public WeixinShareItem(final Activity activity, ShareRequestHandler requestHandler) {
        super(activity, requestHandler);
    }

    @Override
    public int getIconRes() {
        return R.drawable.cg_share_wechat_icon;
    }

    @Override
    public String getTitle() {
        return "微信";
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getKey() {
        return ShareHelper.WEIXIN_CHANNEL;
    }
}
