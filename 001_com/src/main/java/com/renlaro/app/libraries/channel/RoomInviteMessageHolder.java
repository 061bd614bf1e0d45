/*
 * Fills a room-invite preview: the icon is loaded from the invite's imageUrl, the title comes from
 * its title, and the summary from its content field.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.widget.TextView;

import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.share.R;
import com.renlaro.messageapi.messageinfo.InviteToRoomMessage;

/**
 * Renders a room invite with its icon, title and summary. The ImShareItem argument is not used.
 */
public class RoomInviteMessageHolder extends ImMessageHolder<InviteToRoomMessage> {

    /**
     * These fields have no initializers because initViews sets them inside the super constructor;
     * an initializer would run later and overwrite them with null.
     */
    private ImageLoadView imageView;
    private TextView titleView;
    private TextView summaryView;

    public RoomInviteMessageHolder(Context context, InviteToRoomMessage data,ImShareItem shareItem) {
        super(context, data,shareItem);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_im_content_item_room;
    }

    @Override
    protected void initViews() {
        imageView = findView(R.id.game_icon);
        titleView = findView(R.id.game_room_title);
        summaryView = findView(R.id.summary);
    }

    @Override
    protected void bind(InviteToRoomMessage data,ImShareItem shareItem) {
        ImageLoadHelper.loadImage(imageView,data.imageUrl);

        titleView.setText(data.title);
        summaryView.setText(data.content);
    }
}
