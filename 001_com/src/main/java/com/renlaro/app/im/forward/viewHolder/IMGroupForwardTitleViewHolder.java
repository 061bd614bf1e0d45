/*
 * Section title row for the forward search list, bound to a ForwardItem. bind builds the text from
 * the title, adding a non-empty subTitle only in selectable mode. It also sets the height of the
 * top divider to the item's marginTop.
 */
package com.renlaro.app.im.forward.viewHolder;

import com.renlaro.app.im.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.libraries.channel.ForwardItem;

/**
 * 转发-搜索-朋友 title
 */
public class IMGroupForwardTitleViewHolder extends BaseViewHolder<Object> {

    private TextView titleView;
    private View dividerView;
    public final static int layoutRes = R.layout.share_layout_forward_subtitle;

    public IMGroupForwardTitleViewHolder(View itemView) {
        super(itemView);
        dividerView = findView(R.id.v_divider);
        titleView = (TextView) findView(R.id.tv_title);
    }

    @Override
    public void setData(Object data) {
        bind((ForwardItem) data);
    }

    public void bind(ForwardItem forwardItem) {
        super.setData(forwardItem);
        if (forwardItem == null) {
            return;
        }

        String title = forwardItem.title;
        // Example: title "Friends", subTitle " (2)" and selectable true give "Friends (2)". With
        // selectable false or an empty subTitle, only "Friends" is shown.
        if (forwardItem.selectable && !TextUtils.isEmpty(forwardItem.subTitle)) {
            title += forwardItem.subTitle;
        }


        titleView.setText(title);

        // The divider's parent must be a LinearLayout for this cast to work; marginTop is applied
        // as a height in pixels.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
        params.height = forwardItem.marginTop;
        dividerView.setLayoutParams(params);
    }


    public static int getViewType() {
        return 3;
    }
}
