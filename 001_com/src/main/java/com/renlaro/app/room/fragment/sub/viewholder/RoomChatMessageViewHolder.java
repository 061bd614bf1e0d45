/*
 * Renders one room chat message row and logs when it becomes visible. An item of type 3 gets its
 * display text directly. Every other type first asks MessageCenter for the sender asynchronously;
 * the callback then fills the avatar, role badge, a gender icon span, the sender name and text,
 * and a click target. setData and bindMessage both store the item through super.setData before the
 * lookup starts, and the callback compares getData against its item, so that store must stay
 * first. The callback reads the room detail from RoomManager when it runs, not at bind time.
 */
package com.renlaro.app.room.fragment.sub.viewholder;

import com.renlaro.app.room.R;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.libraries.uikit.span.WeakDrawableImageSpan;
import com.renlaro.app.model.user.User;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.UserManager;
import com.renlaro.app.room.pojo.ChatItem;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.stat.RoomStatUtil;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;

/**
 * 房间IM消息
 *
 */
public class RoomChatMessageViewHolder extends BizLogItemViewHolder {
    public static final int SHARE_MESSAGE_LAYOUT = R.layout.vh_room_chat_share_message;
    public static final int COMMON_MESSAGE_LAYOUT = R.layout.vh_room_chat_common_message;
    public static final int USER_ENTER_MESSAGE_LAYOUT = R.layout.vh_room_chat_user_enter_message;
    public static final int USER_WELCOME_MESSAGE_LAYOUT = R.layout.vh_room_chat_user_welcome_message;

    /**
     * 用户头像
     */
    private ImageLoadView avatarView;

    /**
     * 用户角色
     */
    private ImageView roleView;

    /**
     * 消息内容
     */
    private TextView contentView;

