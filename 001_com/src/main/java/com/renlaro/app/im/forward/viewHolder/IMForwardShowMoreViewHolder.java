/*
 * Row that asks the forward list to show more entries. A tap anywhere on the row hands the bound
 * ForwardItem to the attached ShowMoreListener, and getViewType gives the adapter the type key 4.
 */
package com.renlaro.app.im.forward.viewHolder;

import com.renlaro.app.im.R;
import android.view.View;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.libraries.channel.ForwardItem;

/**
 * 转发 加载更多
 */
public class IMForwardShowMoreViewHolder extends BaseViewHolder<ForwardItem> implements View.OnClickListener {

    public final static int layoutRes = R.layout.share_layout_forward_show_more;

    public interface ShowMoreListener {
        void onShowMoreClick(ForwardItem data);
    }

    public IMForwardShowMoreViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The attached listener has to implement ShowMoreListener or this cast throws
        // ClassCastException; a null listener is skipped.
        ShowMoreListener listener = (ShowMoreListener) getListener();
        if (listener != null) {
            listener.onShowMoreClick(this.getData());
        }
    }

    public static int getViewType() {
        return 4;
    }
}
