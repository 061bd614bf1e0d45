package com.renlaro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in servers' memory (see {@link StubServer}): users and their tickets and IM tokens,
 * follows, groups and members, messages with their conversations and offline queues. Every method
 * is synchronized, since HTTP threads and the MQTT broker share it.
 */
final class StubState {

    private static final long TOKEN_TTL_MS = 24L * 3600 * 1000;

    private final SecureRandom random = new SecureRandom();
    private long nextId = 100001;
    private long nextSeq = 1;
    volatile int brokerPort;
    /** Delivers a payload to a user's connected IM clients; false when none is connected. */
    volatile Pusher pusher;

    interface Pusher {
        boolean push(String appUid, JSONObject payload);
    }

    final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Long> usersByMobile = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> tickets = new HashMap<>();
    /** Per operator account: its alternate ("smurf") accounts; and the one-time switch tokens. */
    private final Map<Long, Set<Long>> smurfs = new HashMap<>();
    private final Map<String, Long> smurfTokens = new HashMap<>();
    private final Map<String, JSONObject> imTokens = new HashMap<>();
    private final Map<Long, Set<Long>> follows = new HashMap<>();
    final Map<Long, JSONObject> groups = new LinkedHashMap<>();
    final Map<Long, Map<String, JSONObject>> members = new HashMap<>();
    final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, Deque<JSONObject>> offline = new HashMap<>();
    private final Map<String, Deque<JSONObject>> offlineCommands = new HashMap<>();
    private final Map<String, Set<String>> deleted = new HashMap<>();
    private final Map<String, List<Object>> logs = new HashMap<>();
    final Map<Long, Set<Long>> blacklists = new HashMap<>();
    /** Per user: "targetType:targetId" to {targetType, targetId, option: {stick, mute}}. */
    final Map<Long, Map<String, JSONObject>> userConfigs = new HashMap<>();
    /** Voice rooms: roomId to roomInfo, the users in each, and the room each user is in. */
    final Map<Long, JSONObject> rooms = new LinkedHashMap<>();
    final Map<Long, Set<Long>> roomUsers = new HashMap<>();
    final Map<Long, Long> userRoom = new HashMap<>();
    /** Real-name checks by token: {uid, certName, certNo, passed}. */
    final Map<String, JSONObject> certifications = new HashMap<>();
    /** Per group: noticeId to notice. */
    final Map<Long, Map<String, JSONObject>> notices = new HashMap<>();
    /** Per user: the system messages sent to them, newest first, and how many of them are read. */
    final Map<Long, List<JSONObject>> sysMessages = new HashMap<>();
    final Map<Long, Integer> sysMessagesRead = new HashMap<>();
    /** Per user: the newest reply to their posts that their reply list has shown (read up to it). */
    final Map<Long, Long> repliesRead = new HashMap<>();

    synchronized void clear() {
        users.clear();
        usersByMobile.clear();
        smsCodes.clear();
        tickets.clear();
        smurfs.clear();
        smurfTokens.clear();
        imTokens.clear();
        follows.clear();
        groups.clear();
        members.clear();
        messages.clear();
        offline.clear();
        offlineCommands.clear();
        deleted.clear();
        logs.clear();
        blacklists.clear();
        userConfigs.clear();
        notices.clear();
        sysMessages.clear();
        sysMessagesRead.clear();
        repliesRead.clear();
        rooms.clear();
        certifications.clear();
        roomUsers.clear();
        userRoom.clear();
    }

    /** Moves a user into a room, out of the one they were in (a room left empty is closed). */
    synchronized void enterRoom(long uid, long roomId) {
        if (!Long.valueOf(roomId).equals(userRoom.get(uid))) {
            leaveRoom(uid);
        }
        roomUsers.get(roomId).add(uid);
        userRoom.put(uid, roomId);
        rooms.get(roomId).put("onlookNumber", roomUsers.get(roomId).size());
    }

    synchronized void leaveRoom(long uid) {
        Long old = userRoom.remove(uid);
        if (old != null && roomUsers.containsKey(old)) {
            roomUsers.get(old).remove(uid);
            rooms.get(old).put("onlookNumber", roomUsers.get(old).size());
            if (roomUsers.get(old).isEmpty()) {
                rooms.remove(old);
                roomUsers.remove(old);
            }
        }
    }

    synchronized long newId() {
        return nextId++;
    }

    synchronized long newSeq() {
        return nextSeq++;
    }

    // ---- accounts ----

    synchronized String newSmsCode(String mobile) {
        // Four digits: the login page's code boxes (SmsLoginView) take exactly four.
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** The code last sent to a mobile number (what the SMS would have carried). */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Checks and uses up the code; returns the user of that number, created on first login. */
    synchronized JSONObject loginWithSms(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            return null;
        }
        smsCodes.remove(mobile);
        Long uid = usersByMobile.get(mobile);
        boolean created = uid == null;
        if (created) {
            uid = newId();
            JSONObject user = new JSONObject();
            user.put("userId", uid);
            user.put("mobile", mobile);
            users.put(uid, user);
            usersByMobile.put(mobile, uid);
        }
        JSONObject login = new JSONObject();
        login.put("userId", uid);
        login.put("cgTicket", newTicket(uid));
        login.put("isNewAccount", created);
        return login;
    }

