package com.renlaro.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;
import com.renlaro.stubserver.StubServer.ApiError;
import com.renlaro.stubserver.StubServer.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The social groups' API paths for the stand-in server {@link StubServer}: posts of a content
 * channel and their replies (ContentListModel, ContentChannelDetailModel), what a manager does with
 * them (ContentManageModel: chat messages published as posts, posts cloned, moved under another as
 * replies, labels; a post withdrawn, its attitudes) and the member card's ban and kick
 * (SocialUserModerator). Posts and replies are kept, so what is posted is read back.
 */
final class SocialApis {

    private static final StubState S = StubServer.STATE;

    /** channelId -> posts, newest first; contentId -> post; contentId -> replies, oldest first. */
    private static final Map<Long, List<JSONObject>> POSTS = new HashMap<>();
    private static final Map<Long, JSONObject> POST_BY_ID = new HashMap<>();
    private static final Map<Long, List<JSONObject>> REPLIES = new HashMap<>();
    /** "groupId/userId" -> ban end time (ms). */
    private static final Map<String, Long> BANS = new LinkedHashMap<>();
    /** A ban's or kick's time type (TimeSelectDialog: 1 hour, 1 day, 7 days, 30 days, 1 year) in hours. */
    private static final long[] TIME_TYPE_HOURS = {0, 1, 24, 7 * 24, 30 * 24, 365 * 24};
    /** channelId -> the labels its posts may carry {id, name}. */
    private static final Map<Long, List<JSONObject>> LABELS = new HashMap<>();

    private SocialApis() {
    }

    static void clear() {
        synchronized (S) {
            POSTS.clear();
            POST_BY_ID.clear();
            REPLIES.clear();
            BANS.clear();
            LABELS.clear();
        }
    }

    /** How long the user's ban in the group still lasts (ms), 0 when not banned. */
    static long banLeft(long socialGroupId, long uid) {
        Long end = BANS.get(socialGroupId + "/" + uid);
        return end == null ? 0 : Math.max(0, end - System.currentTimeMillis());
    }

    private static JSONObject author(long uid) {
        JSONObject user = new JSONObject();
        user.put("userId", uid);
        JSONObject profile = S.user(uid);
        if (profile != null) {
            user.put("nickname", profile.getString("nickname"));
            user.put("avatarUrl", profile.getString("avatarUrl"));
        }
        return user;
    }

    private static JSONObject post(long contentId) throws ApiError {
        JSONObject post = POST_BY_ID.get(contentId);
        if (post == null) {
            throw new ApiError(StubServer.CODE_NOT_FOUND, "no such content");
        }
        return post;
    }

    private static JSONObject replyPage(StubServer.Call c, long contentId) {
        int[] paging = c.paging(10);
        List<JSONObject> replies = REPLIES.get(contentId);
        JSONObject page = StubState.pageOf(replies == null ? new ArrayList<JSONObject>() : replies, paging[0], paging[1]);
        JSONObject data = new JSONObject();
        data.put("replyList", page.getJSONArray("list"));
        data.put("page", page.getJSONObject("page"));
        return data;
    }

    /** A post of the author's in the channel, newest first; its content is the message the app sent. */
    private static JSONObject addPost(long channelId, JSONObject content, long author) {
        JSONObject post = new JSONObject();
        post.put("contentId", S.newId());
        post.put("channelId", channelId);
        post.put("content", content);
        post.put("userInfo", author(author));
        post.put("sendTime", System.currentTimeMillis());
        // a message the app posts has no time yet: it is stamped when taken, as the IM server does
        if (content.getLongValue("sendTime") == 0) {
            content.put("sendTime", post.get("sendTime"));
        }
        post.put("replyCount", 0);
        post.put("labelIds", new JSONArray());
        POSTS.computeIfAbsent(channelId, k -> new ArrayList<>()).add(0, post);
        POST_BY_ID.put(post.getLong("contentId"), post);
        return post;
    }

