/*
 * Handles the member-profile reply: each returned user is cached under its group-scoped key and
 * the waiters on the loader's key are woken. An empty reply or a failure falls back to the plain
 * profile.
 */
package com.renlaro.messageapi;

import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.model.user.User;

class UserInGroupQueryCallback implements DataResultCallback<UserGroupCacheManager.GetUsers> {
    final UserInGroupLoader loader;

    UserInGroupQueryCallback(UserInGroupLoader loader) {
        this.loader = loader;
    }

    public void onSuccess(UserGroupCacheManager.GetUsers result) {
        if (result != null && result.list != null && !result.list.isEmpty()) {
            LogFacade.debugObject("UserGroupCacheManager loadUserInGroup queryUserInfoByUserIds onSuccess, " + result.list);
            for (User user : result.list) {
                if (user != null) {
                    // Keys come from the returned userId: user 42 in group 7 gives 42-7. If the
                    // reply lacks the requested user, the waiters get null.
                    String key = UserGroupCacheManager.makeUserGroupKey(String.valueOf(user.userId), loader.groupId);
                    loader.manager.userCache.put(key, user);
                }
            }
            loader.manager.notifyUserWaiters(loader.cacheKey);
        } else {
            this.onFailure("0", "empty result");
        }
    }

    public void onFailure(String errorCode, String errorMessage) {
        LogFacade.warnObject("UserGroupCacheManager loadUserInGroup queryUserInfoByUserIds onFailure " + errorCode + " " + errorMessage);
        loader.fallbackToNormalUser();

    }
}
