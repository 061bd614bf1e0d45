/*
 * Caches user profiles and groups in memory and fetches misses over HTTP or the group service. The
 * loading entry points re-post themselves to the UI thread before touching the waiter maps, which
 * are plain HashMaps. A request for a key already in flight joins that key's waiter list instead
 * of issuing another fetch. The first fetch's completion drains the list by reading the cache, so
 * a failed fetch delivers null to each waiter. Group-scoped profiles go through loadGroup, then
 * UserInGroupLoader, UserInGroupQueryCallback and, on failure, FallbackUsersCallback.
 */
package com.renlaro.messageapi;

import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.LruCache;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.model.GroupInfo;

import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.model.group.Group;
import com.renlaro.app.model.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class UserGroupCacheManager {
    /**
     * Holds at most 2048 entries, each counted as one because sizeOf is not overridden. Keys are
     * bare user ids for plain profiles and userId-groupId for profiles within a group.
     */
    final LruCache<String, User> userCache = new LruCache<>(2048);
    /**
     * Group entries keyed by the requested group id, up to 1024.
     */
    private final LruCache<Long, Group> groupCache = new LruCache<>(1024);
    /**
     * Lists of callbacks waiting on each userCache key; package-visible because the group-scoped
     * helpers drain it.
     */
    final HashMap<String, List<UserCallback>> userWaiters = new HashMap<>();
    private final HashMap<Long, List<GroupCallback>> groupWaiters = new HashMap<>();


    private User createUser(long i) {
        User user = new User();
        user.userId = i;
        user.name = "用户" + i;

        String s;
        long mod = i % 5;
        if (mod == 0) {
            s = "http://b-ssl.duitang.com/uploads/item/201603/29/20160329233957_vhnaS.thumb.700_0.jpeg";
        } else if (mod == 1) {
            s = "http://img3.duitang.com/uploads/item/201512/06/20151206013251_2HWyK.jpeg";
        } else if (mod == 2) {
            s = "http://www.kaixian.tv/gd/d/file/201811/24/01585927507a00a0034347ef0c3bd656.jpg";
        } else if (mod == 3) {
            s = "https://img.zcool.cn/community/01d36e554529550000019ae9233607.jpg@2o.jpg";
        } else {
            s = "http://n.sinaimg.cn/sinacn/w600h696/20180305/5bbb-fxipenn1140387.png";
        }

        user.avatar = s;
        return user;
    }

    /**
     * Drops the plain profile and every group-scoped copy of this user: for 42 it removes 42, 42-7
     * and 42-9 but not 421-7, because of the dash in the prefix.
     */
    public void removeUserCache(String user) {
        if (TextUtils.isEmpty(user)) {
            return;
        }

        userCache.remove(user);
        // Iterates a snapshot copy, so removing from the live cache inside the loop cannot disturb
        // the iteration.
        Map<String, User> map = userCache.snapshot();
        Set<String> keySet = map.keySet();
        for (String k : keySet) {
            if (k.startsWith(user + "-")) {
                userCache.remove(k);
            }
        }
    }

    final void notifyUserWaiters(String key) {
        // Removed before the callbacks run, so a callback that asks again for the same key starts
        // a new fetch instead of joining a list that is being drained.
        List<UserCallback> waiters = userWaiters.remove(key);
        if (waiters != null) {
            // Read from the cache rather than passed in, so each waiter gets null if the fetch
            // stored nothing under this key.
            User user = this.userCache.get(key);
            for (UserCallback ev : waiters) {
                ev.onGetUser(user);
            }
        }
    }

    private void notifyGroupWaiters(Long groupId) {
        List<GroupCallback> waiters = groupWaiters.remove(groupId);
        if (waiters != null) {
            Group group = this.groupCache.get(groupId);
            for (GroupCallback ev : waiters) {
                ev.onGetGroup(group);
            }
        }
    }

    static String makeUserGroupKey(String userId, long groupId) {
        // Key for a profile within a group: user 42 in group 7 gives 42-7. removeUserCache relies
        // on this dash.
        return userId + '-' + groupId;
    }

    public void getUserForMessage(final MessageInfo message, final UserCallback callback) {
        // Off the main thread, the call is re-posted to the UI thread and this invocation returns
        // at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppTaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getUserForMessage(message, callback);
                }
            });
            return;
        }

        if (message == null) {
            callback.onGetUser(null);
            return;
        }

        // Single chats resolve the sender's plain profile and group chats the group-specific one;
        // any other chat type yields null.
        if (message.getChatType() == ChatType.SINGLE) {
            loadUser(message.getAppUid(), callback);
        } else if (message.getChatType() == ChatType.GROUP) {
            loadUserInGroup(message.getAppUid(), message.getGroupId(), callback);
        } else {
            callback.onGetUser(null);
        }
    }

    public void loadGroup(final Long groupId, final GroupCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppTaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadGroup(groupId, callback);
                }
            });
            return;
        }

        if (groupId == null) {
            callback.onGetGroup(null);
            return;
        }

        // A cache hit answers synchronously, before loadGroup returns.
        Group group = this.groupCache.get(groupId);
        if (group != null) {
            callback.onGetGroup(group);
            return;
        }

        List<GroupCallback> waiters = this.groupWaiters.get(groupId);
        if (waiters != null) {
            // A fetch for this group is already in flight, so the callback just waits for it.
            waiters.add(callback);
        } else {
            waiters = new ArrayList<>();
            waiters.add(callback);
            this.groupWaiters.put(groupId, waiters);

            // Only the first caller for a group id reaches this request.
            MessageCenter.getInstance().getGroupService().getGroupInfo(groupId, true, new DataResultCallback<GroupInfo>() {
                @Override
                public void onSuccess(GroupInfo groupInfo) {
                    if (groupInfo == null) {
                        onFailure("", "result is null");
                    } else {
                        // The group's fields come from the JSON in GroupInfo.extra, not from
                        // GroupInfo itself.
                        Group group = JsonUtils.parseObject(groupInfo.extra, Group.class);
                        LogFacade.debugObject("UserGroupCacheManager loadGroup IM onSuccess " + group);

                        if (group == null) {
                            onFailure("", "json result is null");
                        } else if (group.bizGroupId <= 0) {
                            // A group without a positive bizGroupId is treated like a failed fetch
                            // and is not cached.
                            onFailure("", "Invalid biz group id: " + group.bizGroupId);
                        } else {
                            // The requested id is stamped on before caching, overriding whatever
                            // the JSON held.
                            group.groupId = groupId;
                            groupCache.put(groupId, group);
                            notifyGroupWaiters(groupId);
                        }
                    }
                }

                @Override
                public void onFailure(String error, String message) {
                    LogFacade.warnObject("UserGroupCacheManager loadGroup IM getGroupInfo onFailure "
                            + error + " " + message);
                    // Waiters are still notified so that none waits forever; they receive whatever
                    // the cache holds, normally null.
                    notifyGroupWaiters(groupId);
                }
            });
        }
    }

    public void loadUserInGroup(final String userId, final long groupId, final UserCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppTaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUserInGroup(userId, groupId, callback);
                }
            });
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            callback.onGetUser(null);
            return;
        }

        // Group-scoped profiles live under their own key, separate from the plain profile.
        String key = makeUserGroupKey(userId, groupId);
        User user = this.userCache.get(key);
        if (user != null) {
            callback.onGetUser(user);
        } else {
            List<UserCallback> waiters = this.userWaiters.get(key);
            if (waiters != null) {
                waiters.add(callback);
            } else {
                waiters = new ArrayList<>();
                waiters.add(callback);
                this.userWaiters.put(key, waiters);

                // The group is resolved first because the member query needs its socialGroupId;
                // UserInGroupLoader carries the key whose waiters it must wake.
                loadGroup(groupId, new UserInGroupLoader(this, userId, groupId, key));
            }
        }
    }

    public void loadUser(final String userId, final UserCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppTaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUser(userId, callback);
                }
            });
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            callback.onGetUser(null);
            return;
        }

        User user = this.userCache.get(userId);
        if (user != null) {
            callback.onGetUser(user);
        } else {
            List<UserCallback> waiters = this.userWaiters.get(userId);
            if (waiters != null) {
                waiters.add(callback);
            } else {
                waiters = new ArrayList<>();
                waiters.add(callback);
                this.userWaiters.put(userId, waiters);

                List ids = new ArrayList();
                ids.add(userId);
                this.loadUsers(ids, new UsersCallback() {
                    @Override
                    public void onGetUsers(@Nullable Map<String, User> userMap) {
                        // The returned map is ignored; waiters read the cache under the exact
                        // requested id string.
                        notifyUserWaiters(userId);
                    }
                });
            }
        }
    }

    public void loadUsers(final List userIds, final UsersCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppTaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUsers(userIds, callback);
                }
            });
            return;
        }

        if (userIds != null && !userIds.isEmpty()) {
            final Map<String, User> cached = new HashMap<>();
            List<String> needLoad = null;

            // Elements are turned into keys with toString, so numeric ids work as well as strings.
            for (Object o : userIds) {
                String key = o.toString();
                User cachedUser = this.userCache.get(key);
                if (cachedUser == null) {
                    if (needLoad == null) {
                        needLoad = new ArrayList<>();
                    }
                    needLoad.add(key);
                } else {
                    cached.put(key, cachedUser);
                }
            }

            // Only cache misses are fetched: if ids 3 and 5 are missing, the query value is 3,5.
            if (needLoad != null && !needLoad.isEmpty()) {
                StringBuilder commaJoinIds = new StringBuilder();
                for (String needId : needLoad) {
                    if (needId != null) {
                        if (commaJoinIds.length() > 0)
                            commaJoinIds.append(",");

                        commaJoinIds.append(needId);
                    }
                }

                HttpClient.create()
                        .host(ChannelHost.CORE)
                        .path("/client/1/user.queryBasicInfoByUserIds")
                        .putString("userIds", commaJoinIds.toString())
                        .execute(new DataResultCallback<GetUsers>() {
                            public void onSuccess(GetUsers result) {
                                if (result != null && result.list != null && !result.list.isEmpty()) {
                                    for (User user : result.list) {
                                        if (user != null) {
                                            String key = String.valueOf(user.userId);
                                            // Stored in both the reply and the cache, keyed by the
                                            // decimal userId the server returned.
                                            cached.put(key, user);
                                            userCache.put(key, user);
                                        }
                                    }

                                    // The callback map holds the earlier cache hits plus every
                                    // fetched user.
                                    if (callback != null)
                                        callback.onGetUsers(cached);
                                } else {
                                    // An empty reply counts as a failure, so the callback then
                                    // gets null even when some ids were cache hits.
                                    this.onFailure("0", "empty result");
                                }
                            }

                            public void onFailure(String errorCode, String errorMessage) {
                                LogFacade.warnObject("UserGroupCacheManager loadUsers onFailure "
                                        + errorCode + " " + errorMessage);
                                if (callback != null)
                                    callback.onGetUsers((Map) null);
                            }
                        });
            } else {
                // Everything was cached, so the callback runs synchronously and no request is
                // made.
                if (callback != null)
                    callback.onGetUsers(cached);
            }
        } else {
            // A null or empty id list yields a null map, not an empty one.
            if (callback != null)
                callback.onGetUsers(null);
        }
    }


    /**
     * Keep stops code shrinking from removing or renaming this class, so the response's list field
     * can still be filled into it.
     */
    @Keep
    public static class GetUsers {
        public List<User> list;
    }

}
