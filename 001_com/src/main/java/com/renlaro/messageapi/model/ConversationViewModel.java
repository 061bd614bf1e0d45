/*
 * Wraps one incoming message with the sender, group and conversation details needed to decide on a
 * notification and render it. loadUserAndGroup fills user, and for group chats also group, through
 * MessageCenter callbacks. Until those arrive, the display getters fall back to placeholder text
 * or null. shouldNotify reads conversationInfo for single chats and the group's notification
 * setting for group chats, so callers must set conversationInfo first.
 */
package com.renlaro.messageapi.model;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.model.group.Group;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.GroupCallback;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;

public class ConversationViewModel {

    @NonNull
    public final MessageInfo messageInfo;
    @Nullable
    public User user;
    @Nullable
    public Group group;
    /**
     * Not set anywhere in this class; callers assign it, and while it is null shouldNotify returns
     * false for single chats.
     */
    @Nullable
    public ConversationInfo conversationInfo;

    public ConversationViewModel(@NonNull MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    /**
     * A single chat notifies only when conversationInfo exists, notifications are enabled and the
     * conversation is not muted. A group chat defers to the group's setting and gives false when
     * none is found. Any other chat type never notifies.
     */
    public boolean shouldNotify() {
        int chatType = messageInfo.getChatType();
        if (chatType == ChatType.SINGLE) {
            if (conversationInfo != null
                    && MessageCenter.getInstance().isNotifyEnabled(conversationInfo)
                    && !MessageCenter.getInstance().isMuted(conversationInfo)) {
                return true;
            }
        } else if (chatType == ChatType.GROUP) {
            long groupId = messageInfo.getGroupId();
            GroupNotificationSetting setting = MessageCenter.getInstance().getGroupNotificationSetting(groupId);
            if (setting != null && setting.shouldShowNotification(messageInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the lookups in sequence: the group lookup starts only inside the user callback. For
     * group chats onLoaded runs after the group callback, otherwise straight after the user
     * callback. A null user or group is stored as is.
     */
    public void loadUserAndGroup(final Runnable onLoaded) {
        MessageCenter.getInstance().getUser(messageInfo, new UserCallback() {
            @Override
            public void onGetUser(@Nullable User user) {
                ConversationViewModel.this.user = user;
                if (messageInfo.getChatType() == ChatType.GROUP) {
                    MessageCenter.getInstance().getGroup(messageInfo.getGroupId(), new GroupCallback() {
                        @Override
                        public void onGetGroup(@Nullable Group group) {
                            ConversationViewModel.this.group = group;
                            onLoaded.run();
                        }
                    });
                } else {
                    onLoaded.run();
                }
            }
        });
    }

    /**
     * Falls back to a fixed placeholder when the user is not loaded or its name is empty.
     */
    public String getUserName() {
        if (user != null
                && TextUtils.isEmpty(user.name) == false) {
            return user.name;
        }
        return "\u672a\u77e5\u7528\u6237";
    }

    public String getAvatarUrl() {
        return user == null ? null : user.avatar;
    }

    /**
     * Falls back to a fixed placeholder when the group is not loaded or its name is empty.
     */
    public String getGroupName() {
        if (group != null
                && TextUtils.isEmpty(group.bizGroupName) == false) {
            return group.bizGroupName;
        }
        return "\u672a\u77e5\u7fa4";
    }

    public String getGroupIconUrl() {
        return group == null ? null : group.iconUrl;
    }

    public String getUserNickname() {
        return user == null ? null : user.getDisplayNickname();
    }

    public String getMessageSummary() {
        return MessageCenter.getSummaryText(messageInfo);
    }

    /**
     * Any chat type other than group uses the sender's avatar, which may be null before loading.
     */
    public String getChatAvatarUrl() {
        return messageInfo.getChatType() != ChatType.GROUP ? getAvatarUrl() : getGroupIconUrl();
    }

    /**
     * Case 1 opens the message list for the target id. Case 2 needs the group loaded: group types
     * 2 and 4 open the channel page by bizGroupId, and type 3 opens the group page by
     * socialGroupId. A null group, another group type or another chat type all return null.
     */
    public Uri getChatUri() {
        switch (messageInfo.getChatType()) {
            case 1:
                return PageType.imMessageListPage.buildUri(new BundleBuilder()
                        .putString("targetId", messageInfo.getTargetId())
                        .getBundle());
            case 2:
                if (group == null) {
                    return null;
                }
                switch (group.type) {
                    case 2:
                    case 4:
                        return PageType.socialChannelPage.buildUri(new BundleBuilder()
                                .putLong("socialChannelId", group.bizGroupId)
                                .getBundle());
                    case 3:
                        return PageType.socialGroupPage.buildUri(new BundleBuilder()
                                .putLong("socialGroupId", group.socialGroupId)
                                .putString("from", "notification")
                                .getBundle());
                }
        }
        return null;
    }

    /**
     * Branches like getChatUri but leads to settings pages. Types 2 and 4 pass the group id, the
     * channel id and the name, while type 3 passes only the group id and the name.
     */
    public Uri getProfileUri() {
        switch (messageInfo.getChatType()) {
            case 1:
                return PageType.imMessageSettingsPage.buildUri(new BundleBuilder()
                        .putString("userId", messageInfo.getTargetId())
                        .getBundle());
            case 2:
                if (group == null) {
                    return null;
                }
                switch (group.type) {
                    case 2:
                    case 4:
                        return PageType.socialGroupNotificationSettingPage.buildUri(new BundleBuilder()
                                .putLong("socialGroupId", group.socialGroupId)
                                .putLong("socialChannelId", group.bizGroupId)
                                .putString("socialName", group.bizGroupName)
                                .getBundle());
                    case 3:
                        return PageType.socialGroupNotificationSettingPage.buildUri(new BundleBuilder()
                                .putLong("socialGroupId", group.socialGroupId)
                                .putString("socialName", group.bizGroupName)
                                .getBundle());
                }
        }
        return null;
    }

    public String getDisplayTitle() {
        return messageInfo.getChatType() != ChatType.GROUP ? getUserName() : getGroupName();
    }

    /**
     * Group notifications are prefixed with the sender's nickname, e.g. nickname Ann and summary
     * Hi give "Ann: Hi". Without a nickname, or outside group chats, the bare summary is returned.
     */
    public String getNotificationContent() {
        if (messageInfo.getChatType() != ChatType.GROUP) {
            return getMessageSummary();
        }
        String nickname = getUserNickname();
        if (TextUtils.isEmpty(nickname)) {
            return getMessageSummary();
        }
        return nickname + ": " + getMessageSummary();
    }
    
}
