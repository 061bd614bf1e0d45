/*
 * Binds one user row in the room management list: circular avatar, name, gender icon, and a manage
 * button that hands the row's user to the holder's listener. The button is hidden on the row of
 * the signed-in account, so that user's own row has no manage action.
 */
package com.renlaro.app.room.fragment.viewholder;

import com.renlaro.app.room.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.model.user.UserDetail;

/**
 * 房间管理用户
 */
public class UserRoomViewHolder extends BaseViewHolder {

    public static final int layoutId = R.layout.vh_room_user;

    private ImageLoadView avatarView;
    private TextView nameView;
    private ImageView genderView;
    private TextView managerButton;

    @Override
    public void setData(Object data) {
        // Anything that is not a UserDetail fails the cast.
        bindUser((UserDetail) data);
    }

    public UserRoomViewHolder(View itemView) {
        super(itemView);

        avatarView = itemView.findViewById(R.id.iv_user_icon);
        nameView = itemView.findViewById(R.id.tv_user_name);
        genderView = itemView.findViewById(R.id.iv_user_gender);
        managerButton = itemView.findViewById(R.id.btn_manager);
    }

    /**
     * The user must be non-null, since its fields are read directly with no check.
     */
    public void bindUser(final UserDetail user) {

        super.setData(user);

        ImageLoader.ImageOptions imageOptions = ImageLoadHelper.getDefaultOptions().circle(true).placeholder(R.drawable.cg_default_avatar);
        ImageLoadHelper.loadImage(avatarView, user.avatar, imageOptions);
        nameView.setText(user.name);

        // Gender 1 shows the boy icon, any other positive value the girl icon, and 0 or a negative
        // value hides the icon.
        if (user.gender > 0) {
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(user.gender == 1
                ? R.drawable.cg_gender_boy_icon
                : R.drawable.cg_gender_girl_icon);
        } else {
            genderView.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so it carries the currently bound user.
        managerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be a ServiceResultCallback; it receives the user whose manage button
                // was tapped.
                ServiceResultCallback callback = (ServiceResultCallback) getListener();
                callback.onSuccess(user);
            }
        });
        // Compared by user id with the account service, so only the signed-in user's own row hides
        // the button. Visibility is set on every bind, which resets it when a recycled row shows
        // another user.
        managerButton.setVisibility(user.userId == ServiceLocator.getAccountService().getUserId() ? View.GONE : View.VISIBLE);
    }
}
