/*
 * Share channel entry for QQ Zone, with a fixed icon and title, an empty image URL, and the
 * QZONE_CHANNEL key that ShareHelper.share turns into the QZONE platform.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;

import com.renlaro.app.share.R;

public class QzoneShareItem extends ShareChannel {

    public QzoneShareItem(final Activity activity, ShareRequestHandler requestHandler) {
        super(activity, requestHandler);
    }

    @Override
    public int getIconRes() {
        return R.drawable.cg_share_qqspace_icon;
    }

    @Override
    public String getTitle() {
        return "QQ空间";
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getKey() {
        return ShareHelper.QZONE_CHANNEL;
    }
}
