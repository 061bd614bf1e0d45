package com.renlaro.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;
import com.renlaro.stubserver.StubServer.ApiError;
import com.renlaro.stubserver.StubServer.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The API paths the app calls, for the stand-in server {@link StubServer}: account and SMS login,
 * profiles, follows, IM groups and members, IM token, config and message history, and the home
 * page. Each reply is computed from the request and {@link StubState}.
 */
final class StubApis {

    private static final StubState S = StubServer.STATE;

    private StubApis() {
    }

    static void register(Map<String, Api> apis) {
        // ---- account (AccountApi, reached from the account SDK through BusinessProxyAdapter) ----
        apis.put("client/1/account.sendSmsCode", c -> {
            String mobile = c.require("loginName");
            System.out.println("[stub-server] sms code for " + mobile + ": " + S.newSmsCode(mobile));
            JSONObject data = new JSONObject();
            data.put("loginName", mobile);
            return data;
        });
        apis.put("client/1/account.loginWithSmsCode", c -> {
            JSONObject login = S.loginWithSms(c.require("loginName"), c.param("smsCode"));
            if (login == null) {
                throw new ApiError(StubServer.CODE_FORBIDDEN, "wrong sms code");
            }
            return login;
        });
        apis.put("client/1/account.loginWithTicket", c -> {
            String ticket = c.require("serviceTicket");
            Long uid = S.userByTicket(ticket);
            if (uid == null) {
                throw new ApiError(StubServer.CODE_NO_LOGIN, "ticket expired");
            }
            JSONObject data = new JSONObject();
            data.put("userId", uid);
            data.put("cgTicket", ticket);
            data.put("serviceTicket", ticket);
            return data;
        });

        apis.put("client/1/account.querySmurfList", c -> {
            JSONObject data = new JSONObject();
            data.put("list", S.smurfList(c.user()));
            return data;
        });
        apis.put("client/1/account.loginWithSmurfToken", c -> {
            c.user();
            Long uid = S.useSmurfToken(c.require("token"));
            if (uid == null) {
                throw new ApiError(StubServer.CODE_FORBIDDEN, "bad smurf token");
            }
            JSONObject data = new JSONObject();
            data.put("userId", uid);
            data.put("cgTicket", S.newTicket(uid));
            return data;
        });

        // ---- profile (UserApi, InitUserInfoApi, UserGroupCacheManager) ----
        apis.put("client/1/user.getBasicInfoByTicket", c -> {
            long uid = c.user();
            JSONObject profile = S.profile(uid, uid);
            if (profile.getString("nickname") == null) {
                // 2000005: signed in but the profile is not filled in yet (AccountApi marks isNewUser)
                throw new ApiError(2000005, "user info not initialized", profile);
            }
            return profile;
        });
        apis.put("client/1/user.initUserInfo", c -> updateProfile(c, "nickname", "avatarUrl", "genderId", "brithdayTime",
                "nicknameEn", "cityId", "provinceId"));
        apis.put("client/1/user.updateNickname", c -> updateProfile(c, "nickname"));
        apis.put("client/1/user.updateNicknameEn", c -> updateProfile(c, "nicknameEn"));
        apis.put("client/1/user.updateSummary", c -> updateProfile(c, "summary"));
        apis.put("client/1/user.setGender", c -> updateProfile(c, "genderId"));
        apis.put("client/1/user.updateBrithday", c -> updateProfile(c, "brithdayTime"));
        apis.put("client/1/user.updateAvatar", c -> updateProfile(c, "avatarUrl"));
        apis.put("client/1/user.updateUsualLocation", c -> updateProfile(c, "cityId", "provinceId"));
        apis.put("client/1/user.queryBasicInfoByUserIds", c -> {
            long viewer = viewer(c);
            JSONArray list = new JSONArray();
            for (String id : c.require("userIds").split(",")) {
                JSONObject p = id.trim().matches("\\d+") ? S.profile(Long.parseLong(id.trim()), viewer) : null;
                if (p != null) {
                    list.add(p);
                }
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return data;
        });

        // ---- real-name check (RealNameAuthService): the face check's verdict comes from the outside
        // verification service, which has only a stand-in here, so no check is ever marked passed ----
        apis.put("client/1/user.getRealPersonVerifyToken", c -> {
            long me = c.user();
            String certNo = c.require("certNo");
            if (!certNo.matches("\\d{17}[\\dXx]")) {
                throw new ApiError(StubServer.CODE_PARAM, "bad certNo");
            }
            JSONObject check = new JSONObject();
            check.put("uid", me);
            check.put("certName", c.require("certName"));
            check.put("certNo", certNo);
            check.put("passed", false);
            String token = "cert-" + java.util.UUID.randomUUID().toString().replace("-", "");
            synchronized (S) {
                S.certifications.put(token, check);
            }
            JSONObject data = new JSONObject();
            data.put("token", token);
            return data;
        });
        apis.put("client/1/user.getRealPersonResultByToken", c -> {
            long me = c.user();
            JSONObject check;
            synchronized (S) {
                check = S.certifications.get(c.require("token"));
            }
            if (check == null || check.getLongValue("uid") != me) {
                throw new ApiError(StubServer.CODE_NOT_FOUND, "no such check");
            }
            if (!check.getBooleanValue("passed")) {
                throw new ApiError(StubServer.CODE_FORBIDDEN, "face check not passed");
            }
            return masked(check);
        });
        apis.put("client/1/user.getRealNameInfo", c -> {
            long me = c.user();
            synchronized (S) {
                for (JSONObject check : S.certifications.values()) {
                    if (check.getLongValue("uid") == me && check.getBooleanValue("passed")) {
                        JSONObject data = masked(check);
                        data.put("isRealperson", true);
                        return data;
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("isRealperson", false);
            return data;
        });

        // ---- follows (FollowHelper, RoomFollowBtn, UserFollowPager, FriendListPager, ConversationMessageManager) ----
        apis.put("client/1/relation.follow.add", c -> follow(c, true));
        apis.put("client/1/relation.follow.cancel", c -> follow(c, false));
        apis.put("client/1/relation.follow.followStatus", c -> {
            JSONObject data = new JSONObject();
            data.put("followStatus", S.followStatus(c.user(), c.requireLong("targetUserId")));
            return data;
        });
        apis.put("client/1/relation.follow.followUserIdList", c -> {
            JSONObject data = new JSONObject();
            data.put("list", new ArrayList<>(S.follows(c.user())));
            return data;
        });
        apis.put("client/1/relation.follow.followList", c -> userPage(c, new ArrayList<>(S.follows(owner(c)))));
        apis.put("client/1/relation.follow.fansList", c -> userPage(c, S.fans(owner(c))));
        apis.put("client/1/relation.follow.friendList", c -> {
            long me = c.user();
            List<Long> friends = new ArrayList<>();
            for (long id : S.follows(me)) {
                if (S.followStatus(me, id) == 3) {
                    friends.add(id);
                }
            }
            return userPage(c, friends);
        });

        // ---- blacklist (BlacklistNetwork) ----
        apis.put("client/1/relation.sumbitBlacklist", c -> block(c, true));
        apis.put("client/1/relation.cancelBlacklist", c -> block(c, false));
        apis.put("client/1/relation.queryBlacklist", c -> userPage(c, new ArrayList<>(S.blacklist(c.user()))));
        apis.put("client/1/relation.inBlacklist", c -> blackStatus(S.blacklist(c.requireLong("targetUserId")).contains(c.user())));
        apis.put("client/1/relation.blacklistByMe", c -> blackStatus(S.blacklist(c.user()).contains(c.requireLong("blackUserId"))));

        // ---- voice rooms (RoomManager, RoomConfigFragment, RoomListDataSource, AllMemberDialog) ----
        apis.put("client/1/room.create", c -> {
            long me = c.user();
            long roomId = S.newId();
            JSONObject info = new JSONObject();
            info.put("id", roomId);
            info.put("ownerId", me);
            info.put("type", c.data.getIntValue("type"));
            info.put("gameId", c.data.getLongValue("gameId"));
            setRoomFields(info, c);
            synchronized (S) {
                S.rooms.put(roomId, info);
                S.roomUsers.put(roomId, new java.util.LinkedHashSet<Long>());
                S.enterRoom(me, roomId);
                return roomDetail(roomId, me);
            }
        });
        apis.put("client/1/room.join", c -> {
            long me = c.user();
            synchronized (S) {
                if (c.data.getIntValue("resume") == 1) {
                    // resume: the room the caller is still in
                    Long current = S.userRoom.get(me);
                    if (current == null) {
                        throw new ApiError(StubServer.CODE_NOT_FOUND, "not in a room");
                    }
                    return roomDetail(current, me);
                }
                long roomId = c.requireLong("roomId");
                JSONObject info = S.rooms.get(roomId);
                if (info == null) {
                    throw new ApiError(StubServer.CODE_NOT_FOUND, "no such room");
                }
                String password = info.getString("password");
                if (password != null && !password.isEmpty() && !password.equals(c.param("password"))
                    && !S.roomUsers.get(roomId).contains(me)) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "wrong room password");
                }
                S.enterRoom(me, roomId);
                return roomDetail(roomId, me);
            }
        });
        apis.put("client/1/room.userLogout", c -> {
            long me = c.user();
            synchronized (S) {
                Long current = S.userRoom.get(me);
                if (current == null || current != c.requireLong("roomId")) {
                    throw new ApiError(StubServer.CODE_NOT_FOUND, "not in this room");
                }
                S.leaveRoom(me);
            }
            return null;
        });
        apis.put("client/1/room.modify", c -> {
            long me = c.user();
            synchronized (S) {
                JSONObject info = S.rooms.get(c.requireLong("roomId"));
                if (info == null || info.getLongValue("ownerId") != me) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "not the room's owner");
                }
                setRoomFields(info, c);
                return roomDetail(info.getLongValue("id"), me);
            }
        });
        apis.put("client/1/room.listUser", c -> {
            List<Long> users;
            synchronized (S) {
                Set<Long> set = S.roomUsers.get(c.requireLong("roomId"));
                if (set == null) {
                    throw new ApiError(StubServer.CODE_NOT_FOUND, "no such room");
                }
                users = new ArrayList<>(set);
            }
            return userPage(c, users);
        });
        apis.put("client/1/room.listOpenRoom", c -> {
            List<JSONObject> open = new ArrayList<>();
            synchronized (S) {
                for (JSONObject info : S.rooms.values()) {
                    String password = info.getString("password");
                    if (password == null || password.isEmpty()) {
                        JSONObject item = new JSONObject();
                        item.putAll(info);
                        item.remove("password");
                        JSONObject owner = S.profile(info.getLongValue("ownerId"), 0);
                        item.put("nickname", owner == null ? null : owner.getString("nickname"));
                        item.put("avatarUrl", owner == null ? null : owner.getString("avatarUrl"));
                        open.add(item);
                    }
                }
            }
            int[] paging = c.paging(20);
            return StubState.pageOf(open, paging[0], paging[1]);
        });

        // ---- voice chat token (VoiceChatAdapter): bound to the caller and the channel ----
        apis.put("client/1/chat.getAgoraToken", c -> {
            long me = c.user();
            String channel = c.require("channelName");
            JSONObject data = new JSONObject();
            data.put("token", "rtc-" + Integer.toHexString((me + "/" + channel + "/" + c.param("roleType")).hashCode())
                + "-" + Long.toHexString(S.newSeq()));
            data.put("channelName", channel);
            data.put("uid", me);
            return data;
        });

        // ---- IM business host: token, config, groups (GroupManager), messages (MessageRemoteModel) ----
        apis.put("cs/app/token.create", c -> S.newImToken(c.user()));
        apis.put("cs/app/config.list", c -> {
            JSONObject host = new JSONObject();
            JSONArray servers = new JSONArray();
            if (S.brokerPort > 0) {
                servers.add("tcp://127.0.0.1:" + S.brokerPort);
            }
            host.put("imServerList", servers);
            JSONObject data = new JSONObject();
            data.put("host", host.toJSONString());
            return data;
        });
        apis.put("cs/app/group.create", c -> {
            long me = c.user();
            long groupId = S.newId();
            JSONObject group = new JSONObject();
            group.put("id", groupId);
            group.put("title", c.require("title"));
            group.put("icon", c.param("icon"));
            group.put("type", c.data.getIntValue("type"));
            group.put("owner", String.valueOf(me));
            group.put("status", 1);
            group.put("banAll", false);
            group.put("modifyTime", System.currentTimeMillis());
            synchronized (S) {
                S.groups.put(groupId, group);
                S.addMember(groupId, String.valueOf(me), null, 1);
                JSONArray invited = c.data.getJSONArray("members");
                for (int i = 0; invited != null && i < invited.size(); i++) {
                    JSONObject m = invited.getJSONObject(i);
                    if (!S.members(groupId).containsKey(m.getString("appUid"))) {
                        S.addMember(groupId, m.getString("appUid"), m.getString("nick"), m.getIntValue("role"));
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("groupId", groupId);
            return data;
        });
        apis.put("cs/app/group.get", c -> {
            JSONObject data = new JSONObject();
            data.put("group", group(c));
            return data;
        });
        apis.put("cs/app/group.getUserGroupList", c -> {
            String me = String.valueOf(c.user());
            JSONArray groups = new JSONArray();
            synchronized (S) {
                for (JSONObject g : S.groups.values()) {
                    if (S.members(g.getLongValue("id")).containsKey(me)) {
                        groups.add(g);
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("groups", groups);
            return data;
        });
        apis.put("cs/app/group.search", c -> {
            String keyword = c.require("keyword");
            JSONArray groups = new JSONArray();
            synchronized (S) {
                for (JSONObject g : S.groups.values()) {
                    if (String.valueOf(g.getString("title")).contains(keyword) || keyword.equals(g.getString("id"))) {
                        groups.add(g);
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("groups", groups);
            return data;
        });
        apis.put("cs/app/userConfig.stick", c -> userConfig(c, "stick", true));
        apis.put("cs/app/userConfig.unstick", c -> userConfig(c, "stick", false));
        apis.put("cs/app/userConfig.mute", c -> userConfig(c, "mute", true));
        apis.put("cs/app/userConfig.unmute", c -> userConfig(c, "mute", false));
        apis.put("cs/app/userConfig.list", c -> {
            long me = c.user();
            JSONObject data = new JSONObject();
            synchronized (S) {
                Map<String, JSONObject> mine = S.userConfigs.get(me);
                data.put("configs", mine == null ? new ArrayList<>() : new ArrayList<>(mine.values()));
            }
            return data;
        });
        apis.put("cs/app/groupNotice.create", c -> {
            JSONObject g = memberGroup(c);
            JSONObject notice = new JSONObject();
            notice.put("noticeId", String.valueOf(S.newId()));
            notice.put("groupId", g.getLongValue("id"));
            notice.put("creator", String.valueOf(c.user()));
            notice.put("content", c.require("content"));
            notice.put("ext", c.param("ext"));
            notice.put("stick", 0);
            notice.put("status", "1");
            notice.put("modifyTime", System.currentTimeMillis());
            synchronized (S) {
                notices(g).put(notice.getString("noticeId"), notice);
            }
            JSONObject data = new JSONObject();
            data.put("noticeId", notice.getString("noticeId"));
            return data;
        });
        apis.put("cs/app/groupNotice.getGroupNoticeList", c -> {
            JSONObject g = memberGroup(c);
            JSONObject data = new JSONObject();
            synchronized (S) {
                data.put("notices", new ArrayList<>(notices(g).values()));
            }
            return data;
        });
        apis.put("cs/app/groupNotice.update", c -> {
            JSONObject n = notice(c);
            n.put("content", c.require("content"));
            n.put("ext", c.param("ext"));
            n.put("modifyTime", System.currentTimeMillis());
            return null;
        });
        apis.put("cs/app/groupNotice.stick", c -> {
            notice(c).put("stick", 1);
            return null;
        });
        apis.put("cs/app/groupNotice.unstick", c -> {
            notice(c).put("stick", 0);
            return null;
        });
        apis.put("cs/app/groupNotice.remove", c -> {
            JSONObject n = notice(c);
            synchronized (S) {
                S.notices.get(n.getLongValue("groupId")).remove(n.getString("noticeId"));
            }
            return null;
        });
        apis.put("cs/app/group.setTitle", c -> setGroupField(c, "title"));
        apis.put("cs/app/group.setIcon", c -> setGroupField(c, "icon"));
        apis.put("cs/app/group.dismiss", c -> {
            JSONObject g = ownedGroup(c);
            synchronized (S) {
                S.groups.remove(g.getLong("id"));
                S.members.remove(g.getLong("id"));
            }
            return null;
        });
        apis.put("cs/app/groupMember.getMembers", c -> {
            JSONObject g = group(c);
            JSONObject data = new JSONObject();
            synchronized (S) {
                data.put("members", new ArrayList<>(S.members(g.getLongValue("id")).values()));
            }
            return data;
        });
        apis.put("cs/app/groupMember.getMember", c -> {
            JSONObject g = group(c);
            JSONObject m = S.members(g.getLongValue("id")).get(c.require("appUid"));
            if (m == null) {
                throw new ApiError(StubServer.CODE_NOT_FOUND, "not a member");
            }
            JSONObject data = new JSONObject();
            data.put("member", m);
            return data;
        });
        apis.put("cs/app/groupMember.addMembers", c -> {
            JSONObject g = memberGroup(c);
            JSONArray list = c.data.getJSONArray("members");
            synchronized (S) {
                for (int i = 0; list != null && i < list.size(); i++) {
                    Object o = list.get(i);
                    String uid = o instanceof JSONObject ? ((JSONObject) o).getString("appUid") : String.valueOf(o);
                    if (!S.members(g.getLongValue("id")).containsKey(uid)) {
                        S.addMember(g.getLongValue("id"), uid, null, 0);
                    }
                }
            }
            return null;
        });
        apis.put("cs/app/groupMember.removeMembers", c -> {
            JSONObject g = ownedGroup(c);
            JSONArray list = c.data.getJSONArray("members");
            synchronized (S) {
                for (int i = 0; list != null && i < list.size(); i++) {
                    Object o = list.get(i);
                    S.members(g.getLongValue("id")).remove(o instanceof JSONObject ? ((JSONObject) o).getString("appUid") : String.valueOf(o));
                }
                g.put("memberCount", S.members(g.getLongValue("id")).size());
            }
            return null;
        });
        apis.put("cs/app/groupMember.join", c -> {
            JSONObject g = group(c);
            String me = String.valueOf(c.user());
            synchronized (S) {
                if (!S.members(g.getLongValue("id")).containsKey(me)) {
                    S.addMember(g.getLongValue("id"), me, null, 0);
                }
            }
            return null;
        });
        apis.put("cs/app/groupMember.quit", c -> {
            JSONObject g = memberGroup(c);
            synchronized (S) {
                S.members(g.getLongValue("id")).remove(String.valueOf(c.user()));
                g.put("memberCount", S.members(g.getLongValue("id")).size());
            }
            return null;
        });
        apis.put("cs/app/groupMember.setNick", c -> {
            JSONObject g = memberGroup(c);
            S.members(g.getLongValue("id")).get(String.valueOf(c.user())).put("nick", c.param("nick"));
            return null;
        });
        apis.put("cs/app/imMsg.listHistory", StubApis::history);
        apis.put("cs/app/imMsg.listMsgByAnchor", StubApis::history);
        apis.put("cs/app/imMsg.listOfflineMsg", c -> S.takeOffline(String.valueOf(c.user()), false, 50));
        apis.put("cs/app/imMsg.listOfflineCmd", c -> S.takeOffline(String.valueOf(c.user()), true, 50));
        apis.put("cs/app/imMsg.cancelMsg", c -> {
            JSONArray ids = c.data.getJSONArray("msgIds");
            if (ids == null || ids.isEmpty()) {
                throw new ApiError(StubServer.CODE_PARAM, "missing parameter: msgIds");
            }
            List<JSONObject> mine = new ArrayList<>();
            for (String id : ids.toJavaList(String.class)) {
                JSONObject m = S.message(id);
                if (m == null || !String.valueOf(c.user()).equals(m.getString("appUid"))) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "not your message");
                }
                mine.add(m);
            }
            JSONArray recalled = new JSONArray();
            for (JSONObject m : mine) {
                m.put("cancel", 1);
                recalled.add(recallToReceivers(m));
            }
            JSONObject data = new JSONObject();
            data.put("list", recalled);
            return data;
        });
        apis.put("cs/app/imMsg.getMsgCount", c -> {
            String me = String.valueOf(c.user());
            List<JSONObject> all = S.conversation(me, c.data.getIntValue("chatType"), c.require("targetId"));
            String last = c.param("lastReadMsgId");
            long count = all.size();
            for (int i = 0; last != null && i < all.size(); i++) {
                if (last.equals(all.get(i).getString("msgId"))) {
                    count = all.size() - 1 - i;
                }
            }
            JSONObject data = new JSONObject();
            data.put("count", count);
            return data;
        });
        apis.put("cs/app/conversation.deleteMsg", c -> {
            JSONArray list = c.data.getJSONArray("list");
            if (list == null || list.isEmpty()) {
                throw new ApiError(StubServer.CODE_PARAM, "missing parameter: list");
            }
            S.delete(String.valueOf(c.user()), list.toJavaList(String.class));
            return null;
        });

        // ---- stat logs (BizLogReporter, NetTechStatManager): kept in memory, counted back ----
        for (String host : new String[]{"client/1/log.", "cs/app/log."}) {
            for (String kind : new String[]{"addRealTimeLog", "addOffTimeLog", "addTechRealTimeLog", "addTechOffTimeLog"}) {
                apis.put(host + kind, c -> {
                    JSONArray logs = c.data.getJSONArray("logs");
                    if (logs == null) {
                        throw new ApiError(StubServer.CODE_PARAM, "missing parameter: logs");
                    }
                    JSONObject data = new JSONObject();
                    data.put("count", S.addLogs(kind, logs));
                    System.out.println("[stub-server] usage logs " + host + kind + ": " + logs.size() + " events, " + data.get("count") + " kept");
                    return data;
                });
            }
        }

        // ---- home page (HomeDataLoader) ----
        apis.put("client/2/main.queryMainPage", c -> {
            List<String> cards = new ArrayList<>();
            synchronized (S) {
                for (JSONObject g : GroupApis.GROUPS.values()) {
                    JSONObject card = new JSONObject();
                    card.put("contentType", 4);
                    card.put("groupId", g.getLongValue("id"));
                    card.put("socialId", g.getLongValue("id"));
                    card.put("socialName", g.getString("name"));
                    card.put("gameId", g.getLongValue("gameId"));
                    card.put("gameName", g.getString("gameName"));
                    cards.add(card.toJSONString());
                }
            }
            Collections.reverse(cards);
            int page = c.data.getIntValue("page") < 1 ? 1 : c.data.getIntValue("page");
            int size = c.data.getIntValue("size") < 1 ? 10 : c.data.getIntValue("size");
            JSONObject data = StubState.pageOf(cards, page, size);
            data.put("contentList", data.remove("list"));
            data.put("area", c.data.getIntValue("area"));
            return data;
        });
    }

    private static Object updateProfile(Call c, String... keys) throws ApiError {
        long uid = c.user();
        synchronized (S) {
            JSONObject user = S.user(uid);
            boolean any = false;
            for (String key : keys) {
                Object v = c.data.get(key);
                if (v != null) {
                    user.put(key, v);
                    any = true;
                }
            }
            if (!any) {
                throw new ApiError(StubServer.CODE_PARAM, "missing parameter: " + keys[0]);
            }
            return S.profile(uid, uid);
        }
    }

    private static Object follow(Call c, boolean add) throws ApiError {
        long me = c.user();
        long target = c.requireLong("targetUserId");
        if (target == me || S.user(target) == null) {
            throw new ApiError(StubServer.CODE_PARAM, "bad target user");
        }
        synchronized (S) {
            Set<Long> set = S.follows(me);
            if (add) {
                set.add(target);
            } else {
                set.remove(target);
            }
        }
        JSONObject data = new JSONObject();
        data.put("followStatus", S.followStatus(me, target));
        if (add) {
            // the followed user is told of the new fan (NoticeBadgeCounter counts these)
            JSONObject notice = new JSONObject();
            notice.put("userId", me);
            notice.put("targetUserId", target);
            RoomApis.push(String.valueOf(target), "cmd_custom_cg_follow_add", notice);
        }
        return data;
    }

    /**
     * A recalled message becomes a "cmd_back_msg" command for each receiver: pushed as "CMD" to a
     * connected client, else kept for cs/app/imMsg.listOfflineCmd; the command is returned.
     */
    private static JSONObject recallToReceivers(JSONObject m) {
        JSONObject recall = new JSONObject();
        recall.put("msgId", m.getString("msgId"));
        recall.put("chatType", m.getIntValue("chatType"));
        recall.put("recallType", 1);
        for (String receiver : S.receivers(m)) {
            JSONObject content = new JSONObject();
            content.put("dataType", "cmd_back_msg");
            content.put("data", recall.toJSONString());
            JSONObject push = new JSONObject();
            push.put("type", "CMD");
            push.put("content", content.toJSONString());
            push.put("guid", m.getString("msgId"));
            push.put("seqNo", S.newSeq());
            StubState.Pusher pusher = S.pusher;
            if (pusher == null || !pusher.push(receiver, push)) {
                JSONObject command = new JSONObject();
                command.put("appUid", m.getString("appUid"));
                command.put("msgId", m.getString("msgId"));
                command.put("groupId", m.getLongValue("groupId"));
                command.put("dataType", "cmd_back_msg");
                command.put("data", recall.toJSONString());
                command.put("seqNo", push.getLongValue("seqNo"));
                S.queueOfflineCommand(receiver, command);
            }
        }
        return recall;
    }

    private static JSONObject masked(JSONObject check) {
        String name = check.getString("certName");
        String no = check.getString("certNo");
        JSONObject data = new JSONObject();
        data.put("maskCertName", "*" + name.substring(Math.min(1, name.length())));
        data.put("maskCertNo", no.substring(0, 1) + "****************" + no.substring(no.length() - 1));
        return data;
    }

    private static void setRoomFields(JSONObject info, Call c) {
        for (String key : new String[]{"name", "welcomeMessage", "password"}) {
            if (c.data.containsKey(key)) {
                info.put(key, c.data.getString(key));
            }
        }
        for (String key : new String[]{"gamePositionNumber", "liveType", "autoGamePosition"}) {
            if (c.data.containsKey(key)) {
                info.put(key, c.data.getIntValue(key));
            }
        }
        String password = info.getString("password");
        info.put("isSecret", password != null && !password.isEmpty() ? 1 : 0);
    }

    /** A room as RoomDetail reads it, seen by one of its users. */
    private static JSONObject roomDetail(long roomId, long viewer) {
        JSONObject info = S.rooms.get(roomId);
        JSONObject roomInfo = new JSONObject();
        roomInfo.putAll(info);
        roomInfo.put("ownerInfo", S.profile(info.getLongValue("ownerId"), viewer));
        JSONObject game = new JSONObject();
        game.put("gameId", info.getLongValue("gameId"));
        JSONObject detail = new JSONObject();
        detail.put("currentUserInfo", S.profile(viewer, viewer));
        detail.put("roomInfo", roomInfo);
        detail.put("gameInfo", game);
        detail.put("gamePositionInfo", new JSONArray());
        JSONObject data = new JSONObject();
        data.put("room", detail);
        return data;
    }

    private static Object block(Call c, boolean add) throws ApiError {
        long me = c.user();
        long target = c.requireLong("blackUserId");
        synchronized (S) {
            if (add) {
                S.blacklist(me).add(target);
            } else {
                S.blacklist(me).remove(target);
            }
        }
        return blackStatus(add);
    }

    private static Object blackStatus(boolean in) {
        JSONObject data = new JSONObject();
        data.put("status", in ? 1 : 0);
        return data;
    }

    private static Object userConfig(Call c, String option, boolean on) throws ApiError {
        long me = c.user();
        String targetId = c.require("targetId");
        int targetType = c.data.getIntValue("targetType");
        synchronized (S) {
            Map<String, JSONObject> mine = S.userConfigs.get(me);
            if (mine == null) {
                mine = new java.util.LinkedHashMap<>();
                S.userConfigs.put(me, mine);
            }
            JSONObject config = mine.get(targetType + ":" + targetId);
            if (config == null) {
                config = new JSONObject();
                config.put("targetType", targetType);
                config.put("targetId", targetId);
                JSONObject options = new JSONObject();
                options.put("stick", false);
                options.put("mute", false);
                config.put("option", options);
                mine.put(targetType + ":" + targetId, config);
            }
            config.getJSONObject("option").put(option, on);
            return config;
        }
    }

    private static Map<String, JSONObject> notices(JSONObject group) {
        Map<String, JSONObject> map = S.notices.get(group.getLong("id"));
        if (map == null) {
            map = new java.util.LinkedHashMap<>();
            S.notices.put(group.getLong("id"), map);
        }
        return map;
    }

    /** A notice of a group the caller is in. */
    private static JSONObject notice(Call c) throws ApiError {
        JSONObject g = memberGroup(c);
        synchronized (S) {
            JSONObject n = notices(g).get(c.require("noticeId"));
            if (n == null) {
                throw new ApiError(StubServer.CODE_NOT_FOUND, "no such notice");
            }
            return n;
        }
    }

    /** The caller if signed in, else 0 (profiles then carry no follow status). */
    private static long viewer(Call c) {
        try {
            return c.user();
        } catch (ApiError e) {
            return 0;
        }
    }

    /** Whose list: "userId"/"targetUserId" when given, else the caller. */
    private static long owner(Call c) throws ApiError {
        String id = c.param("targetUserId") != null ? c.param("targetUserId") : c.param("userId");
        return id != null && id.matches("\\d+") ? Long.parseLong(id) : c.user();
    }

    private static Object userPage(Call c, List<Long> ids) {
        long viewer = viewer(c);
        List<JSONObject> users = new ArrayList<>();
        for (long id : ids) {
            JSONObject p = S.profile(id, viewer);
            if (p != null) {
                users.add(p);
            }
        }
        int[] paging = c.paging(20);
        return StubState.pageOf(users, paging[0], paging[1]);
    }

    private static JSONObject group(Call c) throws ApiError {
        JSONObject g = S.groups.get(c.requireLong("groupId"));
        if (g == null) {
            throw new ApiError(StubServer.CODE_NOT_FOUND, "no such group");
        }
        return g;
    }

    static JSONObject memberGroup(Call c) throws ApiError {
        JSONObject g = group(c);
        if (!S.members(g.getLongValue("id")).containsKey(String.valueOf(c.user()))) {
            throw new ApiError(StubServer.CODE_FORBIDDEN, "not a member");
        }
        return g;
    }

    static JSONObject ownedGroup(Call c) throws ApiError {
        JSONObject g = group(c);
        if (!String.valueOf(c.user()).equals(g.getString("owner"))) {
            throw new ApiError(StubServer.CODE_FORBIDDEN, "not the owner");
        }
        return g;
    }

    private static Object setGroupField(Call c, String key) throws ApiError {
        JSONObject g = memberGroup(c);
        g.put(key, c.require(key));
        g.put("modifyTime", System.currentTimeMillis());
        return null;
    }

    /**
     * One page of a conversation, newest last: rollType 1 reads older than lastReadMsgId, any
     * other value newer; without an anchor the newest page.
     */
    private static Object history(Call c) throws ApiError {
        String me = String.valueOf(c.user());
        int chatType = c.data.getIntValue("chatType");
        String target = c.require("targetId");
        if (chatType == 2 && !S.members(Long.parseLong(target)).containsKey(me)) {
            throw new ApiError(StubServer.CODE_FORBIDDEN, "not a member");
        }
        List<JSONObject> all = S.conversation(me, chatType, target);
        int size = c.data.getIntValue("pageSize") < 1 ? 20 : c.data.getIntValue("pageSize");
        String anchor = c.param("lastReadMsgId");
        int at = -1;
        for (int i = 0; anchor != null && i < all.size(); i++) {
            if (anchor.equals(all.get(i).getString("msgId"))) {
                at = i;
            }
        }
        int from;
        int to;
        if (at < 0) {
            to = all.size();
            from = Math.max(0, to - size);
        } else if (c.data.getIntValue("rollType") == 1) {
            to = at;
            from = Math.max(0, to - size);
        } else {
            from = at + 1;
            to = Math.min(all.size(), from + size);
        }
        JSONObject data = new JSONObject();
        data.put("list", JSON.toJSON(all.subList(from, to)));
        JSONObject page = StubState.page(1, size, to - from);
        page.put("nextPage", from > 0 ? 2 : -1);
        data.put("page", page);
        return data;
    }
}
