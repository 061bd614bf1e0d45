/*
 * Second step of a group-scoped user lookup. Once the group is known, it queries the user's
 * profile within the group's social group; otherwise it falls back to the plain profile, so the
 * waiters under cacheKey still get an answer.
 */
package com.renlaro.messageapi;

import android.support.annotation.Nullable;

import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.model.group.Group;

import java.util.ArrayList;
import java.util.List;

class UserInGroupLoader implements GroupCallback {
    final UserGroupCacheManager manager;
    final String userId;
    final long groupId;
    final String cacheKey;

    UserInGroupLoader(UserGroupCacheManager manager, String userId, long groupId, String cacheKey) {
        this.manager = manager;
        this.userId = userId;
        this.groupId = groupId;
        this.cacheKey = cacheKey;
    }

    public void onGetGroup(@Nullable Group group) {
        // A null group, or one without a positive socialGroupId, cannot be queried, so the plain
        // profile is used instead.
        if (group != null && group.socialGroupId > 0L) {
            HttpClient.create()
                    .host(ChannelHost.CORE)
                    .path("/client/1/socialGroup.queryUserInfoByUserIds")
                    .putString("userIds", userId)
                    .put("socialGroupId", group.socialGroupId)
                    .execute(new UserInGroupQueryCallback(this));
        } else {
            LogFacade.warnObject("UserGroupCacheManager loadUserInGroup failed, invalid group: " + group);
            fallbackToNormalUser();
        }
    }

    /**
     * Also called by UserInGroupQueryCallback when the member query fails or returns nothing.
     */
    final void fallbackToNormalUser() {
        LogFacade.warnObject("UserGroupCacheManager loadUserInGroup failed, try to loadNormalUser");
        List<String> ids = new ArrayList<>();
        ids.add(userId);
        manager.loadUsers(ids, new FallbackUsersCallback(this));
    }
}
