package com.renlaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;
import com.renlaro.stubserver.StubServer.ApiError;
import com.renlaro.stubserver.StubServer.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The social groups' API paths for the stand-in server {@link StubServer} (not the product's
 * server): a group (made by an operator, {@link StubState#addSocialGroup}) names its game and has
 * channels, each with an IM group; joining (SocialGroupModel's socialGroup.join, also joinTheWorld)
 * makes the user a member of those IM groups, quitting takes them out and leaves them a watcher.
 * The members' group nicknames, private-letter switches and the rooms shared into a group are kept.
 * A member joins with role 1; an operator makes one an admin (2, {@link StubState#setSocialGroupRole}).
 */
final class GroupApis {

    private static final StubState S = StubServer.STATE;

    /** socialGroupId -> group {id, groupId, name, mainChannelId, gameId, gameName, ...}. */
    static final Map<Long, JSONObject> GROUPS = new LinkedHashMap<>();
    /** socialChannelId -> channel {id, groupId, type, name, description, socialGroupId}. */
    static final Map<Long, JSONObject> CHANNELS = new LinkedHashMap<>();
    /** socialGroupId -> userId -> member {userRole, groupNickname, allowPrivateLetter}. */
    private static final Map<Long, Map<Long, JSONObject>> MEMBERS = new HashMap<>();
    /** socialGroupId -> userId -> whether the user has left (true) since they were a member. */
    private static final Map<Long, Map<Long, Boolean>> LEFT = new HashMap<>();
    /** socialGroupId -> the rooms shared into it, newest first. */
    private static final Map<Long, List<JSONObject>> SHARED_ROOMS = new HashMap<>();

    private GroupApis() {
    }

    static void clear() {
        synchronized (S) {
            GROUPS.clear();
            CHANNELS.clear();
            MEMBERS.clear();
            LEFT.clear();
            SHARED_ROOMS.clear();
        }
    }

    /** The operator's part (under the state's lock): a group for a game with its main chat channel. */
    static JSONObject addGroup(String name, long gameId, String gameName) {
        long id = S.newId();
        JSONObject group = new JSONObject();
        group.put("id", id);
        group.put("type", 1);
        group.put("name", name);
        group.put("gameId", gameId);
        group.put("gameName", gameName);
        GROUPS.put(id, group);
        MEMBERS.put(id, new LinkedHashMap<Long, JSONObject>());
        LEFT.put(id, new HashMap<Long, Boolean>());
        JSONObject main = addChannel(id, name, 1);
        group.put("groupId", main.getLongValue("groupId"));
        group.put("mainChannelId", main.getLongValue("id"));
        return group;
    }

    /** The operator's part (under the state's lock): a member's role in the group of that name (2: admin); false if none. */
    static boolean setRole(String name, long uid, int role) {
        for (JSONObject group : GROUPS.values()) {
            JSONObject member = name.equals(group.getString("name")) ? MEMBERS.get(group.getLongValue("id")).get(uid) : null;
            if (member != null) {
                member.put("userRole", role);
                return true;
            }
        }
        return false;
    }

    /** The operator's part: a channel of the group (type 3: content posts, else chat) with its IM group. */
    static JSONObject addChannel(long socialGroupId, String name, int type) {
        JSONObject group = GROUPS.get(socialGroupId);
        long channelId = S.newId();
        long imGroupId = S.newId();
        JSONObject biz = new JSONObject();
        biz.put("type", group.containsKey("groupId") ? (type == 3 ? 4 : 2) : 3);
        biz.put("bizGroupId", group.containsKey("groupId") ? channelId : socialGroupId);
        biz.put("socialGroupId", socialGroupId);
        biz.put("bizGroupName", name);
        biz.put("gameId", group.getLongValue("gameId"));
        biz.put("gameName", group.getString("gameName"));
        JSONObject im = new JSONObject();
        im.put("id", imGroupId);
        im.put("title", name);
        im.put("type", 2);
        im.put("status", 1);
        im.put("extensions", biz.toJSONString());
        S.groups.put(imGroupId, im);
        JSONObject channel = new JSONObject();
        channel.put("id", channelId);
        channel.put("groupId", imGroupId);
        channel.put("type", type);
        channel.put("name", name);
        channel.put("socialGroupId", socialGroupId);
        CHANNELS.put(channelId, channel);
        for (JSONObject member : MEMBERS.get(socialGroupId).values()) {
            S.addMember(imGroupId, member.getString("userId"), null, 0);
        }
        return channel;
    }

    private static JSONObject group(long socialGroupId) throws ApiError {
        JSONObject group = GROUPS.get(socialGroupId);
        if (group == null) {
            throw new ApiError(StubServer.CODE_NOT_FOUND, "no such social group");
        }
        return group;
    }

    private static List<JSONObject> channels(long socialGroupId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject channel : CHANNELS.values()) {
            if (channel.getLongValue("socialGroupId") == socialGroupId) {
                list.add(channel);
            }
        }
        return list;
    }

    /** The caller, or 0 for one who is not logged in (who may watch a group). */
    private static long viewer(Call c) {
        try {
            return c.user();
        } catch (ApiError e) {
            return 0;
        }
    }

    static boolean isMember(long socialGroupId, long uid) {
        Map<Long, JSONObject> members = MEMBERS.get(socialGroupId);
        return members != null && members.containsKey(uid);
    }

    /** Joins the user to the group and its channels' IM groups; 3 on a first join, else 4. */
    private static int join(JSONObject group, long uid) {
        long id = group.getLongValue("id");
        JSONObject member = new JSONObject();
        member.put("userId", uid);
        member.put("userRole", 1);
        member.put("allowPrivateLetter", 1);
        MEMBERS.get(id).put(uid, member);
        for (JSONObject channel : channels(id)) {
            if (!S.members(channel.getLongValue("groupId")).containsKey(String.valueOf(uid))) {
                S.addMember(channel.getLongValue("groupId"), String.valueOf(uid), null, 0);
            }
        }
        return LEFT.get(id).put(uid, false) == null ? 3 : 4;
    }

    /** The group as SocialDetail reads it, seen by the viewer with this entry state. */
    private static JSONObject detail(JSONObject group, long viewer, int entryType) {
        long id = group.getLongValue("id");
        JSONObject info = new JSONObject();
        for (String key : new String[]{"id", "groupId", "type", "name", "description", "iconUrl", "mainChannelId"}) {
            info.put(key, group.get(key));
        }
        info.put("memberNumber", MEMBERS.get(id).size());
        // the members are who onlineUsers lists
        info.put("onlookNumber", MEMBERS.get(id).size());
        JSONArray rooms = openRooms(group.getLongValue("gameId"));
        info.put("countRoom", rooms.size());
        JSONObject user = viewer == 0 ? new JSONObject() : member(group, viewer);
        user.put("entryType", entryType);
        JSONObject game = new JSONObject();
        game.put("gameId", group.getLongValue("gameId"));
        game.put("gameName", group.getString("gameName"));
        JSONObject detail = new JSONObject();
        detail.put("socialGroupInfo", info);
        detail.put("currentUserInfo", user);
        detail.put("gameInfo", game);
        detail.put("socialChannelInfo", channels(id));
        detail.put("roomInfo", rooms);
        detail.put("shareRoomInfo", shared(id));
        // the operator's panel on the group's menu: the game's seek-help requests (SocialDetail.buildSeekHelpUrl's link)
        JSONObject seekHelp = new JSONObject();
        seekHelp.put("title", "求助");
        seekHelp.put("jumpUrl", "renlaro://com.renlaro.app/open?pageType=social_group_seekhelp_list_dialog&socialGroupId="
                + id + "&gameId=" + group.getLongValue("gameId") + "&is_world_social_group=false");
        detail.put("extPannelInfo", new JSONArray().fluentAdd(seekHelp));
        return detail;
    }

    /** A user as the group shows them (SocialUser): profile, role, group nickname, ban. */
    static JSONObject member(JSONObject group, long uid) {
        JSONObject user = S.profile(uid, 0);
        user = user == null ? new JSONObject() : user;
        JSONObject member = MEMBERS.get(group.getLongValue("id")).get(uid);
        user.put("userRole", member == null ? 1 : member.getIntValue("userRole"));
        if (member != null) {
            user.put("groupNickname", member.getString("groupNickname"));
            user.put("allowPrivateLetter", member.getIntValue("allowPrivateLetter"));
            user.put("entryType", 4);
        }
        long banLeft = SocialApis.banLeft(group.getLongValue("id"), uid);
        user.put("banLeftTime", banLeft);
        user.put("speakStatus", banLeft > 0 ? 2 : 1);
        user.put("status", 1);
        return user;
    }

    /** The open rooms for the game, as SocialRoom reads them. */
    private static JSONArray openRooms(long gameId) {
        JSONArray list = new JSONArray();
        for (JSONObject info : S.rooms.values()) {
            String password = info.getString("password");
            if (info.getLongValue("gameId") == gameId && (password == null || password.isEmpty())) {
                JSONObject room = new JSONObject();
                for (String key : new String[]{"id", "name", "type", "liveType", "gamePositionNumber", "onlookNumber"}) {
                    room.put(key, info.get(key));
                }
                JSONObject seats = info.getJSONObject("seats");
                room.put("currentGamePositionNumber", seats == null ? 0 : seats.size());
                JSONObject owner = S.profile(info.getLongValue("ownerId"), 0);
                room.put("ownerInfo", owner);
                room.put("avatarUrl", owner == null ? null : owner.getString("avatarUrl"));
                list.add(room);
            }
        }
        return list;
    }

    private static List<JSONObject> shared(long socialGroupId) {
        List<JSONObject> list = SHARED_ROOMS.get(socialGroupId);
        return list == null ? new ArrayList<JSONObject>() : list;
    }

    /** The notice setting of a member's group: all messages, no mute, channels follow the group. */
    private static JSONObject noticeInfo(JSONObject group) {
        JSONObject info = new JSONObject();
        info.put("socialGroupId", group.getLongValue("id"));
        info.put("groupId", group.getLongValue("groupId"));
        info.put("noticeType", 1);
        info.put("muteType", 1);
        JSONArray channels = new JSONArray();
        for (JSONObject channel : channels(group.getLongValue("id"))) {
            JSONObject setting = new JSONObject();
            setting.put("socialChannelId", channel.getLongValue("id"));
            setting.put("groupId", channel.getLongValue("groupId"));
            setting.put("noticeType", 3);
            channels.add(setting);
        }
        info.put("socialChannelNoticeInfo", channels);
        return info;
    }

    /** socialGroup.join / joinTheWorld: initiative 2 is the user's own join. */
    private static JSONObject enter(Call c, boolean initiative) throws ApiError {
        long uid = viewer(c);
        synchronized (S) {
            JSONObject group = group(c.requireLong("socialGroupId"));
            long id = group.getLongValue("id");
            int entryType;
            if (uid == 0) {
                entryType = 1;
            } else if (isMember(id, uid)) {
                entryType = 4;
            } else if (initiative || !Boolean.TRUE.equals(LEFT.get(id).get(uid))) {
                // a first visit joins the user; one who left joins again only by their own choice
                entryType = join(group, uid);
            } else {
                entryType = 2;
            }
            JSONObject data = new JSONObject();
            data.put("socialGroup", detail(group, uid, entryType));
            return data;
        }
    }

    private static JSONObject memberOf(Call c) throws ApiError {
        long uid = c.user();
        JSONObject member = MEMBERS.containsKey(c.requireLong("socialGroupId"))
            ? MEMBERS.get(c.requireLong("socialGroupId")).get(uid) : null;
        if (member == null) {
            throw new ApiError(StubServer.CODE_FORBIDDEN, "not a member of this social group");
        }
        return member;
    }

    private static JSONObject channelList(Call c) throws ApiError {
        int[] paging = c.paging(10);
        synchronized (S) {
            group(c.requireLong("socialGroupId"));
            return StubState.pageOf(channels(c.requireLong("socialGroupId")), paging[0], paging[1]);
        }
    }

    static void register(Map<String, Api> apis) {
        apis.put("client/1/socialGroup.join", c -> enter(c, c.data.getIntValue("initiative") == 2));
        apis.put("client/1/socialGroup.joinTheWorld", c -> enter(c, false));
        apis.put("client/1/socialGroup.userQuit", c -> {
            long uid = c.user();
            synchronized (S) {
                long id = group(c.requireLong("socialGroupId")).getLongValue("id");
                if (MEMBERS.get(id).remove(uid) == null) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "not a member of this social group");
                }
                LEFT.get(id).put(uid, true);
                for (JSONObject channel : channels(id)) {
                    S.members(channel.getLongValue("groupId")).remove(String.valueOf(uid));
                }
            }
            return null;
        });
        apis.put("client/1/socialGroup.getMainChannelByGameId", c -> {
            long gameId = c.requireLong("gameId");
            synchronized (S) {
                for (JSONObject group : GROUPS.values()) {
                    if (group.getLongValue("gameId") == gameId) {
                        JSONObject main = new JSONObject();
                        main.put("groupId", group.getLongValue("groupId"));
                        main.put("type", 3);
                        main.put("bizGroupId", group.getLongValue("id"));
                        main.put("socialGroupId", group.getLongValue("id"));
                        main.put("bizGroupName", group.getString("name"));
                        main.put("gameName", group.getString("gameName"));
                        return main;
                    }
                }
            }
            throw new ApiError(StubServer.CODE_NOT_FOUND, "no social group for this game");
        });
        apis.put("client/1/socialGroup.onlineUsers", c -> {
            int[] paging = c.paging(20);
            JSONObject data;
            synchronized (S) {
                JSONObject group = group(c.requireLong("socialGroupId"));
                List<JSONObject> users = new ArrayList<>();
                JSONArray admins = new JSONArray();
                for (long uid : MEMBERS.get(group.getLongValue("id")).keySet()) {
                    JSONObject user = member(group, uid);
                    if (user.getIntValue("userRole") > 1) {
                        admins.add(user);
                    } else {
                        users.add(user);
                    }
                }
                data = StubState.pageOf(users, paging[0], paging[1]);
                data.put("onlineUsers", data.remove("list"));
                data.put("admins", paging[0] == 1 ? admins : new JSONArray());
            }
            return data;
        });
        apis.put("client/1/socialGroup.getUserInfoByUserId", c -> {
            synchronized (S) {
                JSONObject group = group(c.requireLong("socialGroupId"));
                long uid = c.requireLong("userId");
                if (S.user(uid) == null) {
                    throw new ApiError(StubServer.CODE_NOT_FOUND, "no such user");
                }
                JSONObject user = member(group, uid);
                user.put("entryType", isMember(group.getLongValue("id"), uid) ? 4 : 2);
                return user;
            }
        });
        apis.put("client/1/socialGroup.queryUserInfoByUserIds", c -> {
            JSONArray list = new JSONArray();
            synchronized (S) {
                JSONObject group = group(c.requireLong("socialGroupId"));
                for (String id : c.require("userIds").split(",")) {
                    if (S.user(Long.parseLong(id.trim())) != null) {
                        list.add(member(group, Long.parseLong(id.trim())));
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return data;
        });
        apis.put("client/1/socialGroup.queryNoticeInfo", c -> {
            JSONObject data = new JSONObject();
            synchronized (S) {
                memberOf(c);
                data.put("socialGroupNoticeInfo", noticeInfo(group(c.requireLong("socialGroupId"))));
            }
            return data;
        });
        apis.put("client/1/socialGroup.queryAllNoticeInfo", c -> {
            long uid = c.user();
            JSONArray all = new JSONArray();
            synchronized (S) {
                for (JSONObject group : GROUPS.values()) {
                    if (isMember(group.getLongValue("id"), uid)) {
                        all.add(noticeInfo(group));
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("socialGroupNoticeInfo", all);
            return data;
        });
        apis.put("client/1/socialGroup.setGroupNickname", c -> {
            synchronized (S) {
                memberOf(c).put("groupNickname", c.param("groupNickname"));
            }
            return null;
        });
        apis.put("client/1/socialGroup.setAllowPrivateLetter", c -> {
            synchronized (S) {
                memberOf(c).put("allowPrivateLetter", c.data.getIntValue("allowPrivateLetter") == 1 ? 1 : 2);
            }
            return null;
        });
        apis.put("client/1/socialGroup.listOpenRoom", c -> {
            int[] paging = c.paging(10);
            synchronized (S) {
                JSONArray rooms = openRooms(group(c.requireLong("socialGroupId")).getLongValue("gameId"));
                return StubState.pageOf(rooms, paging[0], paging[1]);
            }
        });
        apis.put("client/1/socialGroup.listShareRoom", c -> {
            int[] paging = c.paging(10);
            synchronized (S) {
                group(c.requireLong("socialGroupId"));
                return StubState.pageOf(shared(c.requireLong("socialGroupId")), paging[0], paging[1]);
            }
        });
        // the groups the user may share a room into (their own), with their role there
        apis.put("client/1/socialGroup.showShareRoom", c -> {
            long uid = c.user();
            JSONArray list = new JSONArray();
            synchronized (S) {
                for (JSONObject group : GROUPS.values()) {
                    JSONObject member = MEMBERS.get(group.getLongValue("id")).get(uid);
                    if (member != null) {
                        JSONObject item = new JSONObject();
                        item.put("id", group.getLongValue("id"));
                        item.put("name", group.getString("name"));
                        item.put("iconUrl", group.getString("iconUrl"));
                        item.put("userRole", member.getIntValue("userRole"));
                        list.add(item);
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("socialGroupList", list);
            return data;
        });
        apis.put("client/1/socialGroup.userShareRoom", c -> {
            long uid = c.user();
            synchronized (S) {
                long id = group(c.requireLong("socialGroupId")).getLongValue("id");
                JSONObject room = S.rooms.get(c.requireLong("shareRoomId"));
                if (room == null) {
                    throw new ApiError(StubServer.CODE_NOT_FOUND, "no such room");
                }
                if (!isMember(id, uid)) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "not a member of this social group");
                }
                List<JSONObject> list = SHARED_ROOMS.computeIfAbsent(id, k -> new ArrayList<>());
                list.add(0, sharedRoom(room, uid));
            }
            return null;
        });

        // ---- channels ----
        apis.put("client/1/socialChannel.join", c -> {
            long uid = viewer(c);
            synchronized (S) {
                JSONObject channel = CHANNELS.get(c.requireLong("socialChannelId"));
                if (channel == null) {
                    throw new ApiError(StubServer.CODE_NOT_FOUND, "no such channel");
                }
                JSONObject group = GROUPS.get(channel.getLongValue("socialGroupId"));
                long id = group.getLongValue("id");
                int entryType = uid == 0 ? 1 : isMember(id, uid) ? 4
                    : Boolean.TRUE.equals(LEFT.get(id).get(uid)) ? 2 : join(group, uid);
                JSONObject detail = detail(group, uid, entryType);
                detail.put("socialChannelInfo", new JSONArray().fluentAdd(channel));
                JSONObject data = new JSONObject();
                data.put("socialGroup", detail);
                return data;
            }
        });
        // a forward into channels (IMGroupForwardFragment.joinGroups) first makes the caller a member of their IM groups
        apis.put("client/1/im.group.join", c -> {
            String me = String.valueOf(c.user());
            JSONArray ids = c.data.getJSONArray("groupIds");
            synchronized (S) {
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    if (!S.groups.containsKey(ids.getLong(i))) {
                        throw new ApiError(StubServer.CODE_NOT_FOUND, "no such group");
                    }
                    if (!S.members(ids.getLong(i)).containsKey(me)) {
                        S.addMember(ids.getLong(i), me, null, 0);
                    }
                }
            }
            return null;
        });
        apis.put("client/1/socialChannel.listSocialChannel", GroupApis::channelList);
        apis.put("client/1/social.listChannel", GroupApis::channelList);
        apis.put("client/1/socialChannel.updateChannelInfo", c -> {
            long uid = c.user();
            synchronized (S) {
                JSONObject channel = CHANNELS.get(c.requireLong("socialChannelId"));
                if (channel == null) {
                    throw new ApiError(StubServer.CODE_NOT_FOUND, "no such channel");
                }
                if (!isMember(channel.getLongValue("socialGroupId"), uid)) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "not a member of this social group");
                }
                channel.put("name", c.require("name"));
                channel.put("description", c.param("description"));
                S.groups.get(channel.getLongValue("groupId")).put("title", channel.getString("name"));
            }
            return null;
        });
    }

    /** A room as a share lists it (ShareRoom, InviteRoomInfo): the room, its owner, when and by whom. */
    static JSONObject sharedRoom(JSONObject room, long by) {
        JSONObject item = new JSONObject();
        for (String key : new String[]{"id", "name", "type", "liveType", "ownerId"}) {
            item.put(key, room.get(key));
        }
        JSONObject owner = S.profile(room.getLongValue("ownerId"), 0);
        if (owner != null) {
            item.put("nickname", owner.getString("nickname"));
            item.put("avatarUrl", owner.getString("avatarUrl"));
            item.put("gender", owner.getIntValue("genderId"));
        }
        item.put("sharerId", by);
        item.put("shareTime", System.currentTimeMillis());
        return item;
    }
}
