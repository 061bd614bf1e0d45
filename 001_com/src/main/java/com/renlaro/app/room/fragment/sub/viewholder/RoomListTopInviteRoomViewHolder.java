/*
 * Shows the top room invitation in the room list: the sharer's avatar, a relative share time and
 * two click targets. Tapping the container logs roomlist_invite_click and enters the invited room.
 * Tapping the all-invites button logs roomlist_invite_all and opens InvitedRoomListDialog with the
 * current room id. Both logs read the invite id from getData, so they rely on bindInvite storing
 * the item first.
 */
package com.renlaro.app.room.fragment.sub.viewholder;

import com.renlaro.app.room.R;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrador.genericframework.basic.Framework;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.fragment.sub.pojo.InviteRoomInfo;
import com.renlaro.app.room.fragment.sub.viewholder.dialog.InvitedRoomListDialog;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.stat.RoomStatUtil;

public class RoomListTopInviteRoomViewHolder extends BizLogItemViewHolder {

    public static final int TOP_INVITE_LAYOUT = R.layout.vh_room_list_top_invite_room;

    /**
     * 整体容器
     */
    LinearLayout containerView;

    /**
     * 用户头像
     */
    ImageLoadView avatarView;

    /**
     * 邀请时间
     */
    TextView timeView;

    /**
     * 全部邀请
     */
    TextView allInviteButton;

    /**
     * The last non-null invite bound; the container click enters this room's id.
     */
    InviteRoomInfo inviteRoom;

    public RoomListTopInviteRoomViewHolder(View itemView) {
        super(itemView);

        containerView = itemView.findViewById(R.id.ll_top_invite_room);
        avatarView = itemView.findViewById(R.id.iv_user_avatar);
        timeView = itemView.findViewById(R.id.tv_time);
        allInviteButton = itemView.findViewById(R.id.btn_all_invite_room);
    }

    public void bindInvite(final InviteRoomInfo info) {
        super.setData(info);

        // On null the fields from the previous bind stay; the listeners are cleared because
        // getData now returns null and the handlers below read it.
        if (info == null) {
            allInviteButton.setOnClickListener(null);
            containerView.setOnClickListener(null);
            return;
        }

        inviteRoom = info;

        // shareTime is passed to TimeUtils.formatRelativeDateTime to produce a relative label.
        timeView.setText(TimeUtils.formatRelativeDateTime(inviteRoom.shareTime));

        ImageLoadHelper.loadRounded(avatarView, inviteRoom.avatarUrl);

        // Read once per bind and used only for the two stat logs.
        final RoomDetail detail = RoomManager.getInstance().getCurrentRoom();

        allInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomStatUtil.getBizLogBuilder("roomlist_invite_all", detail)
                        .putValue("froomid", ((InviteRoomInfo) getData()).id)
                        .commitAsync();

                // The dialog gets the room that is current at click time, which can differ from
                // the detail captured at bind time.
                long roomId = RoomManager.getInstance().getCurrentRoom().getRoomId();
                Framework.getInstance().getNavigator().openPageSimple(InvitedRoomListDialog.class.getName(), new BundleBuilder().putLong("roomId", roomId).getBundle());
            }
        });

        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomStatUtil.getBizLogBuilder("roomlist_invite_click", detail)
                        .putValue("froomid", ((InviteRoomInfo) getData()).id)
                        .commitAsync();

                // Enters inviteRoom.id, which after a non-null bind equals the id of the item
                // returned by getData.
                RoomManager.getInstance().enterRoom(inviteRoom.id);
            }
        });
    }

    @Override
    public void setData(Object data) {
        bindInvite((InviteRoomInfo) data);
    }
}
