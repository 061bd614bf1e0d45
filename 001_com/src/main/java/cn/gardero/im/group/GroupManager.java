/*
 * Client-side group and member management: each operation turns into one asynchronous request to
 * the IM business host and unwraps the typed reply into the caller's callback. The member, alias
 * and muted-member reads can answer from a local member store instead of the network. Network
 * replies and successful removals or departures are written back to that store as tasks posted to
 * a dispatcher, after the caller's callback has been invoked, so callers get data before the cache
 * catches up. onCreate must run before any other method, because it sets the context, dispatcher
 * and store and registers for group-update pushes, which are then fanned out to registered
 * listeners; onDestroy undoes the registration.
 */
package cn.gardero.im.group;

import android.content.ContentValues;

import cn.gardero.im.model.GroupAnnouncement;
import cn.gardero.im.model.GroupInfo;
import cn.gardero.im.model.GroupMember;
import cn.gardero.im.model.MemberParam;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.app.libraries.channel.BaseModule;
import com.renlaro.app.libraries.channel.GroupService;
import com.renlaro.app.libraries.channel.ImChannelService;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.ModuleManager;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ResultCallbackAdapter;
import com.renlaro.app.libraries.channel.ServerHost;
import com.renlaro.app.libraries.channel.NetResponse;
import com.renlaro.app.libraries.channel.TaskDispatcher;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 群管理模块
 */
