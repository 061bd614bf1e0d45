/*
 * Handles a conversation row for a group chat. The name shown is the member's nickname inside the
 * group, and the avatar is the group icon. ensureLoaded chains two lookups, first the group by
 * groupId and then the user within that group, and runs the callback only after the second one
 * answers.
 */
package com.renlaro.app.im.index.model;

import android.support.annotation.Nullable;

import com.renlaro.app.model.group.Group;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.GroupCallback;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;

public class GroupConversationItem extends ConversationItem {

    public Group group;
    public long groupId;
    public int notificationType;

    /**
     * Every instance is tagged TYPE_GROUP when it is constructed.
     */
    public GroupConversationItem() {
        type = TYPE_GROUP;
    }

    public String getGroupName() {
        if (group == null) {
            return null;
        }
        return group.bizGroupName;
    }

    public String getGroupIconUrl() {
        return group == null ? null : group.iconUrl;
    }

    @Override
    public void ensureLoaded(final Runnable callback) {
        // Loading is skipped only when both name and group are present; if either one is null,
        // both lookups run again.
        if (name != null && group != null) {
            callback.run();
            return;
        }
        MessageCenter.getInstance().getGroup(groupId, new GroupCallback() {

            @Override
            public void onGetGroup(@Nullable Group group) {
                GroupConversationItem.this.group = group;
                // Overwrites any avatar set earlier, and sets it to null when the group is not
                // found.
                avatar = group == null ? null : group.iconUrl;

                // the display name is the user's nickname inside this group
                MessageCenter.getInstance().loadUserInGroup(userId, groupId, new UserCallback() {

                    @Override
                    public void onGetUser(@Nullable User user) {
                        // A null user clears name, so the next ensureLoaded call looks up both the
                        // group and the user again.
                        name = user == null ? null : user.getDisplayNickname();
                        callback.run();
                    }
                });
            }
        });
    }
}
