/*
 * URL card row: the base class inflates the url sub layout, wires in a DetailSubUrlCardViewModel
 * and loads each bound message into it.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.im.R;
import android.view.ViewGroup;

import com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailSubViewModel;
import com.renlaro.app.im.detailvm.item.viewmodel.DetailSubUrlCardViewModel;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

public class UrlCardViewHolder extends BaseHeaderReplyViewHolder {

    public static final int LAYOUT_RES = R.layout.im_layout_detail_message_list_sub_url;


    public UrlCardViewHolder(ViewGroup container, boolean reply) {
        super(container, reply);
    }

    /**
     * Always constructs the header form with visible sub content, then applies origin info, the
     * attribute handler and message stats, which need the already-built view models.
     */
    public UrlCardViewHolder(ViewGroup container, ContentOriginInfo info, MessageAttributeLayout.AttributeActionHandler handler, MessageStat messageStat) {
        this(container, true);
        setOriginInfo(info);
        setAttributeLayout(handler);
        setMessageData(messageStat);
    }

    @Override
    protected BaseDetailSubViewModel createSubViewModel() {
        return new DetailSubUrlCardViewModel();
    }

    @Override
    protected int getLayoutResId() {
        return LAYOUT_RES;
    }
}
