/*
 * Shows a placeholder row carrying a total message count: it inflates its own layout as the outer
 * binding, and its zero layout and null sub view model make the base class skip the content
 * binding entirely.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.im.R;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.BR;
import com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailSubViewModel;
import com.renlaro.messageapi.messageinfo.PlaceHolderAllCountMsg;

public class AllCountViewHolder extends BaseDetailViewHolder {
    public AllCountViewHolder(ViewGroup container) {
        super(DataBindingUtil.inflate(LayoutInflater.from(container.getContext()),
                R.layout.im_layout_detail_message_list_all_msg_count,
                container, false));
    }

    @Override
    protected BaseDetailSubViewModel createSubViewModel() {
        // Returning null makes the base bind and setMessageData skip the sub view model.
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public void bind(MessageInfo object) {
        super.bind(object);
        // The cast requires every message bound here to be a PlaceHolderAllCountMsg; any other
        // type throws ClassCastException.
        this.binding.setVariable(BR.msgCount, ((PlaceHolderAllCountMsg)object).getMsgCount());
    }
}
