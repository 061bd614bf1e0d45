/*
 * Binds one user in the seat-application queue: circular avatar, name, optional gender icon, and
 * agree and refuse buttons. An enabled button passes the user to
 * PositionManager.handleApplyPosition, with true for agree and false for refuse. It then logs a
 * pos_list_agree or pos_list_refuse event with the user's id and the current room.
 */
package com.renlaro.app.room.fragment.viewholder;

import com.renlaro.app.room.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.room.PositionManager;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.pojo.UserItem;
import com.renlaro.app.room.stat.RoomStatUtil;

/**
 * 麦位申请列表用户
 */
public class UserQueueViewHolder extends BaseViewHolder {

    public static final int layoutId = R.layout.vh_queue_user;

    private ImageLoadView avatarView;
    private TextView      nameView;
    private ImageView     agreeButton;
    private ImageView     refuseButton;
    private ImageView      genderView;

    @Override
    public void setData(Object data) {
        // Data that is not a UserItem fails the cast.
        bindQueueItem((UserItem) data);
    }

    public UserQueueViewHolder(View itemView) {
        super(itemView);

        avatarView = itemView.findViewById(R.id.iv_user_icon);
        nameView = itemView.findViewById(R.id.tv_user_name);
        agreeButton = itemView.findViewById(R.id.btn_agree);
        refuseButton = itemView.findViewById(R.id.btn_refuse);
        genderView = itemView.findViewById(R.id.iv_user_gender);
    }

    public void bindQueueItem(UserItem data) {

        // An item with no user returns right after storing the data, leaving every view as the
        // previous binding drew it.
        super.setData(data);
        if (data.user == null) {
            return;
        }

        final UserDetail user = data.user;
        // Captured at bind time, so the click handlers log against this room even if the current
        // room changes later.
        final RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();

        ImageLoader.ImageOptions imageOptions = ImageLoadHelper.getDefaultOptions().circle(true).placeholder(R.drawable.cg_default_avatar);
        ImageLoadHelper.loadImage(avatarView, user.avatar, imageOptions);
        nameView.setText(user.name);

        // Gender 1 shows the boy icon, any other positive value the girl icon, and 0 or a negative
        // value hides the icon.
        if (user.gender > 0) {
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(user.gender == 1 ? R.drawable.cg_gender_boy_icon : R.drawable.cg_gender_girl_icon);
        } else {
            genderView.setVisibility(View.GONE);
        }
        // Without enabledThree (queue handling on) both buttons are disabled and shown off, but their old click listeners
        // stay set; disabling keeps them from firing.
        if (data.enabledThree) {
            // enabledOne sets the agree button's enabled state and its on or off image, and
            // enabledTwo does the same for refuse. A listener is attached either way, but a
            // disabled view does not deliver clicks.
            agreeButton.setEnabled(data.enabledOne);
            agreeButton.setImageResource(data.enabledOne
                ? R.drawable.cg_room_yes_icon_on
                : R.drawable.cg_room_yes_icon_off);
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PositionManager.INSTANCE.handleApplyPosition(true, user);

                    RoomStatUtil.getBizLogBuilder("pos_list_agree", roomDetail)
                        .putValue("fuid", user.userId)
                        .commitAsync();
                }
            });

            refuseButton.setEnabled(data.enabledTwo);
            refuseButton.setImageResource(data.enabledTwo
                ? R.drawable.cg_room_no_icon_on
                : R.drawable.cg_room_no_icon_off);
            refuseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PositionManager.INSTANCE.handleApplyPosition(false, user);

                    RoomStatUtil.getBizLogBuilder("pos_list_refuse", roomDetail)
                        .putValue("fuid", user.userId)
                        .commitAsync();
                }
            });
        } else {
            // Both buttons are forced off here, whatever enabledOne and enabledTwo hold.
            agreeButton.setEnabled(false);
            agreeButton.setImageResource(R.drawable.cg_room_yes_icon_off);
            refuseButton.setEnabled(false);
            refuseButton.setImageResource(R.drawable.cg_room_no_icon_off);
        }
    }
}
