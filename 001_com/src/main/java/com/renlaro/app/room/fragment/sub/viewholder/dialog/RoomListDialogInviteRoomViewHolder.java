/*
 * Binds one invite entry in the room-list dialog: the inviter's rounded avatar, nickname, gender
 * icon, relative share time and a fixed welcome line. The join button and the whole item run the
 * same sequence. First the holder's listener is called when it is a View.OnClickListener, then a
 * roomlist_invite_click event is logged with the target room id, and finally RoomManager is asked
 * to enter that room.
 */
package com.renlaro.app.room.fragment.sub.viewholder.dialog;

import com.renlaro.app.room.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.fragment.sub.pojo.InviteRoomInfo;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.stat.RoomStatUtil;

public class RoomListDialogInviteRoomViewHolder extends BaseViewHolder {

    /**
     * The dialog registers this layout with this holder under view type 0.
     */
    public static final int layoutId = R.layout.vh_room_list_dialog_invite_room;

    private ImageLoadView avatarView;
    private TextView      nameView;
    private ImageView     genderView;
    private TextView      timeView;
    private TextView      welcomeView;
    private TextView      joinView;

    @Override
    public void setData(Object data) {
        // The adapter passes untyped data; anything other than an InviteRoomInfo fails the cast.
        bindInviteRoom((InviteRoomInfo) data);
    }

    public RoomListDialogInviteRoomViewHolder(View itemView) {
        super(itemView);

        avatarView = itemView.findViewById(R.id.iv_user_avatar);
        nameView = itemView.findViewById(R.id.tv_user_name);
        genderView = itemView.findViewById(R.id.iv_user_gender);
        timeView = itemView.findViewById(R.id.tv_time);
        welcomeView = itemView.findViewById(R.id.tv_room_welcome);
        joinView = itemView.findViewById(R.id.tv_room_join);
    }

    public void bindInviteRoom(InviteRoomInfo data) {

        // The base data is stored before the null check. A null entry therefore clears it but
        // leaves the views showing whatever the previous binding drew.
        super.setData(data);

        if (data == null) {
            return;
        }

        // The current room is captured at bind time, and both click handlers attach it to the stat
        // event.
        final RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();

        ImageLoadHelper.loadRounded(avatarView, data.avatarUrl);
        nameView.setText(data.nickname);

        // Gender 1 shows the boy icon; any other value, including 0, shows the girl icon.
        genderView.setImageResource(data.gender == 1
            ? R.drawable.cg_gender_boy_icon
            : R.drawable.cg_gender_girl_icon);

        timeView.setText(TimeUtils.formatRelativeDateTime(data.shareTime));

        welcomeView.setText("邀请你加入房间一起游戏");

        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener runs first, so in the dialog the sheet is dismissed before the room
                // is entered.
                Object listener = getListener();
                if (listener instanceof View.OnClickListener) {
                    ((View.OnClickListener) listener).onClick(v);
                }

                // Reads the id from the bound data, the same entry that enterRoom uses, so the
                // statistics stay consistent with the room entered.
                RoomStatUtil.getBizLogBuilder("roomlist_invite_click", roomDetail)
                    .putValue("froomid", data.id)
                    .commitAsync();

                RoomManager.getInstance().enterRoom(data.id);
            }
        });

        // Tapping anywhere on the item does the same as the join button: listener, stat event,
        // then entering the room.
        getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Object listener = getListener();
                if (listener instanceof View.OnClickListener) {
                    ((View.OnClickListener) listener).onClick(v);
                }

                RoomStatUtil.getBizLogBuilder("roomlist_invite_click", roomDetail)
                    .putValue("froomid", data.id)
                    .commitAsync();

                RoomManager.getInstance().enterRoom(data.id);
            }
        });
    }
}
