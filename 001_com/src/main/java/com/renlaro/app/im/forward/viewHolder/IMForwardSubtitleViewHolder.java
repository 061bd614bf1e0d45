package com.renlaro.app.im.forward.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.im.ImResources;
import com.renlaro.app.libraries.channel.ChannelItem;

public class IMForwardSubtitleViewHolder extends BaseViewHolder {

    private TextView titleView;
    public final static int layoutRes = ImResources.Layout2.share_layout_forward_subtitle;

    public IMForwardSubtitleViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) findView(ImResources.Id.tv_title);
    }

    @Override
    public void bindData(Object data) {
        bind((ChannelItem) data);
    }

    public void bind(ChannelItem data) {
        super.bindData(data);
        if (data == null) {
            return;
        }
        titleView.setText(data.description);
    }


    public static int getViewType() {
        return 4;
    }
}
