/*
 * Binds one OpenRoomInfo into a room list row: the avatar, a room icon, a live animation, the
 * name, the watcher and player counts and a seat ratio. A row click logs a roomlist_click event
 * against the room that was current at bind time, then asks RoomManager to enter the listed room.
 */
package com.renlaro.app.room.fragment.sub.viewholder;

import com.renlaro.app.room.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.fragment.sub.pojo.OpenRoomInfo;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.stat.RoomStatUtil;

public class RoomListOpenRoomViewHolder extends BaseViewHolder {

    public static final int OPEN_ROOM_LAYOUT = R.layout.vh_room_list_open_room;

    /**
     * 用户头像
     */
    ImageLoadView avatarView;

    /**
     * 房间图标
     */
    ImageView roomIconView;

    /**
     * 房间名称
     */
    TextView nameView;

    /**
     * 在线人数
     */
    TextView statusView;

    /**
     * 游戏位
     */
    TextView positionView;

    /**
     * 直播动画
     */
    private LottieAnimationView liveView;

    public RoomListOpenRoomViewHolder(View itemView) {
        super(itemView);

        avatarView = (ImageLoadView) findView(R.id.iv_user_avatar);
        roomIconView = (ImageView) findView(R.id.iv_room_icon);
        nameView = (TextView) findView(R.id.tv_room_name);
        statusView = (TextView) findView(R.id.tv_room_status);
        positionView = (TextView) findView(R.id.tv_room_pos);
        liveView = (LottieAnimationView) findView(R.id.lottie_live);
    }

    public void bindRoom(final OpenRoomInfo info) {
        super.setData(info);

        // A null item is stored as the data but leaves every view and the click listener from the
        // previous bind in place.
        if (info == null) {
            return;
        }

        ImageLoadHelper.loadRounded(avatarView, info.avatarUrl);

        // Official status wins over live type: type 1 always gets the official icon, even with
        // liveType 1. Otherwise liveType 1 picks the video icon and any other value the voice
        // icon.
        roomIconView.setImageResource(
                info.isOfficialRoom() ?
                        R.drawable.cg_room_room_official_icon :
                        (info.liveType == 1 ?
                                R.drawable.cg_room_room_video_icon :
                                R.drawable.cg_room_room_voice_icon));

        liveView.setVisibility(info.isLiveRoom() ? View.VISIBLE : View.GONE);

        nameView.setText(info.name);

        // 围观人数和游戏中人数
        statusView.setText(String.format("%d人正在围观，%d人正在游戏中", info.onlookNumber, info.currentGamePositionNumber));

        // 游戏位
        positionView.setText(String.format("%d/%d", info.currentGamePositionNumber, info.gamePositionNumber));
        // Example: 12 watchers and 3 of 6 seats taken put 12 and 3 into the status text and 3/6
        // into the seat text; official rooms hide the seat text.
        positionView.setVisibility(info.isOfficialRoom() ? View.GONE : View.VISIBLE);

        // 点击
        final RoomDetail detail = RoomManager.getInstance().getCurrentRoom();
        // detail is captured when the row is bound, so the click log names the room that was
        // current then, not at click time.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomStatUtil.getBizLogBuilder("roomlist_click", detail)
                        .putValue("froomid", info.id)
                        .putValue("froomtype", info.isOfficialRoom() ? "gf" : "yh")
                        .commitAsync();

                RoomManager.getInstance().enterRoom(info.id);
            }
        });
    }

    @Override
    public void setData(Object data) {
        bindRoom((OpenRoomInfo) data);
    }
}
