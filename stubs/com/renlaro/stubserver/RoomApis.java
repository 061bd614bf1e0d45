package com.renlaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;
import com.renlaro.stubserver.StubServer.ApiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The voice rooms' seats and text chat for the stand-in server {@link StubServer} (not the
 * product's server): a room gets an IM group on creation, whose members are the room's users
 * (RoomManager and GroupChatManager chat in it), and the seats a user takes (PositionManager's
 * room.addGamePosition and room.applyGamePosition, queued while the room does not seat
 * automatically) are kept in the room and announced to the room's users as "cmd_custom_cg_*"
 * commands, as are a seated user's mic state (room.syncMikeStatus), the queue's answers, kicks,
 * the managers' bans and roles (UserManager), and a user entering or leaving (room.join, room.userLogout:
 * cmd_custom_cg_user_enter_room/exit_room with the count of lookers-on). Each user's last room settings (room.getHistory) and
 * games, the games the room picker offers (the social groups' games) and rooms shared into a room
 * are kept too. Registered after {@link StubApis}, whose room.create/join/userLogout it extends.
 */
final class RoomApis {

    private static final StubState S = StubServer.STATE;

    /** userId -> the settings of the last room the user made (RoomBuild), and the games of their rooms. */
    private static final Map<Long, JSONObject> HISTORY = new HashMap<>();
    private static final Map<Long, Set<Long>> RECENT_GAMES = new HashMap<>();
    /** roomId -> the users waiting for a seat, in order; the users banned from text or mic. */
    private static final Map<Long, List<Long>> QUEUES = new HashMap<>();
    private static final Map<Long, Set<Long>> SPEAK_BANS = new HashMap<>();
    private static final Map<Long, Set<Long>> MIKE_BANS = new HashMap<>();
    /** roomId -> the rooms shared into it (an official room's list), newest first. */
    private static final Map<Long, List<JSONObject>> SHARED = new HashMap<>();

    private RoomApis() {
    }

    static void clear() {
        synchronized (S) {
            HISTORY.clear();
            RECENT_GAMES.clear();
            QUEUES.clear();
            SPEAK_BANS.clear();
            MIKE_BANS.clear();
            SHARED.clear();
        }
    }

    private static <T> Set<T> set(Map<Long, Set<T>> map, long key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    private static List<Long> queue(long roomId) {
        return QUEUES.computeIfAbsent(roomId, k -> new ArrayList<>());
    }

    private static boolean isManager(JSONObject info, long uid) {
        return info.getLongValue("ownerId") == uid || info.getJSONArray("adminList").contains(uid);
    }

    private static JSONObject managed(StubServer.Call c) throws ApiError {
        JSONObject info = roomOf(c);
        if (!isManager(info, c.user())) {
            throw new ApiError(StubServer.CODE_FORBIDDEN, "not the room's manager");
        }
        return info;
    }

    /** A user as the room sees them (UserDetail): profile, role (3 owner, 2 admin, 1), text and mic bans. */
    private static JSONObject user(JSONObject info, long uid) {
        JSONObject user = S.profile(uid, 0);
        user = user == null ? new JSONObject() : user;
        long roomId = info.getLongValue("id");
        user.put("userRole", info.getLongValue("ownerId") == uid ? 3 : info.getJSONArray("adminList").contains(uid) ? 2 : 1);
        user.put("speakStatus", set(SPEAK_BANS, roomId).contains(uid) ? 2 : 1);
        user.put("mikeStatus", set(MIKE_BANS, roomId).contains(uid) ? 2 : 1);
        return user;
    }

    /** Tells the room's users: {userInfo, roomInfo} (RoomUserMsgData) or {userInfo, gamePositionInfo} (GamePositionMsgData). */
    private static void tell(JSONObject info, String type, JSONObject command) {
        for (Long member : S.roomUsers.get(info.getLongValue("id"))) {
            push(String.valueOf(member), type, command);
        }
    }

    private static JSONObject userCommand(JSONObject info, long uid) {
        JSONObject room = new JSONObject();
        room.put("id", info.getLongValue("id"));
        JSONObject command = new JSONObject();
        command.put("roomInfo", room);
        command.put("userInfo", user(info, uid));
        return command;
    }

    /** A user entering or leaving (RoomUserMsgData), with the room's owner and its count of lookers-on. */
    private static JSONObject lookers(JSONObject info, long uid) {
        JSONObject command = userCommand(info, uid);
        command.getJSONObject("roomInfo").put("ownerId", info.getLongValue("ownerId"));
        command.getJSONObject("roomInfo").put("onlookNumber", info.getIntValue("onlookNumber"));
        return command;
    }

    /** A queue change for a user: their place (0: out of the queue) and the queue's length. */
    private static JSONObject queueCommand(JSONObject info, long uid) {
        List<Long> queue = queue(info.getLongValue("id"));
        JSONObject position = new JSONObject();
        position.put("roomId", info.getLongValue("id"));
        position.put("userId", uid);
        position.put("queueNumber", queue.indexOf(uid) + 1);
        position.put("applyQueueSize", queue.size());
        JSONObject command = new JSONObject();
        command.put("gamePositionInfo", position);
        command.put("userInfo", user(info, uid));
        return command;
    }

    /** The seated user leaves the seat (kicked or not); the room's users are told. */
    private static void unseat(JSONObject info, long uid, String type) throws ApiError {
        for (Map.Entry<String, Object> seat : info.getJSONObject("seats").entrySet()) {
            if ((Long) seat.getValue() == uid) {
                JSONObject command = new JSONObject();
                command.put("gamePositionInfo", position(info, Integer.parseInt(seat.getKey()), uid));
                command.put("userInfo", user(info, uid));
                info.getJSONObject("seats").remove(seat.getKey());
                info.getJSONObject("mikes").remove(String.valueOf(uid));
                tell(info, type, command);
                return;
            }
        }
        throw new ApiError(StubServer.CODE_FORBIDDEN, "not seated");
    }

    /** The open rooms of a type (1: official) for a game, as a share list shows them (ShareInfos.RoomInfo). */
    private static JSONArray rooms(long gameId, int type) {
        JSONArray list = new JSONArray();
        for (JSONObject info : S.rooms.values()) {
            if (info.getLongValue("gameId") == gameId && info.getIntValue("type") == type && info.getIntValue("isSecret") == 0) {
                JSONObject item = GroupApis.sharedRoom(info, 0);
                item.put("gamePositionNumber", info.getIntValue("gamePositionNumber"));
                item.put("onlookNumber", info.getIntValue("onlookNumber"));
                list.add(item);
            }
        }
        return list;
    }

    /** The games a user's room may be for: those of the social groups, by id. */
    private static Map<Long, JSONObject> games() {
        Map<Long, JSONObject> games = new LinkedHashMap<>();
        for (JSONObject group : GroupApis.GROUPS.values()) {
            JSONObject game = new JSONObject();
            game.put("gameId", group.getLongValue("gameId"));
            game.put("gameName", group.getString("gameName"));
            games.put(group.getLongValue("gameId"), game);
        }
        return games;
    }

    static void register(Map<String, Api> apis) {
        Api create = apis.get("client/1/room.create");
        apis.put("client/1/room.create", c -> {
            JSONObject data = (JSONObject) create.handle(c);
            long me = c.user();
            synchronized (S) {
                JSONObject info = S.rooms.get(data.getJSONObject("room").getJSONObject("roomInfo").getLongValue("id"));
                long groupId = S.newId();
                JSONObject group = new JSONObject();
                group.put("id", groupId);
                group.put("title", info.getString("name"));
                group.put("type", 2);
                group.put("owner", String.valueOf(me));
                group.put("status", 1);
                S.groups.put(groupId, group);
                S.addMember(groupId, String.valueOf(me), null, 1);
                info.put("groupId", groupId);
                info.put("seats", new JSONObject());
                info.put("mikes", new JSONObject());
                info.put("adminList", new JSONArray());
                // seats may be asked for (gamePositionApplyType 1) until a manager closes it
                info.put("gamePositionApplyType", 1);
                JSONObject history = new JSONObject();
                for (String key : new String[]{"name", "welcomeMessage", "gameId", "gamePositionNumber", "liveType",
                    "autoGamePosition", "type"}) {
                    history.put(key, info.get(key));
                }
                HISTORY.put(me, history);
                set(RECENT_GAMES, me).add(info.getLongValue("gameId"));
                return withSeats(data, info, me);
            }
        });
        Api join = apis.get("client/1/room.join");
        apis.put("client/1/room.join", c -> {
            long me = c.user();
            synchronized (S) {
                Long before = S.userRoom.get(me);
                JSONObject data = (JSONObject) join.handle(c);
                JSONObject info = S.rooms.get(data.getJSONObject("room").getJSONObject("roomInfo").getLongValue("id"));
                long groupId = info.getLongValue("groupId");
                if (!S.members(groupId).containsKey(String.valueOf(me))) {
                    S.addMember(groupId, String.valueOf(me), null, 0);
                }
                set(RECENT_GAMES, me).add(info.getLongValue("gameId"));
                if (before == null || before != info.getLongValue("id")) {
                    tell(info, "cmd_custom_cg_user_enter_room", lookers(info, me));
                }
                return withSeats(data, info, me);
            }
        });
        Api logout = apis.get("client/1/room.userLogout");
        apis.put("client/1/room.userLogout", c -> {
            long me = c.user();
            synchronized (S) {
                JSONObject info = S.rooms.get(c.requireLong("roomId"));
                logout.handle(c);
                if (info != null) {
                    S.members(info.getLongValue("groupId")).remove(String.valueOf(me));
                    info.getJSONObject("seats").values().remove(me);
                    info.getJSONObject("mikes").remove(String.valueOf(me));
                    queue(info.getLongValue("id")).remove(me);
                    if (S.roomUsers.containsKey(info.getLongValue("id"))) {
                        // an owner who leaves hands the room on to a user still there, as the app tells them
                        if (info.getLongValue("ownerId") == me) {
                            long next = S.roomUsers.get(info.getLongValue("id")).iterator().next();
                            info.put("ownerId", next);
                            info.getJSONArray("adminList").remove(next);
                            tell(info, "cmd_custom_cg_user_identify_change", userCommand(info, next));
                        }
                        tell(info, "cmd_custom_cg_user_exit_room", lookers(info, me));
                    }
                }
            }
            return null;
        });
        // a manager seats a user: inviteType 1 the manager takes a seat, 2 an applicant is let in, 3 invited
        apis.put("client/1/room.addGamePosition", c -> {
            synchronized (S) {
                JSONObject info = managed(c);
                long target = c.requireLong("targetUserId");
                int inviteType = c.data.getIntValue("inviteType");
                if (inviteType == 2 && !queue(info.getLongValue("id")).remove(target)) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "not waiting for a seat");
                }
                JSONObject data = new JSONObject();
                data.put("gamePosition", seat(info, target, inviteType));
                return data;
            }
        });
        // a user asks for a seat: taken at once in a room that seats automatically, else queued
        apis.put("client/1/room.applyGamePosition", c -> {
            long me = c.user();
            JSONObject data = new JSONObject();
            synchronized (S) {
                JSONObject info = roomOf(c);
                if (!S.roomUsers.get(info.getLongValue("id")).contains(me)) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "not in this room");
                }
                if (info.getIntValue("gamePositionApplyType") != 1) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "seat applications are closed");
                }
                if (info.getIntValue("autoGamePosition") == 1
                        && info.getJSONObject("seats").size() < info.getIntValue("gamePositionNumber")) {
                    seat(info, me, 0);
                    data.put("addGamePosition", 1);
                } else {
                    List<Long> queue = queue(info.getLongValue("id"));
                    if (!queue.contains(me)) {
                        queue.add(me);
                    }
                    tell(info, "cmd_custom_cg_user_apply_for_pos", queueCommand(info, me));
                    data.put("addGamePosition", 0);
                    data.put("queueTime", 60_000L);
                    data.put("expireTime", System.currentTimeMillis() + 60_000L);
                }
            }
            data.put("currentTime", System.currentTimeMillis());
            return data;
        });
        apis.put("client/1/room.countGamePositionApplyQueue", c -> {
            JSONObject data = new JSONObject();
            synchronized (S) {
                data.put("count", queue(roomOf(c).getLongValue("id")).size());
            }
            return data;
        });
        apis.put("client/1/room.listGamePositionApplyQueue", c -> {
            int[] paging = c.paging(10);
            List<JSONObject> list = new ArrayList<>();
            synchronized (S) {
                JSONObject info = roomOf(c);
                for (long uid : queue(info.getLongValue("id"))) {
                    JSONObject item = new JSONObject();
                    item.put("id", list.size() + 1);
                    item.put("roomId", info.getLongValue("id"));
                    item.put("userInfo", user(info, uid));
                    list.add(item);
                }
            }
            return StubState.pageOf(list, paging[0], paging[1]);
        });
        apis.put("client/1/room.rejectGamePositionApply", c -> {
            synchronized (S) {
                JSONObject info = managed(c);
                long target = c.requireLong("targetUserId");
                if (!queue(info.getLongValue("id")).remove(target)) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "not waiting for a seat");
                }
                tell(info, "cmd_custom_cg_refuse_pos", queueCommand(info, target));
            }
            return null;
        });
        // a manager opens (enable 1) or closes seat applications
        apis.put("client/1/room.modifyGamePositionApply", c -> {
            synchronized (S) {
                JSONObject info = managed(c);
                info.put("gamePositionApplyType", c.data.getIntValue("enable") == 1 ? 1 : 2);
                JSONObject room = new JSONObject();
                for (String key : new String[]{"id", "gamePositionApplyType", "onlookNumber"}) {
                    room.put(key, info.get(key));
                }
                JSONObject command = new JSONObject();
                command.put("roomInfo", room);
                tell(info, "cmd_custom_cg_game_pos_config_change", command);
            }
            return null;
        });
        apis.put("client/1/room.setAutoGamePosition", c -> {
            synchronized (S) {
                JSONObject info = managed(c);
                info.put("autoGamePosition", c.data.getIntValue("autoGamePosition") == 1 ? 1 : 0);
                JSONObject command = new JSONObject();
                command.put("roomInfo", strip(new JSONObject(new LinkedHashMap<String, Object>(info))));
                // the room's game, as the app reads a settings change (RoomConfigMsgData)
                JSONObject game = new JSONObject();
                game.put("gameId", info.getLongValue("gameId"));
                command.put("gameInfo", game);
                tell(info, "cmd_custom_cg_room_config_change", command);
            }
            return null;
        });
        apis.put("client/1/room.logoutGamePosition", c -> {
            synchronized (S) {
                unseat(roomOf(c), c.user(), "cmd_custom_cg_user_exit_pos");
            }
            return null;
        });
        apis.put("client/1/room.kickOutGamePosition", c -> {
            synchronized (S) {
                unseat(managed(c), c.requireLong("targetUserId"), "cmd_custom_cg_user_kick_pos");
            }
            return null;
        });
        apis.put("client/1/room.userInfo", c -> {
            synchronized (S) {
                JSONObject info = roomOf(c);
                long target = c.requireLong("targetUserId");
                if (S.user(target) == null) {
                    throw new ApiError(StubServer.CODE_NOT_FOUND, "no such user");
                }
                JSONObject user = user(info, target);
                user.put("follow", S.followStatus(c.user(), target));
                return user;
            }
        });
        // a manager bans (2) or lets (1) a user's mic or text
        apis.put("client/1/room.setMikeStatus", c -> ban(c, MIKE_BANS, "mikeStatus", "cmd_custom_cg_user_mike_change"));
        apis.put("client/1/room.setSpeakStatus", c -> ban(c, SPEAK_BANS, "speakStatus", "cmd_custom_cg_user_ban_change"));
        // the owner makes (operateType 1) or unmakes a user an admin, or hands the room over
        apis.put("client/1/room.setOrCancelAdmin", c -> {
            synchronized (S) {
                JSONObject info = owned(c);
                long target = c.requireLong("targetUserId");
                JSONArray admins = info.getJSONArray("adminList");
                admins.remove(target);
                if (c.data.getIntValue("operateType") == 1) {
                    admins.add(target);
                }
                tell(info, "cmd_custom_cg_user_identify_change", userCommand(info, target));
            }
            return null;
        });
        apis.put("client/1/room.setOwner", c -> {
            synchronized (S) {
                JSONObject info = owned(c);
                long target = c.requireLong("targetUserId");
                if (!S.roomUsers.get(info.getLongValue("id")).contains(target)) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "not in this room");
                }
                long old = info.getLongValue("ownerId");
                info.put("ownerId", target);
                info.getJSONArray("adminList").remove(target);
                tell(info, "cmd_custom_cg_user_identify_change", userCommand(info, target));
                tell(info, "cmd_custom_cg_user_identify_change", userCommand(info, old));
            }
            return null;
        });
        // the settings of the caller's last room, which a new room starts from
        apis.put("client/1/room.getHistory", c -> {
            long me = c.user();
            synchronized (S) {
                if (!HISTORY.containsKey(me)) {
                    throw new ApiError(StubServer.CODE_NOT_FOUND, "no room made yet");
                }
                return HISTORY.get(me);
            }
        });
        // into an open room for the game with a free seat; none: 4003021 (the app then makes one)
        apis.put("client/1/room.quickJoin", c -> {
            long me = c.user();
            long gameId = c.requireLong("gameId");
            Long roomId = null;
            synchronized (S) {
                for (JSONObject info : S.rooms.values()) {
                    if (info.getLongValue("gameId") == gameId && info.getIntValue("isSecret") == 0
                            && info.getJSONObject("seats").size() < info.getIntValue("gamePositionNumber")
                            && !Long.valueOf(info.getLongValue("id")).equals(S.userRoom.get(me))) {
                        roomId = info.getLongValue("id");
                        break;
                    }
                }
            }
            if (roomId == null) {
                throw new ApiError(4003021, "no open room for this game");
            }
            c.data.put("roomId", roomId);
            return apis.get("client/1/room.join").handle(c);
        });
        // a guest in a room logged in: the room now counts the user
        apis.put("client/1/room.guestLogin", c -> {
            long me = c.user();
            synchronized (S) {
                JSONObject info = roomOf(c);
                if (!S.roomUsers.get(info.getLongValue("id")).contains(me)) {
                    S.enterRoom(me, info.getLongValue("id"));
                    S.addMember(info.getLongValue("groupId"), String.valueOf(me), null, 0);
                }
            }
            return null;
        });
        // the official rooms of the room's game to share it into; those shared into a room; a share
        apis.put("client/1/room.showShareRoom", c -> {
            JSONObject data = new JSONObject();
            synchronized (S) {
                data.put("list", rooms(c.requireLong("gameId"), 1));
            }
            return data;
        });
        apis.put("client/1/room.listShareRoom", c -> {
            int[] paging = c.paging(10);
            synchronized (S) {
                List<JSONObject> list = SHARED.get(roomOf(c).getLongValue("id"));
                return StubState.pageOf(list == null ? new ArrayList<JSONObject>() : list, paging[0], paging[1]);
            }
        });
        apis.put("client/1/room.userShareRoom", c -> {
            long me = c.user();
            synchronized (S) {
                JSONObject target = roomOf(c);
                JSONObject shared = S.rooms.get(c.requireLong("shareRoomId"));
                if (shared == null) {
                    throw new ApiError(StubServer.CODE_NOT_FOUND, "no such room");
                }
                SHARED.computeIfAbsent(target.getLongValue("id"), k -> new ArrayList<>()).add(0, GroupApis.sharedRoom(shared, me));
            }
            return null;
        });

        // ---- the room config page's game picker (RoomGameSelectFragment) ----
        apis.put("client/1/game.room.tabList", c -> {
            JSONArray tabs = new JSONArray();
            JSONObject recent = new JSONObject();
            recent.put("name", "最近在玩");
            recent.put("type", 0);
            tabs.add(recent);
            JSONObject all = new JSONObject();
            all.put("name", "全部游戏");
            all.put("type", 1);
            tabs.add(all);
            return StubState.pageOf(tabs, 1, tabs.size());
        });
        apis.put("client/1/game.room.typeList", c -> {
            int[] paging = c.paging(20);
            synchronized (S) {
                return StubState.pageOf(new ArrayList<>(games().values()), paging[0], paging[1]);
            }
        });
        apis.put("client/1/game.user.recentGameList", c -> {
            long me = c.user();
            int[] paging = c.paging(10);
            List<JSONObject> list = new ArrayList<>();
            synchronized (S) {
                Map<Long, JSONObject> games = games();
                for (long gameId : set(RECENT_GAMES, me)) {
                    if (games.containsKey(gameId)) {
                        list.add(0, games.get(gameId));
                    }
                }
            }
            return StubState.pageOf(list, paging[0], paging[1]);
        });
        // a seated user opens (1) or closes (2) the mic; the room's users are told
        apis.put("client/1/room.syncMikeStatus", c -> {
            long me = c.user();
            synchronized (S) {
                JSONObject info = roomOf(c);
                for (Map.Entry<String, Object> seat : info.getJSONObject("seats").entrySet()) {
                    if (((Long) seat.getValue()) == me) {
                        info.getJSONObject("mikes").put(String.valueOf(me), c.data.getIntValue("mikeStatus"));
                        JSONObject command = new JSONObject();
                        command.put("gamePositionInfo", position(info, Integer.parseInt(seat.getKey()), me));
                        for (Long member : S.roomUsers.get(info.getLongValue("id"))) {
                            push(String.valueOf(member), "cmd_custom_cg_user_mike_status_change", command);
                        }
                        return null;
                    }
                }
            }
            throw new ApiError(StubServer.CODE_FORBIDDEN, "not seated");
        });
    }

    private static JSONObject owned(StubServer.Call c) throws ApiError {
        JSONObject info = roomOf(c);
        if (info.getLongValue("ownerId") != c.user()) {
            throw new ApiError(StubServer.CODE_FORBIDDEN, "not the room's owner");
        }
        return info;
    }

    /** A manager's ban (status 2) or its end (1) on a user of the room; the room's users are told. */
    private static Object ban(StubServer.Call c, Map<Long, Set<Long>> bans, String key, String type) throws ApiError {
        synchronized (S) {
            JSONObject info = managed(c);
            long target = c.requireLong("targetUserId");
            if (isManager(info, target) && info.getLongValue("ownerId") != c.user()) {
                throw new ApiError(StubServer.CODE_FORBIDDEN, "cannot ban a manager");
            }
            Set<Long> banned = set(bans, info.getLongValue("id"));
            if (c.data.getIntValue(key) == 2) {
                banned.add(target);
                if (bans == MIKE_BANS) {
                    info.getJSONObject("mikes").put(String.valueOf(target), 2);
                }
            } else {
                banned.remove(target);
            }
            tell(info, type, userCommand(info, target));
        }
        return null;
    }

    /** The room a user plays its game in, as queue.startGame answers it (RoomInfo); null if they are not in it. */
    static JSONObject playRoom(long roomId, long uid) {
        synchronized (S) {
            JSONObject info = S.rooms.get(roomId);
            if (info == null || !S.roomUsers.get(roomId).contains(uid)) {
                return null;
            }
            JSONObject room = new JSONObject();
            room.putAll(info);
            room.put("ownerInfo", S.profile(info.getLongValue("ownerId"), uid));
            room.put("applyQueueSize", queue(roomId).size());
            return strip(room);
        }
    }

    /** The room's info without what only this server keeps (the seats and mics). */
    private static JSONObject strip(JSONObject roomInfo) {
        roomInfo.remove("seats");
        roomInfo.remove("mikes");
        return roomInfo;
    }

    private static JSONObject roomOf(StubServer.Call c) throws ApiError {
        JSONObject info = S.rooms.get(c.requireLong("roomId"));
        if (info == null) {
            throw new ApiError(StubServer.CODE_NOT_FOUND, "no such room");
        }
        return info;
    }

    /** The user takes the first free seat; the room's users are told. */
    private static JSONObject seat(JSONObject info, long uid, int inviteType) throws ApiError {
        long roomId = info.getLongValue("id");
        Set<Long> users = S.roomUsers.get(roomId);
        JSONObject seats = info.getJSONObject("seats");
        if (!users.contains(uid) || seats.containsValue(uid)) {
            throw new ApiError(StubServer.CODE_FORBIDDEN, "not in the room or already seated");
        }
        for (int n = 1; n <= info.getIntValue("gamePositionNumber"); n++) {
            if (!seats.containsKey(String.valueOf(n))) {
                seats.put(String.valueOf(n), uid);
                JSONObject position = position(info, n, uid);
                position.put("inviteType", inviteType);
                // how the seat was taken (PositionExt): 1 invited, 2 free (the room seats automatically)
                JSONObject ext = new JSONObject();
                ext.put("addType", inviteType == 3 ? 1 : inviteType == 0 ? 2 : 0);
                position.put("ext", ext);
                position.put("applyQueueSize", queue(roomId).size());
                JSONObject command = new JSONObject();
                command.put("gamePositionInfo", position);
                command.put("userInfo", user(info, uid));
                tell(info, inviteType == 2 ? "cmd_custom_cg_agree_pos" : inviteType == 3 ? "cmd_custom_cg_user_invite_pos"
                    : "cmd_custom_cg_user_enter_pos", command);
                return position;
            }
        }
        throw new ApiError(StubServer.CODE_FORBIDDEN, "no free seat");
    }

    /** A taken seat; its mic is closed (2) until its user opens it. */
    private static JSONObject position(JSONObject info, int n, long uid) {
        JSONObject position = new JSONObject();
        position.put("roomId", info.getLongValue("id"));
        position.put("gamePosition", n);
        position.put("userId", uid);
        position.put("userInfo", S.profile(uid, 0));
        Integer mike = info.getJSONObject("mikes").getInteger(String.valueOf(uid));
        position.put("mikeStatus", mike == null ? 2 : mike);
        return position;
    }

    /** The room as the viewer sees it: its seats, and the viewer allowed to speak. */
    private static JSONObject withSeats(JSONObject data, JSONObject info, long viewer) {
        JSONObject room = data.getJSONObject("room");
        JSONArray positions = new JSONArray();
        for (Map.Entry<String, Object> seat : info.getJSONObject("seats").entrySet()) {
            positions.add(position(info, Integer.parseInt(seat.getKey()), (Long) seat.getValue()));
        }
        room.put("gamePositionInfo", positions);
        room.getJSONObject("roomInfo").put("groupId", info.getLongValue("groupId"));
        room.getJSONObject("roomInfo").put("gamePositionApplyType", info.getIntValue("gamePositionApplyType"));
        room.getJSONObject("roomInfo").put("applyQueueSize", queue(info.getLongValue("id")).size());
        strip(room.getJSONObject("roomInfo"));
        room.getJSONObject("currentUserInfo").putAll(user(info, viewer));
        JSONObject game = games().get(info.getLongValue("gameId"));
        if (game != null) {
            room.getJSONObject("gameInfo").putAll(game);
        }
        return data;
    }

    /** A command for a user: pushed as "CMD" to a connected client, else kept for listOfflineCmd. */
    static void push(String appUid, String type, JSONObject body) {
        JSONObject content = new JSONObject();
        content.put("dataType", type);
        content.put("data", body.toJSONString());
        JSONObject push = new JSONObject();
        push.put("type", "CMD");
        push.put("content", content.toJSONString());
        // a number: the IM client reads the server's message id ("guid") as one
        push.put("guid", String.valueOf(S.newId()));
        push.put("seqNo", S.newSeq());
        StubState.Pusher pusher = S.pusher;
        if (pusher == null || !pusher.push(appUid, push)) {
            JSONObject command = new JSONObject();
            command.put("msgId", push.getString("guid"));
            command.put("dataType", type);
            command.put("data", content.getString("data"));
            command.put("seqNo", push.getLongValue("seqNo"));
            S.queueOfflineCommand(appUid, command);
        }
    }
}
