/*
 * Pairs a channel with its title and icon views so that the share handler can redraw the entry
 * through update(selected). update calls withState, then reads the channel's title and icon, and
 * returns early when any of the three references is null.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class ShareChannelView {
    private TextView titleView;
    private ImageView iconView;
    private ShareChannel item;

    ShareChannelView(TextView titleView, ImageView iconView, ShareChannel item) {
        this.titleView = new WeakReference<>(titleView).get();
        this.iconView = new WeakReference<>(iconView).get();
        this.item = new WeakReference<>(item).get();
    }

    public ShareChannel getItem() {
        return item;
    }

    public void update(boolean selected) {
        // The views are null when registerAction got a null view or the layout lacks action_text
        // or action_image; update is then a no-op.
        if (titleView == null || iconView == null || item == null) {
            return;
        }
        // Called first so that an override can change the title and icons by state before they are
        // read.
        item.withState(selected);
        titleView.setText(item.getTitle());
        // Only ImShareItem loads a remote image, falling back to the icon resource when the URL
        // is empty.
        if (item instanceof ImShareItem) {
            if (TextUtils.isEmpty(item.getImageUrl())) {
                iconView.setImageResource(item.getIconRes());
            } else {
                ImageLoadHelper.loadImage(iconView,item.getImageUrl());

            }
        } else {
            iconView.setImageResource(item.getIconRes());
        }

    }
}
