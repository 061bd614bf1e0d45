/*
 * Holds an inner divider row in the settings list, registered as view type 10. It only passes its
 * item to the base holder and shows nothing that depends on the item.
 */
package com.renlaro.app.im.message.viewholder.setting;

import com.renlaro.app.im.R;
import android.view.View;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.im.message.model.MessageSelectOptions;

public class IMSettingsInnerDividerViewHolder extends BaseViewHolder {

    public static final int LAYOUT_RES = R.layout.im_layout_settings_inner_divider;

    @Override
    public void setData(Object o) {
        // The cast means that any data that is not a MessageSelectOptions throws
        // ClassCastException here.
        bindItem((MessageSelectOptions) o);
    }

    public IMSettingsInnerDividerViewHolder(View itemView) {
        super(itemView);
    }

    public void bindItem(MessageSelectOptions item) {
        super.setData(item);
    }

    public static int getViewType() {
        return 10;
    }
}
