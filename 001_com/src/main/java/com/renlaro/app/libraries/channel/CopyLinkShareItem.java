package com.renlaro.app.libraries.channel;

import android.app.Activity;

import com.renlaro.app.share.R;

/**
 * Entry that copies the share link. The handling lives in the request handler, since
 * ShareHelper.share maps no platform for this key.
 */
public class CopyLinkShareItem extends ShareChannel {

    public CopyLinkShareItem(final Activity activity, ShareRequestHandler requestHandler) {
        super(activity, requestHandler);
    }

    @Override
    public int getIconRes() {
        return R.drawable.cg_share_link_icon;
    }

    @Override
    public String getTitle() {
        return "复制链接";
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getKey() {
        return ShareHelper.COPY_LINK_CHANNEL;
    }
}