    /** A reply of the author's to the post; returns its id. */
    private static long addReply(long contentId, JSONObject message, long author) throws ApiError {
        JSONObject post = post(contentId);
        JSONObject replyContent = new JSONObject();
        replyContent.put("replyId", S.newId());
        replyContent.put("contentId", contentId);
        replyContent.put("data", message);
        replyContent.put("sendTime", System.currentTimeMillis());
        JSONObject reply = new JSONObject();
        reply.put("replyContent", replyContent);
        reply.put("replyerInfo", author(author));
        List<JSONObject> replies = REPLIES.computeIfAbsent(contentId, k -> new ArrayList<>());
        replies.add(reply);
        post.put("replyCount", replies.size());
        return replyContent.getLongValue("replyId");
    }

    /** The chat messages a call names (their ids), as the IM server stored them. */
    private static List<JSONObject> messages(Call c, String key) throws ApiError {
        JSONArray ids = c.data.getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject m = S.message(ids.getString(i));
            if (m == null) {
                throw new ApiError(StubServer.CODE_NOT_FOUND, "no such message: " + ids.getString(i));
            }
            list.add(new JSONObject(new LinkedHashMap<String, Object>(m)));
        }
        if (list.isEmpty()) {
            throw new ApiError(StubServer.CODE_PARAM, "missing parameter: " + key);
        }
        return list;
    }

    /** Puts the chosen labels (selectTagIds) and the new ones (newTags, added to the channel) on a post. */
    private static void label(Call c, JSONObject post) {
        long channelId = post.getLongValue("channelId");
        List<JSONObject> labels = LABELS.computeIfAbsent(channelId, k -> new ArrayList<>());
        JSONArray ids = post.getJSONArray("labelIds");
        JSONArray chosen = c.data.getJSONArray("selectTagIds");
        for (int i = 0; chosen != null && i < chosen.size(); i++) {
            ids.add(chosen.getLong(i));
        }
        JSONArray names = c.data.getJSONArray("newTags");
        for (int i = 0; names != null && i < names.size(); i++) {
            JSONObject label = null;
            for (JSONObject l : labels) {
                if (l.getString("name").equals(names.getString(i))) {
                    label = l;
                }
            }
            if (label == null) {
                label = new JSONObject();
                label.put("id", S.newId());
                label.put("name", names.getString(i));
                labels.add(label);
            }
            ids.add(label.getLongValue("id"));
        }
    }

    /** Where a moved post came from (ContentOriginInfo): the channel, its group and who moved it. */
    private static JSONObject origin(long channelId, long by) {
        JSONObject origin = new JSONObject();
        JSONObject channel = GroupApis.CHANNELS.get(channelId);
        origin.put("originSocialChannelId", channelId);
        if (channel != null) {
            origin.put("originSocialChannelName", channel.getString("name"));
            JSONObject group = GroupApis.GROUPS.get(channel.getLongValue("socialGroupId"));
            origin.put("originSocialGroupId", group.getLongValue("id"));
            origin.put("originSocialGroupName", group.getString("name"));
        }
        JSONObject mover = S.user(by);
        origin.put("transferUserNickname", mover == null ? null : mover.getString("nickname"));
        return origin;
    }

    /**
     * The replies others made to the user's posts, newest first, as the app's ReplyMe reads them:
     * the reply with its replyerInfo and the post as originContent.
     */
    static List<JSONObject> replyList(long uid) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (S) {
            for (Map.Entry<Long, List<JSONObject>> e : REPLIES.entrySet()) {
                JSONObject post = POST_BY_ID.get(e.getKey());
                if (post.getJSONObject("userInfo").getLongValue("userId") != uid) {
                    continue;
                }
                JSONObject origin = new JSONObject();
                for (String key : new String[]{"contentId", "channelId", "sendTime"}) {
                    origin.put(key, post.get(key));
                }
                origin.put("data", post.get("content"));
                for (JSONObject reply : e.getValue()) {
                    if (reply.getJSONObject("replyerInfo").getLongValue("userId") != uid) {
                        JSONObject item = new JSONObject(new HashMap<>(reply));
                        item.put("originContent", origin);
                        list.add(item);
                    }
                }
            }
        }
        list.sort((a, b) -> Long.compare(replyId(b), replyId(a)));
        return list;
    }

    static long replyId(JSONObject replyMe) {
        return replyMe.getJSONObject("replyContent").getLongValue("replyId");
    }

    /** How many of those replies the user's reply list has not shown yet (the message tab's reply count). */
    static int repliesTo(long uid) {
        int count = 0;
        synchronized (S) {
            Long read = S.repliesRead.get(uid);
            for (JSONObject reply : replyList(uid)) {
                if (read == null || replyId(reply) > read) {
                    count++;
                }
            }
        }
        return count;
    }

    static void register(Map<String, Api> apis) {
        // ---- content channel posts ----
        apis.put("client/1/content.add", c -> {
            long uid = c.user();
            long channelId = c.requireLong("channelId");
            JSONObject data = new JSONObject();
            synchronized (S) {
                data.put("contentId", addPost(channelId, JSON.parseObject(c.require("content")), uid)
                    .getLong("contentId"));
            }
            return data;
        });
        apis.put("client/1/content.list", c -> {
            long channelId = c.requireLong("channelId");
            int[] paging = c.paging(10);
            JSONObject data;
            JSONArray labelIds = c.data.getJSONArray("labelIds");
            synchronized (S) {
                List<JSONObject> posts = new ArrayList<>();
                for (JSONObject post : POSTS.getOrDefault(channelId, new ArrayList<JSONObject>())) {
                    // a filter keeps the posts that carry one of its labels
                    if (labelIds == null || labelIds.isEmpty()
                            || !Collections.disjoint(labelIds, post.getJSONArray("labelIds"))) {
                        posts.add(post);
                    }
                }
                data = StubState.pageOf(posts, paging[0], paging[1]);
                JSONObject channel = GroupApis.CHANNELS.get(channelId);
                if (channel == null) {
                    channel = new JSONObject();
                    channel.put("id", channelId);
                    channel.put("type", 2);
                }
                data.put("channelInfo", channel);
                data.put("labels", LABELS.getOrDefault(channelId, new ArrayList<JSONObject>()));
            }
            return data;
        });
        apis.put("client/1/content.reply", c -> {
            long uid = c.user();
            long contentId = c.requireLong("contentId");
            JSONObject data = new JSONObject();
            synchronized (S) {
                data.put("replyId", addReply(contentId, JSON.parseObject(c.require("replyContent")), uid));
            }
            return data;
        });
        apis.put("client/1/content.info", c -> {
            long contentId = c.requireLong("contentId");
            synchronized (S) {
                JSONObject data = replyPage(c, contentId);
                data.put("content", post(contentId));
                return data;
            }
        });
        apis.put("client/1/content.replyList", c -> {
            long contentId = c.requireLong("contentId");
            synchronized (S) {
                post(contentId);
                return replyPage(c, contentId);
            }
        });

        // a channel's chat messages published as posts of the content channel (one each), by their authors
        apis.put("client/1/content.publish", c -> {
            long uid = c.user();
            synchronized (S) {
                long channelId = c.requireLong("socialChannelId");
                for (JSONObject m : messages(c, "messageIds")) {
                    JSONObject post = addPost(channelId, m, m.getLongValue("appUid"));
                    post.put("originInfo", origin(c.data.getLongValue("refChannelId"), uid));
                    label(c, post);
                }
            }
            return null;
        });
        apis.put("client/1/content.clone", c -> {
            long uid = c.user();
            synchronized (S) {
                JSONObject from = post(c.requireLong("contentId"));
                JSONObject post = addPost(c.requireLong("socialChannelId"), from.getJSONObject("content"),
                    from.getJSONObject("userInfo").getLongValue("userId"));
                post.put("originInfo", origin(from.getLongValue("channelId"), uid));
                label(c, post);
            }
            return null;
        });
        apis.put("client/1/content.cloneToReply", c -> {
            c.user();
            synchronized (S) {
                JSONObject from = post(c.requireLong("contentId"));
                addReply(c.requireLong("targetContentId"), from.getJSONObject("content"),
                    from.getJSONObject("userInfo").getLongValue("userId"));
            }
            return null;
        });
        apis.put("client/1/content.transferReply", c -> {
            c.user();
            synchronized (S) {
                long contentId = c.requireLong("contentId");
                post(contentId);
                for (JSONObject m : messages(c, "msgIds")) {
                    addReply(contentId, m, m.getLongValue("appUid"));
                }
            }
            return null;
        });
        apis.put("client/1/content.labelList", c -> {
            JSONObject data = new JSONObject();
            synchronized (S) {
                data.put("labels", LABELS.getOrDefault(c.requireLong("socialChannelId"), new ArrayList<JSONObject>()));
            }
            return data;
        });
        // the author withdraws a post
        apis.put("client/1/content.cancel", c -> {
            long uid = c.user();
            synchronized (S) {
                JSONObject post = post(c.requireLong("contentId"));
                if (post.getJSONObject("userInfo").getLongValue("userId") != uid) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "not the post's author");
                }
                POSTS.get(post.getLongValue("channelId")).remove(post);
                POST_BY_ID.remove(post.getLongValue("contentId"));
                REPLIES.remove(post.getLongValue("contentId"));
            }
            return null;
        });
        // a user's attitude on a post: type 1 adds the caller to it, 2 takes them off (the callers' use)
        apis.put("client/1/content.updateAttribute", c -> {
            String me = String.valueOf(c.user());
            synchronized (S) {
                JSONObject content = post(c.requireLong("contentId")).getJSONObject("content");
                JSONObject data = JSON.parseObject(content.getString("data"));
                JSONArray attributes = data.getJSONArray("attributes");
                if (attributes == null) {
                    attributes = new JSONArray();
                    data.put("attributes", attributes);
                }
                String id = c.require("attributeId");
                JSONObject attribute = null;
                for (int i = 0; i < attributes.size(); i++) {
                    if (id.equals(attributes.getJSONObject(i).getString("attributeId"))) {
                        attribute = attributes.getJSONObject(i);
                    }
                }
                if (attribute == null) {
                    attribute = new JSONObject();
                    attribute.put("attributeId", id);
                    attribute.put("appUids", new JSONArray());
                    attributes.add(attribute);
                }
                JSONArray uids = attribute.getJSONArray("appUids");
                uids.removeIf(u -> me.equals(((JSONObject) u).getString("appUid")));
                if (c.data.getIntValue("type") == 1) {
                    JSONObject uid = new JSONObject();
                    uid.put("appUid", me);
                    uid.put("time", System.currentTimeMillis());
                    uids.add(uid);
                }
                attribute.put("count", uids.size());
                if (uids.isEmpty()) {
                    attributes.remove(attribute);
                }
                content.put("data", data.toJSONString());
            }
            return null;
        });

        // ---- member card: ban for a time (speakStatus 2; 1 lifts it) and kick ----
        apis.put("client/1/socialGroup.setSpeakStatus", c -> {
            long uid = c.user();
            long target = c.requireLong("targetUserId");
            if (uid == target) {
                throw new ApiError(StubServer.CODE_FORBIDDEN, "cannot ban yourself");
            }
            String key = c.requireLong("socialGroupId") + "/" + target;
            long left = 0;
            synchronized (S) {
                if ("2".equals(c.require("speakStatus"))) {
                    String type = c.param("banTimeType");
                    left = type == null ? 10 * 60_000L : TIME_TYPE_HOURS[Integer.parseInt(type)] * 3_600_000L;
                    BANS.put(key, System.currentTimeMillis() + left);
                } else {
                    BANS.remove(key);
                }
            }
            JSONObject data = new JSONObject();
            data.put("banLeftTime", left);
            return data;
        });
        apis.put("client/1/socialGroup.kickOutUser", c -> {
            long uid = c.user();
            long target = c.requireLong("targetUserId");
            if (uid == target) {
                throw new ApiError(StubServer.CODE_FORBIDDEN, "cannot kick yourself");
            }
            String type = c.param("kickOutTimeType");
            JSONObject data = new JSONObject();
            data.put("banLeftTime", type == null ? 0 : TIME_TYPE_HOURS[Integer.parseInt(type)] * 3_600_000L);
            return data;
        });
    }
}
