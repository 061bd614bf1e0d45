/*
 * Forward target row that shows one ChannelItem as a name and a rounded avatar loaded from its
 * url. setData casts the adapter's data and passes it to bind, which stores it. A later tap on the
 * row reads that stored item back and passes it to the attached UserClickListener. getViewType
 * supplies type key 1.
 */
package com.renlaro.app.im.forward.viewHolder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.libraries.channel.ChannelItem;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;

/**
 * 转发点击玩伴列表
 */
public class IMForwardUserViewHolder extends BaseViewHolder<Object> implements View.OnClickListener {

    private TextView nameView;
    private ImageLoadView avatarView;
    public final static int layoutRes = R.layout.share_layout_forward_user;

    public IMForwardUserViewHolder(View itemview) {
        super(itemview);
        nameView = (TextView) findView(R.id.tv_user_name);
        avatarView = (ImageLoadView) findView(R.id.iv_avatar);
        itemview.setOnClickListener(this);
    }

    @Override
    public void setData(Object data) {
        bind((ChannelItem) data);
    }

    public void bind(ChannelItem data) {
        // Stored before the null check, so onClick sees exactly what was last bound, including
        // null.
        super.setData(data);
        if (data == null) {
            return;
        }
        nameView.setText(data.name);
        ImageLoadHelper.loadRounded(avatarView, data.url);
    }


    public interface UserClickListener {
        void onUserClick(ChannelItem data);
    }

    @Override
    public void onClick(View v) {
        ChannelItem data = (ChannelItem) getData();
        UserClickListener listener = (UserClickListener) getListener();

        // A tap on a row with no data or no listener does nothing.
        if (data == null || listener == null) {
            return;
        }
        listener.onUserClick(data);
    }

    public static int getViewType() {
        return 1;
    }
}
