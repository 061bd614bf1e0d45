/*
 * Binds one share channel as a cell in a horizontal share row: title, icon and click handling. The
 * adapter calls onItemSelected, which casts the data to ShareChannel and forwards it to bindItem.
 * bindItem sets the title visibility, picks a remote image or a local icon, forwards clicks, and
 * for IM targets adjusts the avatar shape and area icon.
 */
package com.renlaro.app.share.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImShareItem;
import com.renlaro.app.libraries.channel.ShareChannel;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.share.R;

public class ShareItemViewHolder extends BaseViewHolder {

    /**
     * Same value as ShareRowViewHolder's type, but the two are registered in separate factories.
     */
    public static final int viewType = 0;
    public static final int layoutRes = R.layout.share_vh_item;

    private Boolean selected = false;

    /**
     * 文字标题
     */
    private TextView actionText;
    private ImageLoadView actionImage;
    private ImageView areaIcon;

    @Override
    public void onItemSelected(Object data) {
        // Non-ShareChannel data throws ClassCastException. Null passes the cast and bindItem
        // returns early.
        bindItem((ShareChannel) data);
    }

    public ShareItemViewHolder(View itemView) {
        super(itemView);
        actionText = (TextView) findView(R.id.action_text);
        actionImage = (ImageLoadView) findView(R.id.action_image);
        areaIcon = (ImageView) findView(R.id.home_area_icon);
    }

    public void bindItem(final ShareChannel item) {
        // The base class receives the item before the null check, so even a null item is recorded.
        super.onItemSelected(item);

        if (item == null) {
            return;
        }

        selected = item.selected;

        // A null or empty title hides the label entirely.
        if (TextUtils.isEmpty(item.getTitle())) {
            actionText.setVisibility(View.GONE);
        } else {
            actionText.setVisibility(View.VISIBLE);
            actionText.setText(item.getTitle());
        }

        // Without an image URL, the channel's local icon resource is shown instead.
        if (TextUtils.isEmpty(item.getImageUrl())) {
            actionImage.setImageResource(item.getIconRes());
        } else {
            ImageLoadHelper.loadImage(actionImage, item.getImageUrl());
        }

        // Each bind installs a new listener, replacing the one from the previous item on a
        // recycled view. item.clickListener is read at click time, so a listener set after binding
        // still fires.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.clickListener != null) {
                    item.clickListener.onClick(v);
                }
            }
        });

        // Only ImShareItem changes the shape; other channels keep whatever shape the reused view
        // last had.
        if (item instanceof ImShareItem) {
            if (((ImShareItem) item).isOfficialRoom()) {
                actionImage.setCircle(false);
                // The corner radius is given in dp and converted to px, e.g. 8 dp at density 3
                // becomes 24 px.
                actionImage.setCornerRadius(DensityUtil.dp2px(getContext(), 8.0f));
                areaIcon.setVisibility(View.VISIBLE);
            } else {
                actionImage.setCircle(true);
                areaIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void notifyAttached() {
        super.notifyAttached();
    }

    @Override
    public void notifyDetached() {
        super.notifyDetached();
    }
}
