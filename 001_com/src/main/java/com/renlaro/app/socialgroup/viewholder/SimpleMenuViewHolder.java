/*
 * Binds a SocialMenuItem to a row whose icon and title views are found once in the constructor.
 * The item is stored through the base setData and handed on by the click handler.
 */
package com.renlaro.app.socialgroup.viewholder;

import com.renlaro.app.socialgroup.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.socialgroup.model.pojo.SocialMenuItem;
import com.renlaro.app.socialgroup.view.ItemClickListener;

/**
 * Menu row with an icon and a title; a click reports the item to the listener only when the
 * listener is a ServiceResultCallback.
 */
public class SimpleMenuViewHolder extends BaseViewHolder {
    @Override
    public void setData(Object obj) { bindMenu((SocialMenuItem) obj); }

    private ImageLoadView iconView;
    private TextView nameView;

    public static final int LAYOUT_ID = R.layout.vh_socialgroup_menu_item;

    public SimpleMenuViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageLoadView) itemView.findViewById(R.id.iv_menu_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_menu_name);
    }

    public void bindMenu(final SocialMenuItem item) {
        // Calls the base setData directly, because the overridden setData would call bindMenu
        // again.
        super.setData(item);

        // A positive resource id wins over iconUrl. When neither is set, the icon view is left as
        // it was.
        if (item.iconRes > 0) {
            iconView.setImageResource(item.iconRes);
        } else if (!TextUtils.isEmpty(item.iconUrl)) {
            ImageLoadHelper.loadImage(iconView, item.iconUrl);
        }

        nameView.setText(item.title);

        // A new listener is attached on each bind so that it captures the current item. The
        // holder's listener is looked up at click time, not at bind time, so a listener set after
        // binding still receives the item.
        itemView.setOnClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view) {
                if (SimpleMenuViewHolder.this.getListener() instanceof ServiceResultCallback) {
                    ((ServiceResultCallback) SimpleMenuViewHolder.this.getListener()).onSuccess(item);
                }
            }
        });
    }
}
