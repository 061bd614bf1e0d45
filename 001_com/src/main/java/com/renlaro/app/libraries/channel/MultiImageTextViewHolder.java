/*
 * Row for messages mixing several images with text, which hands the multi image-text layout and a
 * DetailSubMultiImageTextViewModel to the base class so it can inflate, wire and bind them.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.im.R;
import android.view.ViewGroup;

import com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailSubViewModel;
import com.renlaro.app.im.detailvm.item.viewmodel.DetailSubMultiImageTextViewModel;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

public class MultiImageTextViewHolder extends BaseHeaderReplyViewHolder {

    public static final int LAYOUT_RES = R.layout.im_layout_detail_message_list_multi_img_txt;

    public MultiImageTextViewHolder(ViewGroup container, boolean reply) {
        super(container, reply);
    }

    /**
     * Builds the header container with visible sub content, then passes origin info, the attribute
     * handler and message stats to the container and sub view models, in that order, after the
     * base constructor has set up both bindings.
     */
    public MultiImageTextViewHolder(ViewGroup container, ContentOriginInfo info, MessageAttributeLayout.AttributeActionHandler handler, MessageStat messageStat) {
        this(container, true);
        setOriginInfo(info);
        setAttributeLayout(handler);
        setMessageData(messageStat);
    }

    @Override
    protected BaseDetailSubViewModel createSubViewModel() {
        return new DetailSubMultiImageTextViewModel();
    }

    @Override
    protected int getLayoutResId() {
        return LAYOUT_RES;
    }

}
