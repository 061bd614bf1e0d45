/*
 * Row for a recalled message, giving the base class the recall sub layout and a
 * DetailSubRecallViewModel to inflate, wire and bind.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.im.R;
import android.view.ViewGroup;

import com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailSubViewModel;
import com.renlaro.app.im.detailvm.item.viewmodel.DetailSubRecallViewModel;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

/**
 * 撤回
 */
public class RecallViewHolder extends BaseHeaderReplyViewHolder {

    public static final int LAYOUT_RES = R.layout.im_layout_detail_message_list_sub_recall;

    /**
     * detail picks the header container when true and the reply container when false, and also
     * sets the sub view model's visibility.
     */
    public RecallViewHolder(ViewGroup container, boolean detail) {
        super(container, detail);
    }

    /**
     * Always the header variant; origin info, attribute handler and message stats are applied once
     * the base constructor has built the bindings.
     */
    public RecallViewHolder(ViewGroup container, ContentOriginInfo info , MessageAttributeLayout.AttributeActionHandler handler, MessageStat messageStat) {
        this(container, true);
        setOriginInfo(info);
        setAttributeLayout(handler);
        setMessageData(messageStat);
    }

    @Override
    protected BaseDetailSubViewModel createSubViewModel() {
        return new DetailSubRecallViewModel();
    }

    @Override
    protected int getLayoutResId() {
        return LAYOUT_RES;
    }
}
