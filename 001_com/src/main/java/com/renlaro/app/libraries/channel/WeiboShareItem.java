/*
 * Share channel entry for Weibo, with a fixed icon and title, an empty image URL, and the
 * SINA_CHANNEL key that ShareHelper.share turns into the SINA platform.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;

import com.renlaro.app.share.R;

public class WeiboShareItem extends ShareChannel {

    public WeiboShareItem(final Activity activity, ShareRequestHandler requestHandler) {
        super(activity, requestHandler);
    }

    @Override
    public int getIconRes() {
        return R.drawable.cg_share_blog_icon;
    }

    @Override
    public String getTitle() {
        return "微博";
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getKey() {
        return ShareHelper.SINA_CHANNEL;
    }
}
