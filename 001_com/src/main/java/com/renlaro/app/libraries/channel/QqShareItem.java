/*
 * Share channel entry for QQ friends, with a fixed icon and title, an empty image URL, and the
 * QQ_CHANNEL key that ShareHelper.share turns into the QQ platform.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;

import com.renlaro.app.share.R;

public class QqShareItem extends ShareChannel {

    public QqShareItem(final Activity activity, ShareRequestHandler requestHandler) {
        super(activity, requestHandler);
    }

    @Override
    public int getIconRes() {
        return R.drawable.cg_share_qq_icon;
    }

    @Override
    public String getTitle() {
        return "QQ好友";
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getKey() {
        return ShareHelper.QQ_CHANNEL;
    }
}
