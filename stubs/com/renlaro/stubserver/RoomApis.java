package com.renlaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;
import com.renlaro.stubserver.StubServer.ApiError;

import java.util.Map;
import java.util.Set;

/**
 * The voice rooms' seats and text chat for the stand-in server {@link StubServer} (not the
 * product's server): a room gets an IM group on creation, whose members are the room's users
 * (RoomManager and GroupChatManager chat in it), and the seats a user takes (PositionManager's
 * room.addGamePosition and room.applyGamePosition) are kept in the room and announced to the room's
 * users as the "cmd_custom_cg_user_enter_pos" command, as is a seated user's mic state
 * (room.syncMikeStatus, "cmd_custom_cg_user_mike_status_change"). Registered after {@link StubApis}, whose
 * room.create/join/userLogout it extends.
 */
final class RoomApis {

    private static final StubState S = StubServer.STATE;

    private RoomApis() {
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
                return withSeats(data, info, me);
            }
        });
        Api join = apis.get("client/1/room.join");
        apis.put("client/1/room.join", c -> {
            JSONObject data = (JSONObject) join.handle(c);
            long me = c.user();
            synchronized (S) {
                JSONObject info = S.rooms.get(data.getJSONObject("room").getJSONObject("roomInfo").getLongValue("id"));
                long groupId = info.getLongValue("groupId");
                if (!S.members(groupId).containsKey(String.valueOf(me))) {
                    S.addMember(groupId, String.valueOf(me), null, 0);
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
                }
            }
            return null;
        });
        // a manager seats a user (inviteType 1: the manager takes a seat)
        apis.put("client/1/room.addGamePosition", c -> {
            long me = c.user();
            synchronized (S) {
                JSONObject info = roomOf(c);
                if (info.getLongValue("ownerId") != me) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "not the room's manager");
                }
                JSONObject data = new JSONObject();
                data.put("gamePosition", seat(info, c.requireLong("targetUserId"), c.data.getIntValue("inviteType")));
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
                if (info.getIntValue("autoGamePosition") == 1) {
                    seat(info, me, 0);
                    data.put("addGamePosition", 1);
                } else {
                    data.put("addGamePosition", 0);
                    data.put("queueTime", 60_000L);
                    data.put("expireTime", System.currentTimeMillis() + 60_000L);
                }
            }
            data.put("currentTime", System.currentTimeMillis());
            return data;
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
                JSONObject command = new JSONObject();
                command.put("gamePositionInfo", position);
                command.put("userInfo", position.getJSONObject("userInfo"));
                for (Long member : users) {
                    push(String.valueOf(member), "cmd_custom_cg_user_enter_pos", command);
                }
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
        room.getJSONObject("roomInfo").remove("seats");
        room.getJSONObject("roomInfo").remove("mikes");
        room.getJSONObject("currentUserInfo").put("mikeStatus", 1);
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
