/*
 * Section header row of the forward screen that shows a ChannelItem's name. The adapter's untyped
 * setData is routed through bind, which stores the item before drawing it.
 */
package com.renlaro.app.im.forward.viewHolder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.libraries.channel.ChannelItem;

public class IMForwardSubtitleViewHolder extends BaseViewHolder<Object> {

    private TextView titleView;
    public final static int layoutRes = R.layout.share_layout_forward_subtitle;

    public IMForwardSubtitleViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) findView(R.id.tv_title);
    }

    @Override
    public void setData(Object data) {
        // Data that is not a ChannelItem throws ClassCastException here; null passes the cast and
        // reaches bind.
        bind((ChannelItem) data);
    }

    public void bind(ChannelItem data) {
        // Null data is still stored, but the title text is not updated.
        super.setData(data);
        if (data == null) {
            return;
        }
        titleView.setText(data.name);
    }


    public static int getViewType() {
        return 4;
    }
}