public class GroupManager
extends BaseModule
implements GroupService {
    private static final String TAG = "cn.gardero.im.group.b";

    /**
     * Receivers of push events and of local alias changes. As a HashSet it holds each listener
     * once, so repeated adds notify it once and a single remove detaches it; notification order is
     * unspecified.
     */
    private Set<SimpleGroupListener> listeners = new HashSet<SimpleGroupListener>();

    /**
     * Local member store, created in onCreate and shared with the push handler. The non-forced
     * getters read it synchronously; most writes to it go through the dispatcher.
     */
    private GroupMemberDbHelper memberCache;
    /**
     * Task queue from the context's channel factory; cache writes that follow a network reply are
     * posted here instead of running inside the reply callback.
     */
    private TaskDispatcher handler;
    private SdkContext context;
    /**
     * 群信息变更监听器
     */
    private GroupPushHandler updateListener;

    @Override
    public void onCreate(SdkContext context) {
        this.context = context;
        this.handler = this.context.getChannelFactory().create(2);
        this.memberCache = new GroupMemberDbHelper(context);
        ImLog.debug(TAG, "onCreate() called with: context = [" + context + "]");
        // The handler is assigned inside the call so onDestroy can pass the very same instance to
        // removeListeners. It subscribes only to the cmd_group_info_update command; each override
        // runs the base handling first and then forwards the event to every registered listener.
        ModuleManager.get(ImChannelService.class).addListeners(new String[]{"cmd_group_info_update"}, this.updateListener = new GroupPushHandler(){

            @Override
            public void onAnnouncementEvent(String eventType, String eventId, long groupId, GroupAnnouncement groupAnnouncement) {
                // The base implementation runs before any listener hears of the event, so whatever
                // it does with the announcement has already happened when listeners are called.
                super.onAnnouncementEvent(eventType, eventId, groupId, groupAnnouncement);
                Iterator iterator = GroupManager.this.listeners.iterator();
                ImLog.debug(GroupManager.TAG, "onGroupAnnouncementUpdate() called with: eventType = [" + eventId + "], groupId = [" + groupId + "], groupAnnouncement = [" + groupAnnouncement + "]");
                while (iterator.hasNext()) {
                    ((SimpleGroupListener)iterator.next()).onGroupAnnouncementUpdate(eventType, eventId, groupId, groupAnnouncement);
                }
            }

            @Override
            public void onGroupEvent(String eventType, String eventId, List<GroupInfo> groupInfo) {
                // Same pattern as the announcement case: base handling first, then every listener
                // gets the full list of changed groups in one call.
                super.onGroupEvent(eventType, eventId, groupInfo);
                ImLog.debug(TAG, "onGroupInfoUpdate() called with: eventType = [" + eventId + "], groupInfos = [" + groupInfo + "]");
                Iterator<SimpleGroupListener> iterator = GroupManager.this.listeners.iterator();
                while (iterator.hasNext()) {
                    SimpleGroupListener listener = iterator.next();
                    listener.onGroupInfoUpdate(eventType, eventId, groupInfo);
                }
            }

            @Override
            public void onMemberEvent(String eventType, String eventId, long groupId, List<GroupMember> groupMember) {
                // Listeners receive the whole changed-member list for one group per call, after
                // the base handler has run.
                super.onMemberEvent(eventType, eventId, groupId, groupMember);
                Iterator iterator = GroupManager.this.listeners.iterator();
                ImLog.debug(GroupManager.TAG, "onGroupMembersUpdate() called with: eventType = [" + eventId + "], groupId = [" + groupId + "], groupMembers = [" + groupMember + "]");
                while (iterator.hasNext()) {
                    ((SimpleGroupListener)iterator.next()).onGroupMembersUpdate(eventType, eventId, groupId, groupMember);
                }
            }
        });
        // Gives the push handler the same store this module reads, so both see one copy of member
        // data; onDestroy sets it back to null.
        this.updateListener.setGroupMemberHelper(this.memberCache);
    }

    @Override
    public void onStart() {
        ImLog.debug(TAG, "onStart() called");
    }

    @Override
    public void onStop() {
        ImLog.debug(TAG, "onStop() called");
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: the store is detached from the handler, then the handler is
        // unregistered with the same command name and instance used at registration, so the
        // removal matches.
        this.updateListener.setGroupMemberHelper(null);
        ModuleManager.get(ImChannelService.class).removeListeners(new String[]{"cmd_group_info_update"}, this.updateListener);
        ImLog.debug(TAG, "onDestroy() called");
    }

    @Override
    public void getGroupInfo(long groupId, boolean forceUpdate, final DataResultCallback<GroupInfo> callback) {
        ImLog.debug(TAG, "getGroupInfo() called with: groupId = [" + groupId + "], refresh = [" + forceUpdate + "]");
        // Fetches one group through group.get and passes only the group field of the reply on;
        // failures reach the caller with their tag and message unchanged.
        HttpClient requestBuilder = this.createRequest("cs/app/group.get").put("groupId", (Object)groupId);
        NetClient.getInstance().requestAsync(requestBuilder, new DataResultCallback<GroupInfoResult>(){

            @Override
            public void onSuccess(GroupInfoResult result) {
                callback.onSuccess(result.group);
            }

            @Override
            public void onFailure(String tag, String message) {
                callback.onFailure(tag, message);
            }
        });
    }

    @Override
    public void removeGroupExtensions(long groupId, List<String> extensions, ResultCallbackAdapter callback) {
        // Sends the list of extension keys to drop; the caller's adapter receives the raw response
        // directly.
        HttpClient requestBuilder = this.createRequest("cs/app/group.removeExtensions").put("groupId", (Object)groupId).put("extensions", extensions);
        NetClient.getInstance().requestAsync(requestBuilder, callback);
    }

    @Override
    public void updateGroupExtra(long groupId, Map<String, Object> extra, ResultCallbackAdapter callback) {
        // The map is converted by fastjson's JSON.toJSON, which turns a Map into a JSONObject, and
        // sent under the extensions key; no local state changes.
        HttpClient requestBuilder = this.createRequest("cs/app/group.setExtensions").put("groupId", (Object)groupId).put("extensions", (JSONObject)JSON.toJSON(extra));
        NetClient.getInstance().requestAsync(requestBuilder, callback);
    }

    @Override
    public void getAllMembers(long groupId, boolean forceUpdate, DataResultCallback<List<GroupMember>> callback) {
        ImLog.debug(TAG, "getGroupMembers() called with: groupId = [" + groupId + "], forceUpdate = [" + forceUpdate + "]");
        // With forceUpdate false the answer comes from the store on the calling thread, so the
        // callback fires before this method returns and no request is made.
        if (!forceUpdate) {
            callback.onSuccess(this.memberCache.getMembers(groupId));
        } else {
            // The forced path asks for the members without page parameters. On success the caller
            // gets the list first, then a posted task stores it with true as the third argument,
            // where the paged fetch below passes false.
            HttpClient requestBuilder = this.createRequest("cs/app/groupMember.getMembers").put("groupId", (Object)groupId);
            NetClient.getInstance().requestAsync(requestBuilder, new DataResultCallback<GroupMembersResult>(){

                @Override
                public void onSuccess(GroupMembersResult result) {
                    final List<GroupMember> members = result.members;
                    callback.onSuccess(members);
                    GroupManager.this.handler.post(new Runnable(){

                        @Override
                        public void run() {
                            GroupManager.this.memberCache.addOrUpdateMembers(groupId, members, true);
                        }
                    });
                }

                @Override
                public void onFailure(String tag, String message) {
                    callback.onFailure(tag, message);
                }
            });
        }
    }

    @Override
    public void getGroupMembers(long groupId, int page, int limit, final DataResultCallback<List<GroupMember>> callback) {
        ImLog.debug(TAG, "getGroupMembers() called with: groupId = [" + groupId + "], page = [" + page + "], pageSize = [" + limit + "], callback = [" + callback + "]");
        // Paged fetch, e.g. page 2 with limit 20 sends page=2 and pageSize=20. Every result page
        // is merged into the store with false as the third argument, unlike the full fetch above.
        HttpClient requestBuilder = this.createRequest("cs/app/groupMember.getMembers").put("groupId", (Object)groupId).put("page", (Object)page).put("pageSize", (Object)limit);
        NetClient.getInstance().requestAsync(requestBuilder, new DataResultCallback<GroupMembersResult>(){

            @Override
            public void onSuccess(GroupMembersResult result) {
                final List<GroupMember> members = result.members;
                callback.onSuccess(members);
                GroupManager.this.handler.post(new Runnable(){

                    @Override
                    public void run() {
                        GroupManager.this.memberCache.addOrUpdateMembers(groupId, members, false);
                    }
                });
            }

            @Override
            public void onFailure(String tag, String message) {
                callback.onFailure(tag, message);
            }
        });
    }

    @Override
    public void getMemberInfo(long groupId, String userId, boolean forceUpdate, final DataResultCallback<GroupMember> callback) {
        ImLog.debug(TAG, "getGroupMember() called with: groupId = [" + groupId + "], userId = [" + userId + "]");
        // Cache path returns whatever the store holds for this pair of ids, with no network call.
        if (!forceUpdate) {
            callback.onSuccess(this.memberCache.getMember(groupId, userId));
        } else {
            // The member is looked up by appUid; the reply's single member field is used, and it
            // is cached by wrapping it in a one-element list for addOrUpdateMembers.
            HttpClient requestBuilder = this.createRequest("cs/app/groupMember.getMember").put("groupId", (Object)groupId).putString("appUid", userId);
            NetClient.getInstance().requestAsync(requestBuilder, new DataResultCallback<GroupMembersResult>(){

                @Override
                public void onSuccess(GroupMembersResult result) {
                    final GroupMember member = result.member;
                    callback.onSuccess(member);
                    GroupManager.this.handler.post(new Runnable(){

                        @Override
                        public void run() {
                            GroupManager.this.memberCache.addOrUpdateMembers(groupId, Collections.singletonList(member), false);
                        }
                    });
                }

                @Override
                public void onFailure(String tag, String message) {
                    callback.onFailure(tag, message);
                }
            });
        }
    }

    @Override
    public void setGroupTitle(long groupId, String title, ResultCallbackAdapter callback) {
        // Goes through modifyGroupInfo's Modify_Group_Name case, which calls group.setTitle with
        // the title as given.
        modifyGroupInfo(groupId, ModifyGroupInfoType.Modify_Group_Name, title, callback);
    }

    @Override
    public void kickMember(long groupId, String userId, ResultCallbackAdapter callback) {
        // The member removal below (cs/app/groupMember.removeMembers), for one member.
        removeMembers(groupId, Collections.singletonList(userId), callback);
    }

    @Override
    public void removeMembers(final long groupId, final List<String> memberIds, final ResultCallbackAdapter callback) {
        ImLog.debug(TAG, "removeGroupMembers() called with: groupId = [" + groupId + "], memberIds = [" + memberIds + "], callback = [" + callback + "]");
        // Ids are sent as a JSON array. Only a successful response posts the local removal; the
        // caller's callback runs in every case, right after posting, without waiting for the store
        // to change.
        HttpClient requestBuilder = this.createRequest("cs/app/groupMember.removeMembers").put("groupId", (Object)groupId).put("members", (JSONArray)JSON.toJSON(memberIds));
        NetClient.getInstance().requestAsync(requestBuilder, new ResultCallbackAdapter(){

            @Override
            public void onResponse(NetResponse response) {
                if (response.isSuccess()) {
                    GroupManager.this.handler.post(new Runnable(){

                        @Override
                        public void run() {
                            GroupManager.this.memberCache.removeMembers(groupId, memberIds);
                        }
                    });
                }
                callback.onResponse(response);
            }
        });
    }

    @Override
    public void addMembers(long groupId, List<MemberParam> memberIds, ResultCallbackAdapter callback) {
        ImLog.debug(TAG, "addGroupMembers() called with: groupId = [" + groupId + "], memberIds = [" + memberIds + "], callback = [" + callback + "]");
        // Members are serialized with fastjson into a JSON array; this method writes nothing to
        // the member store, so new members appear locally only once a later fetch stores them.
        HttpClient requestBuilder = this.createRequest("cs/app/groupMember.addMembers").put("groupId", (Object)groupId).put("members", (JSONArray)JSON.toJSON(memberIds));
        NetClient.getInstance().requestAsync(requestBuilder, callback);
    }

    @Override
    public void dismissGroup(long groupId, ResultCallbackAdapter callback) {
        ImLog.debug(TAG, "dismissGroup() called with: groupId = [" + groupId + "], callback = [" + callback + "]");
        // Only the server request is made; no local member rows for the group are touched here.
        HttpClient requestBuilder = this.createRequest("cs/app/group.dismiss").put("groupId", (Object)groupId);
        NetClient.getInstance().requestAsync(requestBuilder, callback);
    }

    @Override
    public void sendJoinGroupRequest(long groupId, Map<String, Object> settings, ResultCallbackAdapter callback) {
        ImLog.debug(TAG, "sendJoinGroupRequest() called with: groupId = [" + groupId + "], reason = [" + settings + "], callback = [" + callback + "]");
        // The settings map travels under the extensions key, converted to a JSONObject the same
        // way as in updateGroupExtra.
        HttpClient requestBuilder = this.createRequest("cs/app/groupMember.join").put("groupId", (Object)groupId).put("extensions", (JSONObject)JSON.toJSON(settings));
        NetClient.getInstance().requestAsync(requestBuilder, callback);
    }

    @Override
    public void modifyGroupInfo(long groupId, ModifyGroupInfoType modifyGroupInfoType, String value, ResultCallbackAdapter callback) {
        HttpClient requestBuilder = null;
        ImLog.debug(TAG, "modifyGroupInfo() called with: groupId = [" + groupId + "], modifyType = [" + (Object)modifyGroupInfoType + "], newValue = [" + value + "], callback = [" + callback + "]");
        // Each case picks an endpoint and payload. For mute, value "1" calls group.banAll and any
        // other value, null included, calls group.dropBaningForAll. A null type throws
        // NullPointerException at the switch, as Java does for switching on a null enum.
        switch (modifyGroupInfoType) {
            case Modify_Group_Mute: {
                String action = "1".equals(value) ? "cs/app/group.banAll" : "cs/app/group.dropBaningForAll";
                requestBuilder = this.createRequest(action).put("groupId", (Object)groupId);
                break;
            }
            case Modify_Group_Name: {
                requestBuilder = this.createRequest("cs/app/group.setTitle").put("groupId", (Object)groupId).putString("title", value);
                break;
            }
            case Modify_Group_Portrait: {
                requestBuilder = this.createRequest("cs/app/group.setIcon").put("groupId", (Object)groupId).putString("icon", value);
            }
        }
        // For a type with no case above the builder stays null, so nothing is sent and the
        // callback is never called.
        if (requestBuilder != null) {
            NetClient.getInstance().requestAsync(requestBuilder, callback);
        }
    }

    @Override
    public void modifyGroupAlias(final long groupId, final String alias, final ResultCallbackAdapter callback) {
        ImLog.debug(TAG, "modifyGroupAlias() called with: groupId = [" + groupId + "], alias = [" + alias + "], callback = [" + callback + "]");
        // Sets the current user's nickname in the group; the request carries no user id, only
        // groupId and nick.
        HttpClient requestBuilder = this.createRequest("cs/app/groupMember.setNick").put("groupId", (Object)groupId).putString("nick", alias);
        NetClient.getInstance().requestAsync(requestBuilder, new ResultCallbackAdapter(){

            @Override
            public void onResponse(NetResponse response) {
                // On success the store row is updated at once on the response thread, writing the
                // new value to the alias column for the user returned by context.getUserId() at
                // that moment.
                if (response.isSuccess()) {
                    final String userId = GroupManager.this.context.getUserId();
                    ContentValues values = new ContentValues();
                    values.put("alias", alias);
                    int newCount = GroupManager.this.memberCache.updateMember(groupId, userId, values);
                    // Listeners are notified only when exactly one cached row changed; if this
                    // user's row was not cached (count 0) they hear nothing, though the caller
                    // still receives the response below.
                    if (newCount == 1) {
                        GroupManager.this.handler.post(new Runnable(){

                            @Override
                            public void run() {
                                GroupMember member = GroupManager.this.memberCache.getMember(groupId, userId);
                                for (SimpleGroupListener listener : GroupManager.this.listeners) {
                                    // The member is re-read from the store so listeners see the
                                    // updated row; the user id is passed as the first argument and
                                    // the fixed string MODIFY_GROUP_ALIAS as the second.
                                    listener.onGroupMembersUpdate(userId, "MODIFY_GROUP_ALIAS", groupId, Collections.singletonList(member));
                                }
                            }
                        });
                    }
                }
                callback.onResponse(response);
            }
        });
    }

    @Override
    public void createGroup(long groupId, String groupName, String avatar, int groupType, List<MemberParam> memberIds, final DataResultCallback<Long> callback) {
        // The members are serialized and parsed back only so the log line shows their fields
        // rather than object identities.
        ImLog.debug(TAG, "createGroup() called with: groupId = [" + groupId + "], groupName = [" + groupName + "], groupPortrait = [" + avatar + "], groupType = [" + groupType + "], memberIds = [" + JSON.parse(JSON.toJSONString(memberIds)) + "], callback = [" + callback + "]");
        // A fresh random UUID is generated on every call, so two calls for the same group send
        // different uuid values. The reply's groupId is handed to the caller.
        HttpClient requestBuilder = this.createRequest("cs/app/group.create").put("type", (Object)groupType).putString("uuid", UUID.randomUUID().toString()).putString("title", groupName).putString("icon", avatar).put("members", (JSONArray)JSON.toJSON(memberIds));
        NetClient.getInstance().requestAsync(requestBuilder, new DataResultCallback<CreateGroupResult>(){

            @Override
            public void onSuccess(CreateGroupResult result) {
                callback.onSuccess(result.groupId);
            }

            @Override
            public void onFailure(String tag, String message) {
                callback.onFailure(tag, message);
            }
        });
    }

    @Override
    public void leaveGroup(final long groupId, final ResultCallbackAdapter callback) {
        ImLog.debug(TAG, "quitGroup() called with: groupId = [" + groupId + "], callback = [" + callback + "]");
        // Quits the group for the signed-in user; the request carries only the group id.
        HttpClient requestBuilder = this.createRequest("cs/app/groupMember.quit").put("groupId", (Object)groupId);
        NetClient.getInstance().requestAsync(requestBuilder, new ResultCallbackAdapter(){

            @Override
            public void onResponse(NetResponse response) {
                if (response.isSuccess()) {
                    // The user id is read when the response arrives, and only a successful quit
                    // posts removal of that user's row for this group from the store.
                    final String userId = GroupManager.this.context.getUserId();
                    GroupManager.this.handler.post(new Runnable(){

                        @Override
                        public void run() {
                            GroupManager.this.memberCache.removeMembers(groupId, Collections.singletonList(userId));
                        }
                    });
                }
                callback.onResponse(response);
            }
        });
    }

    @Override
    public void getMyGroups(final DataResultCallback<List<GroupInfo>> callback) {
        // Lists the signed-in user's groups; the request carries no parameters, and only the
        // groups field of the reply is passed on.
        HttpClient requestBuilder = this.createRequest("cs/app/group.getUserGroupList");
        NetClient.getInstance().requestAsync(requestBuilder, new DataResultCallback<GroupResult>(){

            @Override
            public void onSuccess(GroupResult result) {
                callback.onSuccess(result.groups);
            }

            @Override
            public void onFailure(String tag, String message) {
                callback.onFailure(tag, message);
            }
        });
    }

    @Override
    public void setMembersRole(long groupId, int role, List<String> userIds, ResultCallbackAdapter callback) {
        ImLog.debug(TAG, "setGroupManager() called with: groupId = [" + groupId + "], role = [" + role + "], memberIds = [" + userIds + "], callback = [" + callback + "]");
        // Role is sent as the given integer with the ids as a JSON array; the member store is not
        // updated.
        HttpClient requestBuilder = this.createRequest("cs/app/groupMember.setRole").put("groupId", (Object)groupId).put("role", (Object)role).put("members", (JSONArray)JSON.toJSON(userIds));
        NetClient.getInstance().requestAsync(requestBuilder, callback);
    }

    @Override
    public void setMembersBanned(long groupId, boolean status, List<String> memberIds, int hours, ResultCallbackAdapter callback) {
        // status picks the endpoint: true calls banMembers and adds duration, e.g. hours 24 sends
        // duration=24; false calls dropBanningByMembers and ignores hours.
        String action = !status ? "cs/app/groupMember.dropBanningByMembers" : "cs/app/groupMember.banMembers";
        HttpClient requestBuilder = this.createRequest(action).put("groupId", (Object)groupId).put("members", (JSONArray)JSON.toJSON(memberIds));
        if (status) {
            requestBuilder.put("duration", (Object)hours);
        }
        NetClient.getInstance().requestAsync(requestBuilder, callback);
    }

    @Override
    public void getMuteMembers(long groupId, boolean forceUpdate, final DataResultCallback<List<GroupMember>> callback) {
        ImLog.debug(TAG, "getGroupMuteMembers() called with: groupId = [" + groupId + "], forceUpdate = [" + forceUpdate + "]");
        // Cache path uses the store's muted-member query, synchronously and without network.
        if (!forceUpdate) {
            callback.onSuccess(this.memberCache.getMutedMembers(groupId));
        } else {
            HttpClient requestBuilder = this.createRequest("cs/app/groupMember.getBannedMembers").put("groupId", (Object)groupId);
            NetClient.getInstance().requestAsync(requestBuilder, new DataResultCallback<GroupMembersResult>(){

                @Override
                public void onSuccess(GroupMembersResult result) {
                    final List<GroupMember> members = result.members;
                    callback.onSuccess(members);
                    GroupManager.this.handler.post(new Runnable(){

                        @Override
                        public void run() {
                            // Banned members are written back through updateMemberFields with the
                            // MEMBER_BAN key, not through addOrUpdateMembers as the other member
                            // fetches are.
                            GroupManager.this.memberCache.updateMemberFields("MEMBER_BAN", groupId, members);
                        }
                    });
                }

                @Override
                public void onFailure(String tag, String message) {
                    callback.onFailure(tag, message);
                }
            });
        }
    }

    @Override
    public void getAnnouncements(long groupId, final DataResultCallback<List<GroupAnnouncement>> callback) {
        // Announcements are always fetched from the server; only the notices field of the reply is
        // returned and nothing is cached.
        HttpClient requestBuilder = this.createRequest("cs/app/groupNotice.getGroupNoticeList").put("groupId", (Object)groupId);
        NetClient.getInstance().requestAsync(requestBuilder, new DataResultCallback<GroupAnnouncementResult>(){

            @Override
            public void onSuccess(GroupAnnouncementResult result) {
                callback.onSuccess(result.notices);
            }

            @Override
            public void onFailure(String tag, String message) {
                callback.onFailure(tag, message);
            }
        });
    }

    @Override
    public void removeAnnouncement(long groupId, String noticeId, ResultCallbackAdapter callback) {
        // Deletes one announcement by id; the raw response goes to the caller.
        HttpClient requestBuilder = this.createRequest("cs/app/groupNotice.remove").put("groupId", (Object)groupId).putString("noticeId", noticeId);
        NetClient.getInstance().requestAsync(requestBuilder, callback);
    }

    @Override
    public void createAnnouncement(long groupId, String content, String uuid, final DataResultCallback<String> callback) {
        // The caller-supplied uuid travels under the ext key, as it does in updateAnnouncement;
        // the server-assigned noticeId string is returned.
        HttpClient requestBuilder = this.createRequest("cs/app/groupNotice.create").put("groupId", (Object)groupId).putString("ext", uuid).putString("content", content);
        NetClient.getInstance().requestAsync(requestBuilder, new DataResultCallback<CreateAnnouncementResult>(){

            @Override
            public void onSuccess(CreateAnnouncementResult result) {
                callback.onSuccess(result.noticeId);
            }

            @Override
            public void onFailure(String tag, String message) {
                callback.onFailure(tag, message);
            }
        });
    }

    @Override
    public void updateAnnouncement(long groupId, String noticeId, String newContent, String uuid, ResultCallbackAdapter callback) {
        // Replaces the content of an existing notice, identified by noticeId, and sends the
        // caller's uuid under ext again.
        HttpClient requestBuilder = this.createRequest("cs/app/groupNotice.update").put("groupId", (Object)groupId).putString("noticeId", noticeId).putString("ext", uuid).putString("content", newContent);
        NetClient.getInstance().requestAsync(requestBuilder, callback);
    }

    @Override
    public void stickAnnouncement(long groupId, boolean stick, String noticeId, ResultCallbackAdapter callback) {
        // stick chooses the endpoint: true pins the notice with groupNotice.stick, false unpins it
        // with groupNotice.unstick.
        HttpClient requestBuilder = this.createRequest(stick ? "cs/app/groupNotice.stick" : "cs/app/groupNotice.unstick").put("groupId", (Object)groupId).putString("noticeId", noticeId);
        NetClient.getInstance().requestAsync(requestBuilder, callback);
    }

    @Override
    public void searchGroups(String keyword, final DataResultCallback<List<GroupInfo>> callback) {
        // Keyword search returns the groups field of the reply; the keyword is sent as given.
        HttpClient requestBuilder = this.createRequest("cs/app/group.search").putString("keyword", keyword);
        NetClient.getInstance().requestAsync(requestBuilder, new DataResultCallback<GroupResult>(){

            @Override
            public void onSuccess(GroupResult result) {
                callback.onSuccess(result.groups);
            }

            @Override
            public void onFailure(String tag, String message) {
                callback.onFailure(tag, message);
            }
        });
    }

    @Override
    public void addGroupListener(SimpleGroupListener listener) {
        // Added listeners receive push events for group info, members and announcements, plus
        // local alias changes from modifyGroupAlias.
        this.listeners.add(listener);
    }

    @Override
    public void removeGroupListener(SimpleGroupListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void muteConversation(String groupId, int groupType, boolean status, ResultCallbackAdapter callback) {
        // Here the group id is a string target id sent with its type; status true mutes the
        // conversation and false unmutes it.
        HttpClient requestBuilder = this.createRequest(status ? "/cs/app/userConfig.mute" : "/cs/app/userConfig.unmute").putString("targetId", groupId).put("targetType", (Object)groupType);
        NetClient.getInstance().requestAsync(requestBuilder, callback);
    }

    @Override
    public void stickConversation(String groupId, int groupType, boolean status, ResultCallbackAdapter callback) {
        // Same target id and type as muteConversation; status true pins the conversation and false
        // unpins it.
        HttpClient requestBuilder = this.createRequest(status ? "/cs/app/userConfig.stick" : "/cs/app/userConfig.unstick").putString("targetId", groupId).put("targetType", (Object)groupType);
        NetClient.getInstance().requestAsync(requestBuilder, callback);
    }

    @Override
    public void getUserConfigs(final DataResultCallback<List<UserConfig>> callback) {
        // Fetches the user's per-conversation settings and returns only the configs list.
        HttpClient requestBuilder = this.createRequest("/cs/app/userConfig.list");
        NetClient.getInstance().requestAsync(requestBuilder, new DataResultCallback<GetUserConfigResult>(){

            @Override
            public void onSuccess(GetUserConfigResult result) {
                callback.onSuccess(result.configs);
            }

            @Override
            public void onFailure(String tag, String message) {
                callback.onFailure(tag, message);
            }
        });
    }

    @Override
    public String getGroupAlias(long groupId, String userId) {
        // Purely local: reads the alias from the cached member row without any request, so it
        // reflects the last value stored, e.g. by a successful modifyGroupAlias.
        return this.memberCache.getMember(groupId, userId).alias;
    }

    @Override
    public void setGroupAttribute(long groupId, String userId, String attributes) {
        // Local-only write: the attribute string goes into the extensions column of the cached
        // row, nothing is sent to the server, and the number of updated rows is not reported.
        ContentValues values = new ContentValues();
        values.put("extensions", attributes);
        this.updateMember(groupId, userId, values);
    }

    private void updateMember(long groupId, String userId, ContentValues values) {
        // Discards the updated-row count the store returns, unlike modifyGroupAlias, which checks
        // it.
        this.memberCache.updateMember(groupId, userId, values);
    }

    public HttpClient createRequest(String apiName) {
        // Every operation in this module builds its request here, so all of them target
        // ServerHost.HOST_IM_BIZ; callers then add parameters with put and putString.
        ImLog.debug(TAG, "create() called with: apiName = [" + apiName + "]");
        return HttpClient.newBuilder().setHost(ServerHost.HOST_IM_BIZ).setApiName(apiName);
    }
}
