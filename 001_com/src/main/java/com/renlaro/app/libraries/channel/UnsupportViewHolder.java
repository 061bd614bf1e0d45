/*
 * Row for a message type with no dedicated view; it gives the base class the unsupported-content
 * layout and a DetailSubUnsupportViewModel, which are inflated, wired and bound there.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.im.R;
import android.view.ViewGroup;

import com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailSubViewModel;
import com.renlaro.app.im.detailvm.item.viewmodel.DetailSubUnsupportViewModel;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

public class UnsupportViewHolder extends BaseHeaderReplyViewHolder {

    public static final int LAYOUT_RES = R.layout.im_layout_detail_message_list_sub_unsupport;

    /**
     * true selects the header container and a visible sub view model; false selects the reply
     * container with it hidden.
     */
    public UnsupportViewHolder(ViewGroup container, boolean reply) {
        super(container, reply);
    }

    /**
     * Header variant only; origin info, attribute handler and message stats go to the view models
     * after the base constructor has created the bindings.
     */
    public UnsupportViewHolder(ViewGroup container, ContentOriginInfo info, MessageAttributeLayout.AttributeActionHandler handler, MessageStat messageStat) {
        this(container, true);
        setOriginInfo(info);
        setAttributeLayout(handler);
        setMessageData(messageStat);
    }

    @Override
    protected BaseDetailSubViewModel createSubViewModel() {
        return new DetailSubUnsupportViewModel();
    }

    @Override
    protected int getLayoutResId() {
        return LAYOUT_RES;
    }

}
