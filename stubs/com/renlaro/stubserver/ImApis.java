package com.renlaro.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;
import com.renlaro.stubserver.StubServer.ApiError;
import com.renlaro.stubserver.StubServer.Call;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * More of the IM host's API paths for the stand-in server {@link StubServer} (not the product's
 * server): the server's clock (ServerTimeProvider), @-mentions and replies of stored messages and
 * their attributes (MessageRemoteModel; a change is pushed as "cmd_update_msg"), and the group managers' bans, roles and extensions
 * (GroupManager), kept on the groups and members in {@link StubState}.
 */
final class ImApis {

    private static final StubState S = StubServer.STATE;

    private ImApis() {
    }

    static void register(Map<String, Api> apis) {
        apis.put("cs/app/userConfig.getBizTime", c -> {
            // under the key ServerTimeProvider reads (its TIMESTAMP_KEY)
            JSONObject data = new JSONObject();
            data.put("", String.valueOf(System.currentTimeMillis()));
            return data;
        });
        apis.put("cs/app/imMsg.listAtMsg", c -> {
            String me = String.valueOf(c.user());
            StubApis.memberGroup(c);
            long since = c.data.getLongValue("timestamp");
            List<JSONObject> list = new ArrayList<>();
            synchronized (S) {
                for (JSONObject m : S.conversation(me, 2, c.require("groupId"))) {
                    JSONArray at = data(m).getJSONArray("atUids");
                    if (m.getLongValue("sendTime") > since && at != null && at.contains(me)) {
                        list.add(m);
                    }
                }
            }
            return StubState.pageOf(list, 1, Math.max(1, list.size()));
        });
        apis.put("cs/app/imMsg.listReferMsg", c -> {
            JSONObject root = message(c);
            List<JSONObject> replies = new ArrayList<>();
            synchronized (S) {
                for (JSONObject m : S.messages) {
                    if (root.getString("msgId").equals(data(m).getString("rootMsgId"))) {
                        replies.add(m);
                    }
                }
            }
            int[] paging = c.paging(20);
            JSONObject data = StubState.pageOf(replies, paging[0], paging[1]);
            data.put("rootMessage", root);
            return data;
        });
        apis.put("cs/app/imMsg.updateAttribute", c -> {
            String me = String.valueOf(c.user());
            JSONObject m = message(c);
            JSONObject wanted = c.data.getJSONObject("attribute");
            if (wanted == null || wanted.getString("attributeId") == null) {
                throw new ApiError(StubServer.CODE_PARAM, "missing parameter: attribute");
            }
            synchronized (S) {
                JSONObject data = data(m);
                JSONArray attributes = data.getJSONArray("attributes");
                if (attributes == null) {
                    attributes = new JSONArray();
                    data.put("attributes", attributes);
                }
                JSONObject attribute = null;
                for (int i = 0; i < attributes.size(); i++) {
                    if (wanted.getString("attributeId").equals(attributes.getJSONObject(i).getString("attributeId"))) {
                        attribute = attributes.getJSONObject(i);
                    }
                }
                if (attribute == null) {
                    attribute = new JSONObject();
                    attribute.put("attributeId", wanted.getString("attributeId"));
                    attribute.put("attributeName", wanted.getString("attributeName"));
                    attribute.put("attributeIcon", wanted.getString("attitudeIcon"));
                    attribute.put("appUids", new JSONArray());
                    attributes.add(attribute);
                }
                JSONArray users = attribute.getJSONArray("appUids");
                int mine = -1;
                for (int i = 0; i < users.size(); i++) {
                    if (me.equals(users.getJSONObject(i).getString("appUid"))) {
                        mine = i;
                    }
                }
                if (c.data.getIntValue("type") == 1 && (mine < 0 || c.data.getIntValue("canDuplicate") == 1)) {
                    JSONObject user = new JSONObject();
                    user.put("appUid", me);
                    user.put("time", System.currentTimeMillis());
                    users.add(user);
                } else if (c.data.getIntValue("type") == 0 && mine >= 0) {
                    users.remove(mine);
                }
                attribute.put("count", users.size());
                if (users.isEmpty()) {
                    attributes.remove(attribute);
                }
                m.put("data", data.toJSONString());
            }
            // each member of the chat, the one who reacted too, is told the new content (UpdateCommand)
            JSONObject update = new JSONObject();
            update.put("msgId", m.getString("msgId"));
            update.put("chatType", m.getIntValue("chatType"));
            update.put("data", m.getString("data"));
            update.put("timestamp", System.currentTimeMillis());
            List<String> users = S.receivers(m);
            users.add(m.getString("appUid"));
            for (String user : users) {
                RoomApis.push(user, "cmd_update_msg", update);
            }
            return null;
        });
        apis.put("cs/app/group.banAll", c -> setGroup(c, "banAll", true));
        apis.put("cs/app/group.dropBaningForAll", c -> setGroup(c, "banAll", false));
        apis.put("cs/app/group.setExtensions", c -> {
            JSONObject g = managedGroup(c);
            synchronized (S) {
                JSONObject extensions = extensions(g);
                extensions.putAll(c.data.getJSONObject("extensions"));
                g.put("extensions", extensions.toJSONString());
            }
            return null;
        });
        apis.put("cs/app/group.removeExtensions", c -> {
            JSONObject g = managedGroup(c);
            synchronized (S) {
                JSONObject extensions = extensions(g);
                JSONArray keys = c.data.getJSONArray("extensions");
                for (int i = 0; keys != null && i < keys.size(); i++) {
                    extensions.remove(keys.getString(i));
                }
                g.put("extensions", extensions.toJSONString());
            }
            return null;
        });
        apis.put("cs/app/groupMember.banMembers", c -> {
            long until = System.currentTimeMillis() + c.data.getLongValue("duration") * 3600000L;
            return setMembers(c, managedGroup(c), "freeTime", until);
        });
        apis.put("cs/app/groupMember.dropBanningByMembers", c -> setMembers(c, managedGroup(c), "freeTime", 0L));
        apis.put("cs/app/groupMember.setRole", c -> setMembers(c, StubApis.ownedGroup(c), "role", c.data.getIntValue("role")));
        apis.put("cs/app/groupMember.getBannedMembers", c -> {
            JSONObject g = StubApis.memberGroup(c);
            JSONArray banned = new JSONArray();
            synchronized (S) {
                for (JSONObject m : S.members(g.getLongValue("id")).values()) {
                    if (m.getLongValue("freeTime") > System.currentTimeMillis()) {
                        banned.add(m);
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("members", banned);
            return data;
        });
    }

    private static JSONObject message(Call c) throws ApiError {
        JSONObject m = S.message(c.require("msgId"));
        if (m == null) {
            throw new ApiError(StubServer.CODE_NOT_FOUND, "no such message");
        }
        return m;
    }

    /** A message's content ("data", stored as the sender's JSON text). */
    private static JSONObject data(JSONObject message) {
        try {
            JSONObject data = JSON.parseObject(message.getString("data"));
            return data == null ? new JSONObject() : data;
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }

    private static JSONObject extensions(JSONObject group) {
        JSONObject extensions = JSON.parseObject(group.getString("extensions"));
        return extensions == null ? new JSONObject() : extensions;
    }

    /** The group, when the caller is its owner or a manager (a member with a role). */
    private static JSONObject managedGroup(Call c) throws ApiError {
        JSONObject g = StubApis.memberGroup(c);
        if (S.members(g.getLongValue("id")).get(String.valueOf(c.user())).getIntValue("role") == 0) {
            throw new ApiError(StubServer.CODE_FORBIDDEN, "not a manager");
        }
        return g;
    }

    private static Object setGroup(Call c, String key, Object value) throws ApiError {
        JSONObject g = managedGroup(c);
        g.put(key, value);
        g.put("modifyTime", System.currentTimeMillis());
        return null;
    }

    private static Object setMembers(Call c, JSONObject g, String key, Object value) {
        JSONArray list = c.data.getJSONArray("members");
        synchronized (S) {
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject m = S.members(g.getLongValue("id")).get(list.getString(i));
                if (m != null) {
                    m.put(key, value);
                    m.put("modifyTime", System.currentTimeMillis());
                }
            }
        }
        return null;
    }
}
