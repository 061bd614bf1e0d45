/*
 * Finishes a group-scoped user lookup that fell back to the plain profile, waking the waiters
 * queued under the loader's group key.
 */
package com.renlaro.messageapi;

import android.support.annotation.Nullable;

import com.renlaro.app.model.user.User;

import java.util.List;
import java.util.Map;

class FallbackUsersCallback implements UsersCallback {
    final UserInGroupLoader loader;

    FallbackUsersCallback(UserInGroupLoader loader) {
        this.loader = loader;
    }

    public void onGetUsers(@Nullable Map<String, User> userMap) {
        List<UserCallback> waiters = loader.manager.userWaiters.remove(this.loader.cacheKey);
        if (waiters != null) {
            // The plain entry is never stored under the group key, so later group lookups miss the
            // cache again.
            User user = loader.manager.userCache.get(this.loader.userId);
            for (UserCallback waiter : waiters) {
                waiter.onGetUser(user);
            }
        }
    }
}