    synchronized String newTicket(long uid) {
        String ticket = "st-" + UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, uid);
        return ticket;
    }

    /** Makes a new user an alternate account of the owner (the operators' back office does this). */
    synchronized long newSmurf(long owner, String nickname) {
        long uid = newId();
        JSONObject user = new JSONObject();
        user.put("userId", uid);
        user.put("nickname", nickname);
        users.put(uid, user);
        smurfs.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(uid);
        return uid;
    }

    /** The owner's alternate accounts, each with a fresh one-time switch token. */
    synchronized List<JSONObject> smurfList(long owner) {
        List<JSONObject> list = new ArrayList<>();
        for (long uid : smurfs.getOrDefault(owner, Collections.<Long>emptySet())) {
            JSONObject item = profile(uid, 0);
            String token = "smurf-" + UUID.randomUUID().toString().replace("-", "");
            smurfTokens.put(token, uid);
            item.put("token", token);
            list.add(item);
        }
        return list;
    }

    /** Uses up a switch token; returns its account, or null. */
    synchronized Long useSmurfToken(String token) {
        return token == null ? null : smurfTokens.remove(token);
    }

    synchronized Long userByTicket(String ticket) {
        return ticket == null ? null : tickets.get(ticket);
    }

    /** The first of the given tickets or IM tokens that names a user. */
    synchronized Long userByCredential(String... credentials) {
        for (String c : credentials) {
            if (c == null) {
                continue;
            }
            Long uid = tickets.get(c);
            if (uid == null) {
                uid = imTokenUser(c);
            }
            if (uid != null) {
                return uid;
            }
        }
        return null;
    }

    synchronized JSONObject newImToken(long uid) {
        JSONObject token = new JSONObject();
        token.put("token", "im-" + UUID.randomUUID().toString().replace("-", ""));
        token.put("expireTime", System.currentTimeMillis() + TOKEN_TTL_MS);
        token.put("appUid", String.valueOf(uid));
        imTokens.put(token.getString("token"), token);
        return token;
    }

    /** The user of an IM token that has not expired. */
    synchronized Long imTokenUser(String token) {
        JSONObject t = token == null ? null : imTokens.get(token);
        if (t == null || t.getLongValue("expireTime") < System.currentTimeMillis()) {
            return null;
        }
        return t.getLong("appUid");
    }

    // ---- profiles and follows ----

    synchronized JSONObject user(long uid) {
        return users.get(uid);
    }

    /** 0 none, 1 I follow them, 2 they follow me, 3 both. */
    synchronized int followStatus(long me, long other) {
        return (follows(me).contains(other) ? 1 : 0) | (follows(other).contains(me) ? 2 : 0);
    }

    synchronized Set<Long> follows(long uid) {
        Set<Long> set = follows.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            follows.put(uid, set);
        }
        return set;
    }

    synchronized Set<Long> blacklist(long uid) {
        Set<Long> set = blacklists.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            blacklists.put(uid, set);
        }
        return set;
    }

    synchronized List<Long> fans(long uid) {
        List<Long> list = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> e : follows.entrySet()) {
            if (e.getValue().contains(uid)) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    /** The public profile of a user as the app's User/UserBasicInfo read it, with the follow status. */
    synchronized JSONObject profile(long uid, long viewer) {
        JSONObject user = users.get(uid);
        if (user == null) {
            return null;
        }
        JSONObject p = new JSONObject(new LinkedHashMap<String, Object>(user));
        p.remove("mobile");
        if (viewer > 0 && viewer != uid) {
            int status = followStatus(viewer, uid);
            p.put("follow", status);
            p.put("followStatus", status);
        }
        return p;
    }

    /**
     * The operator's part: a system message from a user of this server (its sender) to a user, with
     * the content the app's SysMessage reads ({type, title, text, image, linkUrl}); returns it.
     */
    synchronized JSONObject addSysMessage(long to, long from, JSONObject content) {
        JSONObject m = new JSONObject();
        m.put("msgId", String.valueOf(newId()));
        m.put("userId", from);
        JSONObject sender = users.get(from);
        if (sender != null) {
            m.put("nickname", sender.getString("nickname"));
            m.put("avatarUrl", sender.getString("avatarUrl"));
        }
        m.put("content", content);
        m.put("sendTime", System.currentTimeMillis());
        List<JSONObject> list = sysMessages.get(to);
        if (list == null) {
            list = new ArrayList<>();
            sysMessages.put(to, list);
        }
        list.add(0, m);
        return m;
    }

    /**
     * The operator's part: a social group for a game (gameInfo), with its main chat channel; returns
     * it ({id, groupId: its IM group, mainChannelId, ...}).
     */
    synchronized JSONObject addSocialGroup(String name, long gameId, String gameName) {
        return GroupApis.addGroup(name, gameId, gameName);
    }

    /** The operator's part: a member's role in the social group of that name (2: admin, 1: member); false if not a member. */
    synchronized boolean setSocialGroupRole(String name, long uid, int role) {
        return GroupApis.setRole(name, uid, role);
    }

    /** The operator's part: a channel of a social group (type 3 holds posts, others chat); returns it. */
    synchronized JSONObject addSocialChannel(long socialGroupId, String name, int type) {
        return GroupApis.addChannel(socialGroupId, name, type);
    }

    // ---- groups ----

    synchronized Map<String, JSONObject> members(long groupId) {
        Map<String, JSONObject> map = members.get(groupId);
        if (map == null) {
            map = new LinkedHashMap<>();
            members.put(groupId, map);
        }
        return map;
    }

    synchronized JSONObject addMember(long groupId, String appUid, String nick, int role) {
        JSONObject m = new JSONObject();
        m.put("id", groupId);
        m.put("appUid", appUid);
        m.put("nick", nick);
        m.put("role", role);
        m.put("createTime", System.currentTimeMillis());
        m.put("modifyTime", System.currentTimeMillis());
        members(groupId).put(appUid, m);
        groups.get(groupId).put("memberCount", members(groupId).size());
        return m;
    }

    // ---- messages ----

    /** Stores a sent message and queues it for each receiver that the broker could not reach. */
    synchronized void addMessage(JSONObject message) {
        messages.add(message);
    }

    synchronized void queueOffline(String appUid, JSONObject message) {
        queue(offline, appUid).add(message);
    }

    synchronized void queueOfflineCommand(String appUid, JSONObject command) {
        queue(offlineCommands, appUid).add(command);
    }

    private static Deque<JSONObject> queue(Map<String, Deque<JSONObject>> queues, String appUid) {
        Deque<JSONObject> queue = queues.get(appUid);
        if (queue == null) {
            queue = new ArrayDeque<>();
            queues.put(appUid, queue);
        }
        return queue;
    }

    /**
     * One page of a user's queued messages (or commands), taken out of the queue; the rest stay for
     * the next call, which the page's nextPage announces.
     */
    synchronized JSONObject takeOffline(String appUid, boolean commands, int max) {
        Deque<JSONObject> queue = queue(commands ? offlineCommands : offline, appUid);
        List<JSONObject> list = new ArrayList<>();
        while (!queue.isEmpty() && list.size() < max) {
            list.add(queue.poll());
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        JSONObject page = page(1, max, list.size() + queue.size());
        page.put("nextPage", queue.isEmpty() ? -1 : 2);
        data.put("page", page);
        return data;
    }

    synchronized void delete(String appUid, List<String> msgIds) {
        Set<String> set = deleted.get(appUid);
        if (set == null) {
            set = new LinkedHashSet<>();
            deleted.put(appUid, set);
        }
        set.addAll(msgIds);
    }

    /** The receivers of a message besides its sender: the peer, or the group's members. */
    synchronized List<String> receivers(JSONObject message) {
        List<String> list = new ArrayList<>();
        if (message.getIntValue("chatType") == 2) {
            list.addAll(members(message.getLongValue("groupId")).keySet());
        } else {
            list.add(message.getString("toAppUid"));
        }
        list.remove(message.getString("appUid"));
        return list;
    }

    /** Messages of one conversation seen from a user, oldest first. */
    synchronized List<JSONObject> conversation(String me, int chatType, String targetId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages) {
            if (m.getIntValue("chatType") != chatType
                || (deleted.containsKey(me) && deleted.get(me).contains(m.getString("msgId")))) {
                continue;
            }
            boolean match = chatType == 2
                ? targetId.equals(m.getString("groupId"))
                : (me.equals(m.getString("appUid")) && targetId.equals(m.getString("toAppUid")))
                    || (targetId.equals(m.getString("appUid")) && me.equals(m.getString("toAppUid")));
            if (match) {
                list.add(m);
            }
        }
        return list;
    }

    synchronized JSONObject message(String msgId) {
        for (JSONObject m : messages) {
            if (msgId.equals(m.getString("msgId"))) {
                return m;
            }
        }
        return null;
    }

    /** Keeps uploaded stat logs by kind; returns how many of that kind are kept. */
    synchronized int addLogs(String kind, List<Object> lines) {
        List<Object> list = logs.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            logs.put(kind, list);
        }
        list.addAll(lines);
        return list.size();
    }

    static JSONObject page(int page, int size, int total) {
        JSONObject p = new JSONObject();
        int totalPage = (total + size - 1) / size;
        p.put("currPage", page);
        p.put("size", size);
        p.put("total", total);
        p.put("totalPage", totalPage);
        p.put("nextPage", page < totalPage ? page + 1 : -1);
        return p;
    }

    /** One page of a list as the app's PageResult reads it: {"list", "page"}. */
    static JSONObject pageOf(List<?> all, int page, int size) {
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            list.add(all.get(i));
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("page", page(page, size, all.size()));
        return data;
    }
}
