/*
 * Shows a settings row with a title that can be tapped, registered as view type 3. The views are
 * looked up once in the constructor. Each bind sets the title from item.label and puts a new click
 * listener on the whole row that forwards the tap to the item's own listener.
 */
package com.renlaro.app.im.message.viewholder.setting;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.im.message.model.MessageSelectOptions;

public class IMSettingsTitleMoreViewHolder extends BaseViewHolder {

    public static final int LAYOUT_RES = R.layout.im_layout_settings_title_more;

    private TextView titleView;

    private LinearLayout containerView;

    @Override
    public void setData(Object o) {
        bindItem((MessageSelectOptions) o);
    }

    public IMSettingsTitleMoreViewHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) findView(R.id.tv_title);
        this.containerView = (LinearLayout) findView(R.id.ll_container);
    }

    public void bindItem(final MessageSelectOptions item) {
        super.setData(item);
        // A null item returns after the base setData, so the title and listener from the previous
        // bind are left as they were.
        if (item == null) {
            return;
        }
        titleView.setText(item.label);
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the row is tapped rather than when it is bound, so a
                // listener attached to the item later still receives the tap. A null listener
                // makes the tap do nothing.
                if(item.getClickListener() != null){
                    item.getClickListener().onClick();
                }
            }
        });
    }

    public static int getViewType() {
        return 3;
    }
}
