package com.renlaro.app.im.index;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.gardero.im.core.entity.conversation.ConversationIdentity;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.im.R;
import com.renlaro.app.im.index.model.ConversationItem;
import com.renlaro.app.im.index.model.GroupConversationItem;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.model.group.Group;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.model.GroupNotificationSetting;

/**
 * Conversation list row: shows avatar, title, last message, relative time and an unread indicator,
 * opens the conversation on tap and offers deletion on long press.
 */
public class IMIndexViewHolder extends BizLogItemViewHolder<ConversationItem>
    implements View.OnClickListener,
    View.OnLongClickListener {

    private final ImageLoadView avatarView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView timeView;
    private final TextView unreadCountView;
    private final View unreadDotView;
    private final View muteIconView;

    public IMIndexViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.iv_icon);
        titleView = itemView.findViewById(R.id.tv_title);
        messageView = itemView.findViewById(R.id.tv_message);
        timeView = itemView.findViewById(R.id.tv_time);
        unreadCountView = itemView.findViewById(R.id.tv_unread_count);
        unreadDotView = itemView.findViewById(R.id.v_unread_dot);
        muteIconView = itemView.findViewById(R.id.iv_mute);

        itemView.setOnClickListener(this);
        itemView.setLongClickable(true);
        itemView.setOnLongClickListener(this);
    }

    /**
     * A null item still goes to the base bind so the holder's data is cleared, then nothing else
     * is updated, so views keep whatever the previous item set.
     */
    public void bindItem(ConversationItem item) {
        super.setData(item);
        if (item == null) {
            return;
        }

        // Every visibility branch below sets all three indicator views, so a recycled row never
        // keeps a badge, dot or mute icon from an earlier item.
        timeView.setText(TimeUtils.formatRelativeDate(item.lastActiveTime));
        if (item instanceof GroupConversationItem) {
            GroupConversationItem conversationItem = (GroupConversationItem) item;
            // 1: unread count badge, 0: unread dot, otherwise muted icon
            if (conversationItem.notificationType == GroupNotificationSetting.TYPE_ALL) {
                muteIconView.setVisibility(View.GONE);
                unreadDotView.setVisibility(View.GONE);
                if (item.unreadCount > 0) {
                    unreadCountView.setVisibility(View.VISIBLE);
                    // Counts above 99 show the fixed "···" text, so 100 shows "···" while 99 shows
                    // "99".
                    unreadCountView.setText(item.unreadCount > 99 ? "···" : String.valueOf(item.unreadCount));
                } else {
                    unreadCountView.setVisibility(View.GONE);
                }
            } else if (conversationItem.notificationType == GroupNotificationSetting.TYPE_ONLY_AT) {
                muteIconView.setVisibility(View.GONE);
                unreadCountView.setVisibility(View.GONE);
                if (item.unreadCount > 0) {
                    unreadDotView.setVisibility(View.VISIBLE);
                } else {
                    unreadDotView.setVisibility(View.GONE);
                }
            } else {
                unreadCountView.setVisibility(View.GONE);
                unreadDotView.setVisibility(View.GONE);
                muteIconView.setVisibility(View.VISIBLE);
            }
        } else {
            // Non-group rows never show the mute icon; a negative count or a muted conversation
            // gets the dot instead of a number.
            if (item.unreadCount == 0) {
                unreadCountView.setVisibility(View.GONE);
                unreadDotView.setVisibility(View.GONE);
            } else if (item.unreadCount < 0 || item.muted) {
                unreadCountView.setVisibility(View.GONE);
                unreadDotView.setVisibility(View.VISIBLE);
            } else {
                unreadCountView.setText(item.unreadCount > 99 ? "···" : String.valueOf(item.unreadCount));
                unreadCountView.setVisibility(View.VISIBLE);
                unreadDotView.setVisibility(View.GONE);
            }
        }

        // System rows get their text synchronously: lastMessage goes in the title and subtitle in
        // the message line.
        if ("system".equals(item.type)) {
            ImageLoadHelper.loadImage(avatarView, item.avatar);
            titleView.setText(item.lastMessage);
            messageView.setText(item.subtitle);
        } else {
            // The callback may run after this holder was rebound to another item; the identity
            // check below drops late results so they never overwrite the newer row.
            item.ensureLoaded(new Runnable() {
                @Override
                public void run() {
                    ConversationItem currentItem = getData();
                    if (currentItem != item) {
                        return;
                    }

                    if (currentItem instanceof GroupConversationItem) {
                        GroupConversationItem groupConversationItem = (GroupConversationItem) currentItem;
                        titleView.setText(groupConversationItem.getGroupName());
                        ImageLoadHelper.loadImage(avatarView, groupConversationItem.getGroupIconUrl());

                        StringBuilder stringBuilder = new StringBuilder();
                        // The "[n条]" prefix appears only in dot mode (notificationType == 0), where
                        // the number is not otherwise shown, e.g. 5 unread gives "[5条] ".
                        if (groupConversationItem.notificationType == GroupNotificationSetting.TYPE_ONLY_AT && groupConversationItem.unreadCount > 0) {
                            stringBuilder.append("[").append(groupConversationItem.unreadCount).append("条] ");
                        }
                        // The sender prefix is left out for an empty name or a "custom_welcome"
                        // entry; a null subtitle becomes an empty string rather than "null".
                        stringBuilder.append(TextUtils.isEmpty(item.name) || TextUtils.equals(item.extra, "custom_welcome") ? "" : item.name + ": ").append(item.subtitle == null ? "" : item.subtitle);
                        messageView.setText(stringBuilder);
                    } else if ("strangers".equals(item.type) || "follows".equals(item.type)) {
                        titleView.setText(item.lastMessage);
                        ImageLoadHelper.loadImage(avatarView, item.avatar);
                        messageView.setText((TextUtils.isEmpty(item.name) ? "" : item.name + ": ") + (item.subtitle == null ? "" : item.subtitle));
                    } else {
                        titleView.setText(item.name);
                        ImageLoadHelper.loadImage(avatarView, item.avatar);
                        messageView.setText(item.subtitle);
                    }
                }
            });
        }
    }

    /**
     * Routes the adapter's bind through bindItem so both entry points behave the same.
     */
    @Override
    public void setData(ConversationItem data) {
        bindItem(data);
    }

    @Override
    public void onClick(View view) {
        // Each branch picks a navigation target and a stat type; branches that return early skip
        // the shared "block_click" log at the end.
        ConversationItem item = getData();
        if (item == null) {
            return;
        }

        String statType = "";
        if ("system".equals(item.type)) {
            PageType.imSysMessageListPage.jump();
            statType = "system";
        } else if ("strangers".equals(item.type)) {
            Bundle bundle = new BundleBuilder().putInt("type", 2).getBundle();
            PageType.imIndexPage.jumpWithParams(bundle);
            statType = "stranger";
        } else if ("follows".equals(item.type)) {

        } else if ("user".equals(item.type)) {
            Bundle bundle = new BundleBuilder().putString("targetId", item.userId).getBundle();
            PageType.imMessageListPage.jumpWithParams(bundle);
            statType = "user";
        } else if (item instanceof GroupConversationItem) {
            Group group = ((GroupConversationItem) item).group;
            // A group row without its Group object cannot be routed, so the tap is ignored and not
            // logged.
            if (group == null) {
                return;
            }
            switch (group.type) {
                case 3: {
                    statType = "social_main";
                    Bundle bundle = new BundleBuilder().putLong("socialGroupId", group.socialGroupId).getBundle();
                    PageType.socialGroupPage.jumpWithParams(bundle);
                    BizLogBuilder.map("im_association_click")
                        .putValue("status", "sq")
                        .putValue("type", "lt")
                        .putValue("game_id", Long.valueOf(group.gameId))
                        .putValue("ch_id", Long.valueOf(group.bizGroupId))
                        .commitAsync();
                    break;
                }
                case 2: {
                    statType = "social_channel";
                    Bundle bundle = new BundleBuilder()
                        .putLong("socialGroupId", group.socialGroupId)
                        .putLong("socialChannelId", group.bizGroupId)
                        .getBundle();
                    PageType.socialChannelPage.jumpWithParams(bundle);
                    BizLogBuilder.map("im_association_click")
                        .putValue("status", "zpd")
                        .putValue("type", "lt")
                        .putValue("game_id", Long.valueOf(group.gameId))
                        .putValue("ch_id", Long.valueOf(group.bizGroupId))
                        .commitAsync();
                    break;
                }
                // Type 4 opens the same channel page as type 2 but logs "nr" as the type; any
                // other group type is ignored without logging.
                case 4: {
                    statType = "social_channel_content";
                    Bundle bundle = new BundleBuilder()
                        .putLong("socialGroupId", group.socialGroupId)
                        .putLong("socialChannelId", group.bizGroupId)
                        .getBundle();
                    PageType.socialChannelPage.jumpWithParams(bundle);
                    BizLogBuilder.map("im_association_click")
                        .putValue("status", "zpd")
                        .putValue("type", "nr")
                        .putValue("game_id", Long.valueOf(group.gameId))
                        .putValue("ch_id", Long.valueOf(group.bizGroupId))
                        .commitAsync();
                    break;
                }
                default:
                    return;
            }
        } else {
            return;
        }

        BizLogBuilder.map("block_click")
            .putValue("element", "chat")
            .putValue("type", statType)
            .commitAsync();
    }

    @Override
    public boolean onLongClick(View view) {
        ConversationItem item = getData();
        if (item == null) {
            return false;
        }

        // Groups are deleted by group id with chat type 2, users by user id with chat type 1;
        // other rows return false so the long press is not consumed.
        if (item instanceof GroupConversationItem) {
            showDeletePopup(2, String.valueOf(((GroupConversationItem) item).groupId));
            return true;
        }

        if (TextUtils.equals(item.type, "user")) {
            showDeletePopup(1, item.userId);
            return true;
        }
        return false;
    }

    /**
     * Centers a 295x50 dp popup horizontally on screen and lifts it half its height so it overlaps
     * the row; tapping anywhere on the popup deletes.
     */
    private void showDeletePopup(int chatType, String target) {
        int popupWidth = DensityUtil.dp2px(getContext(), 295.0f);
        int popupHeight = DensityUtil.dp2px(getContext(), 50.0f);
        // With a 1080 px screen and a popup of 885 px (295 dp at 3x density), offsetX is (1080 -
        // 885) / 2 = 97.
        int offsetX = (DensityUtil.getScreenWidth() - popupWidth) / 2;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.im_layout_pop_delete, null);
        PopupWindow popupWindow = new PopupWindow(view, popupWidth, popupHeight);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A non-null background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(itemView, offsetX, -popupHeight / 2);
        view.setOnClickListener(view1 -> deleteItem(popupWindow, chatType, target, view1));
    }

    private static void deleteItem(PopupWindow popupWindow, int chatType, String target, View view) {
        // The popup is dismissed before the delete so it closes even if the delete call throws.
        popupWindow.dismiss();
        MessageCenter.getInstance().getConversationStore().deleteConversation(ConversationIdentity.obtain(chatType, target));
    }
}
