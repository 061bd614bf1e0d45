package com.renlaro.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;
import com.renlaro.stubserver.StubServer.ApiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The social groups' API paths for the stand-in server {@link StubServer}: posts of a content
 * channel and their replies (ContentListModel, ContentChannelDetailModel) and the member card's
 * ban and kick (SocialUserModerator). Posts and replies are kept, so what is posted is read back.
 */
final class SocialApis {

    private static final StubState S = StubServer.STATE;

    /** channelId -> posts, newest first; contentId -> post; contentId -> replies, oldest first. */
    private static final Map<Long, List<JSONObject>> POSTS = new HashMap<>();
    private static final Map<Long, JSONObject> POST_BY_ID = new HashMap<>();
    private static final Map<Long, List<JSONObject>> REPLIES = new HashMap<>();
    /** "groupId/userId" -> ban end time (ms). */
    private static final Map<String, Long> BANS = new LinkedHashMap<>();

    private SocialApis() {
    }

    static void clear() {
        synchronized (S) {
            POSTS.clear();
            POST_BY_ID.clear();
            REPLIES.clear();
            BANS.clear();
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
            JSONObject post = new JSONObject();
            synchronized (S) {
                post.put("contentId", S.newId());
                post.put("channelId", channelId);
                post.put("content", JSON.parseObject(c.require("content")));
                post.put("userInfo", author(uid));
                post.put("sendTime", System.currentTimeMillis());
                post.put("replyCount", 0);
                List<JSONObject> posts = POSTS.get(channelId);
                if (posts == null) {
                    posts = new ArrayList<>();
                    POSTS.put(channelId, posts);
                }
                posts.add(0, post);
                POST_BY_ID.put(post.getLong("contentId"), post);
            }
            JSONObject data = new JSONObject();
            data.put("contentId", post.getLong("contentId"));
            return data;
        });
        apis.put("client/1/content.list", c -> {
            long channelId = c.requireLong("channelId");
            int[] paging = c.paging(10);
            JSONObject data;
            synchronized (S) {
                List<JSONObject> posts = POSTS.get(channelId);
                data = StubState.pageOf(posts == null ? new ArrayList<JSONObject>() : posts, paging[0], paging[1]);
            }
            JSONObject channel = new JSONObject();
            channel.put("id", channelId);
            channel.put("type", 2);
            data.put("channelInfo", channel);
            data.put("labels", new JSONArray());
            return data;
        });
        apis.put("client/1/content.reply", c -> {
            long uid = c.user();
            long contentId = c.requireLong("contentId");
            JSONObject reply = new JSONObject();
            synchronized (S) {
                JSONObject post = post(contentId);
                JSONObject replyContent = new JSONObject();
                replyContent.put("replyId", S.newId());
                replyContent.put("contentId", contentId);
                replyContent.put("data", JSON.parseObject(c.require("replyContent")));
                replyContent.put("sendTime", System.currentTimeMillis());
                reply.put("replyContent", replyContent);
                reply.put("replyerInfo", author(uid));
                List<JSONObject> replies = REPLIES.get(contentId);
                if (replies == null) {
                    replies = new ArrayList<>();
                    REPLIES.put(contentId, replies);
                }
                replies.add(reply);
                post.put("replyCount", replies.size());
            }
            JSONObject data = new JSONObject();
            data.put("replyId", reply.getJSONObject("replyContent").getLong("replyId"));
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
                    String minutes = c.param("banTimeType");
                    left = (minutes == null ? 10 : Long.parseLong(minutes)) * 60_000L;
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
            data.put("banLeftTime", (type == null ? 0 : Long.parseLong(type)) * 60_000L);
            return data;
        });
    }
}
