/*
 * Friend row for choosing where to forward a message, bound to a ForwardItem that wraps an
 * IMFriend. bind stores the item, then reads the friend back through getFriend to fill in the name
 * and the rounded avatar. The item's selectable flag picks the mode: when it is set, a checkbox
 * shows and taps flip the item's selected flag in place; when it is clear, taps go to the
 * ForwardItemSelectedListener.
 */
package com.renlaro.app.im.forward.viewHolder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.im.friend.model.IMFriend;
import com.renlaro.app.libraries.channel.ForwardItem;
import com.renlaro.app.libraries.channel.ImageLoadHelper;

/**
 * 消息转发-选择朋友
 */
public class IMGroupForwardFriendViewHolder extends BaseViewHolder<Object> implements View.OnClickListener {

    public final static int layoutRes = R.layout.share_layout_group_forward_friend;
    private ImageView checkBox;
    private TextView nameView;
    private ImageView avatarView;

    public interface ForwardItemSelectedListener {
        void onOnForwardItemSelected(ForwardItem data);
    }

    public IMGroupForwardFriendViewHolder(View itemView) {
        super(itemView);
        checkBox = (ImageView) findView(R.id.forward_selectCheckBox);
        nameView = (TextView) findView(R.id.forward_userNameTxt);
        avatarView = (ImageView) findView(R.id.forward_avatarImageView);
        itemView.setOnClickListener(this);
    }


    @Override
    public void setData(Object data) {
        bind((ForwardItem) data);
    }


    public void bind(ForwardItem forwardItem) {
        // This must run before getFriend, which reads the item back through getData.
        super.setData(forwardItem);
        final IMFriend data = getFriend();

        if (forwardItem == null || data == null) {
            return;
        }

        updateCheckState(forwardItem);

        nameView.setText(data.name);
        ImageLoadHelper.loadRounded(avatarView, data.avatar);
    }


    /**
     * The checkbox is hidden first so a recycled row never keeps the checkbox of a previously
     * bound selectable item.
     */
    private void updateCheckState(ForwardItem forwardItem) {
        checkBox.setVisibility(View.GONE);

        if (forwardItem.selectable) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setImageResource(forwardItem.selected ? R.drawable.cg_album_choice_icon : R.drawable.cg_album_unselected_icon);
        }
    }


    @Override
    public void onClick(View v) {
        ForwardItem forwardItem = (ForwardItem) getData();
        if (forwardItem == null) {
            return;
        }

        if (forwardItem.selectable) {
            // In multi-select mode the flag on the ForwardItem is flipped and only the icon is
            // redrawn; for example, an unselected item becomes selected and shows the choice icon.
            // The listener is not told.
            forwardItem.selected = !forwardItem.selected;
            checkBox.setImageResource(forwardItem.selected ? R.drawable.cg_album_choice_icon : R.drawable.cg_album_unselected_icon);
            return;
        }

        ForwardItemSelectedListener listener = (ForwardItemSelectedListener) getListener();
        if (listener != null) {
            listener.onOnForwardItemSelected(forwardItem);
        }
    }

    /**
     * Returns the friend of the stored item, or null when nothing is bound.
     */
    private IMFriend getFriend() {
        ForwardItem item = (ForwardItem) getData();
        if (item == null) {
            return null;
        }

        return item.friend;
    }

    public static int getViewType() {
        return 2;
    }

}