    /**
     * Logs a bscreen_show event for the current room, with a btype chosen by item type 3, 1, 2 or
     * 0; any other type logs nothing.
     */
    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
        ChatItem item = (ChatItem) getData();
        RoomDetail room = RoomManager.getInstance().getCurrentRoom();
        if (item.type == 3) {
            RoomStatUtil.getBizLogBuilder("bscreen_show", room)
                    .putValue("btype", "grhy")
                    .commitAsync();
        } else if (item.type == 1) {
            RoomStatUtil.getBizLogBuilder("bscreen_show", room)
                    .putValue("btype", "yqdm")
                    .commitAsync();
        } else if (item.type == 2) {
            RoomStatUtil.getBizLogBuilder("bscreen_show", room)
                    .putValue("btype", "gpdm")
                    .commitAsync();
        } else if (item.type == 0) {
            RoomStatUtil.getBizLogBuilder("bscreen_show", room)
                    .putValue("btype", "wjdm")
                    .commitAsync();
        }
    }

    public RoomChatMessageViewHolder(View itemView) {
        super(itemView);

        avatarView = itemView.findViewById(R.id.iv_user_avatar);
        roleView = itemView.findViewById(R.id.iv_user_role);
        contentView = itemView.findViewById(R.id.tv_msg_content);
    }

    public void bindMessage(final ChatItem item) {
        // Must run before the async lookup, because the callback compares getData with this item
        // to detect a rebind.
        super.setData(item);

        // Type 3 items skip the sender lookup and set only the text.
        if (item.type == 3) {
            contentView.setText(item.getDisplayText());
        } else {
            // The callback may run after this holder has been rebound to another item, which is
            // why the item check below is needed.
            MessageCenter.getInstance().getUser(item.getSenderId(), new UserCallback() {
                @Override
                public void onGetUser(@Nullable User user) {
                    // A missing user becomes a placeholder with id 0. The check below lets it
                    // through, and it gets no role lookup and no avatar click action.
                    if (user == null) {
                        user = new User();
                        user.name = "游客";
                        user.avatar = "";
                        user.userId = 0;
                    }
                    // Drops the result if the holder now shows another item or a real user's id
                    // does not match the sender, so a late callback from a recycled row cannot
                    // paint stale data; a placeholder passes for its own item.
                    if (getData() != item
                            || (user.userId != 0 && !TextUtils.equals(item.getSenderId(), String.valueOf(user.userId)))) {
                        return;
                    }

                    final RoomDetail room = RoomManager.getInstance().getCurrentRoom();
                    // The role is looked up in the current room only for positive ids; the
                    // placeholder keeps whatever userRole a new User carries.
                    if (user.userId > 0) {
                        user.userRole = room.getUserRole(user.userId);
                    }
                    ImageLoader.ImageOptions options = ImageLoadHelper.getDefaultOptions().circle(true).placeholder(R.drawable.cg_default_avatar);
                    ImageLoadHelper.loadImage(avatarView, user.avatar, options);
                    // Role code 3 shows the owner icon, 2 the admin icon and 4 the spadmin icon;
                    // any other code hides the badge, so a recycled row does not keep an old one.
                    if (3 == user.userRole) {
                        roleView.setVisibility(View.VISIBLE);
                        roleView.setImageResource(R.drawable.cg_room_chat_owner_icon);
                    } else if (2 == user.userRole) {
                        roleView.setVisibility(View.VISIBLE);
                        roleView.setImageResource(R.drawable.cg_room_chat_admin_icon);
                    } else if (4 == user.userRole) {
                        roleView.setVisibility(View.VISIBLE);
                        roleView.setImageResource(R.drawable.cg_room_chat_spadmin_icon);
                    } else {
                        roleView.setVisibility(View.GONE);
                    }

                    // Copied into a final local because user is reassigned above and the anonymous
                    // listener needs an effectively final value.
                    final User clickUser = user;
                    avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the info dialog only for a positive id that is not the
                            // signed-in account's own id; clicks on the placeholder or on oneself
                            // do nothing.
                            if (clickUser.userId > 0 && clickUser.userId != ServiceLocator.getAccountService().getUserId()) {
                                UserManager.INSTANCE.showUserInfoDialog(room.getRoomId(), clickUser.userId);
                            }
                        }
                    });

                    // 性别图标
                    int genderDrawableId = 0;
                    // Gender 1 and 2 pick an icon; any other value leaves the id at 0, which drops
                    // both the placeholder text and its image span.
                    if (user.gender == 1) {
                        genderDrawableId = R.drawable.cg_gender_boy_icon;
                    } else if (user.gender == 2) {
                        genderDrawableId = R.drawable.cg_gender_girl_icon;
                    }
                    String genderStr = "";
                    if (genderDrawableId != 0) {
                        genderStr = "[性别]";
                    }

                    // 消息内容
                    String content = item.getDisplayText();
                    // The text is the gender placeholder, two spaces, the name, a colon and two
                    // spaces, then the content; the span offsets below depend on this exact shape.
                    String contentStr = genderStr + "  " + user.name + ":  " + content;
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(contentStr);

                    // 添加性别图标
                    if (genderDrawableId != 0) {
                        // The image span covers the placeholder characters at the start, so the
                        // icon shows in place of that text.
                        spannableString.setSpan(new WeakDrawableImageSpan(getContext(), genderDrawableId),
                            0, genderStr.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // For type 0 the accent colour covers the name, the colon and two spaces, and
                    // skips the gender part and the content. Example: with the 4-character gender
                    // tag and name Tom, the span starts at 4 + 2 = 6 and ends at the total length
                    // minus the content length, 6 + 3 + 3 = 12; without a gender tag it covers 2
                    // to 8.
                    if (item.type == 0) {
                        // 设置弹幕颜色
                        spannableString.setSpan(
                            new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_accent_alpha_2)),
                            genderStr.length() + 2,
                            contentStr.length() - content.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // 分享直播间
                    if (item.type == 1) {
                        // Only share items (type 1) get a row click. It logs the invite click,
                        // then shows a toast if the invited room is already the current one;
                        // otherwise it enters that room.
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                long roomId = item.getInviteRoomId();

                                RoomStatUtil.getBizLogBuilder("bscreen_invite_click", room)
                                        .putValue("btype", "yqdm")
                                        .putValue("froomid", roomId)
                                        .commitAsync();

                                if (roomId == RoomManager.getInstance().getCurrentRoomId()) {
                                    ToastUtils.showAppShortToast("你已在此房间内");
                                } else {
                                    RoomManager.getInstance().enterRoom(roomId);
                                }
                            }
                        });
                    } else {
                        // Clears any listener a previous share item left on this recycled row.
                        itemView.setOnClickListener(null);
                    }

                    contentView.setText(spannableString);
                }
            });
        }
    }

    @Override
    public void setData(Object data) {
        bindMessage((ChatItem) data);
    }
}
