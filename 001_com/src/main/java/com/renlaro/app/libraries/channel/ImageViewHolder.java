/*
 * Image row: supplies the image content layout and a DetailSubImageViewModel to the base class,
 * which inflates the layout, wires the view model into it and binds each message into both.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.im.R;
import android.view.ViewGroup;

import com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailSubViewModel;
import com.renlaro.app.im.detailvm.item.viewmodel.DetailSubImageViewModel;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

public class ImageViewHolder extends BaseHeaderReplyViewHolder {

    public static final int LAYOUT_RES = R.layout.im_layout_detail_message_list_image;

    public ImageViewHolder(ViewGroup container, boolean reply) {
        super(container, reply);
    }

    /**
     * Always builds the header variant with sub content visible, then feeds origin info, attribute
     * handler and message stats into the view models; these calls rely on the bindings the base
     * constructor has already created.
     */
    public ImageViewHolder(ViewGroup container, ContentOriginInfo info, MessageAttributeLayout.AttributeActionHandler handler, MessageStat messageStat) {
        this(container, true);
        setOriginInfo(info);
        setAttributeLayout(handler);
        setMessageData(messageStat);
    }

    @Override
    protected BaseDetailSubViewModel createSubViewModel() {
        return new DetailSubImageViewModel();
    }

    @Override
    protected int getLayoutResId() {
        return LAYOUT_RES;
    }

}
