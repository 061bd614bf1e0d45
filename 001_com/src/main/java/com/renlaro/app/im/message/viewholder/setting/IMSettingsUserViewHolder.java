/*
 * Shows a settings row for a user, with a name, a rounded avatar and a row-wide tap, registered as
 * view type 1. The views are found once in the constructor. Each bind fills them from the item and
 * sets a click listener on the row that forwards to the item's own listener.
 */
package com.renlaro.app.im.message.viewholder.setting;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.im.message.model.MessageSelectOptions;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public class IMSettingsUserViewHolder extends BaseViewHolder {

    public static final int LAYOUT_RES = R.layout.im_layout_settings_user;

    private TextView nameView;

    private ImageLoadView avatarView;

    private LinearLayout containerView;

    @Override
    public void setData(Object o) {
        bindItem((MessageSelectOptions) o);
    }

    public IMSettingsUserViewHolder(View itemView) {
        super(itemView);
        this.nameView = (TextView) findView(R.id.tv_user_name);
        this.avatarView = (ImageLoadView) findView(R.id.iv_avatar);
        this.containerView = (LinearLayout) findView(R.id.ll_container);
    }

    public void bindItem(final MessageSelectOptions item) {
        super.setData(item);
        if (item == null) {
            return;
        }
        nameView.setText(item.label);
        // The item's hint field is used as the avatar image source, and the image is loaded with
        // rounded corners.
        ImageLoadHelper.loadRounded(avatarView, item.hint);
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is looked up at tap time, so it can be set on the item after
                // binding. A null listener makes the tap do nothing.
                if (item.getClickListener() != null) {
                    item.getClickListener().onClick();
                }
            }
        });
    }

    public static int getViewType() {
        return 1;
    }
}
