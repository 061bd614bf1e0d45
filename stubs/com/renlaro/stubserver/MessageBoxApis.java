package com.renlaro.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The message box's API paths for the stand-in server {@link StubServer} (not the product's
 * server): the system messages a user holds in {@link StubState} (put there by
 * StubState.addSysMessage, the operator's part), listed by SysMessageListLoader (a listing reads
 * them all), summed up for the message tab by SysMessageSummaryLoader and cleared by
 * SysSettingsFragment; and the replies by others to the user's posts (SocialApis.replyList), listed
 * by ReplyMePageLoader, which reads them for the message tab's reply count.
 */
final class MessageBoxApis {

    private static final StubState S = StubServer.STATE;

    private MessageBoxApis() {
    }

    static void register(Map<String, Api> apis) {
        apis.put("client/1/message.box.getSysUnReadInfo", c -> {
            long uid = c.user();
            JSONObject data = new JSONObject();
            synchronized (S) {
                List<JSONObject> list = sysMessages(uid);
                Integer read = S.sysMessagesRead.get(uid);
                data.put("unReadCount", list.size() - (read == null ? 0 : read));
                if (!list.isEmpty()) {
                    JSONObject newest = list.get(0);
                    JSONObject last = new JSONObject();
                    for (String key : new String[]{"msgId", "userId", "avatarUrl", "nickname", "sendTime"}) {
                        last.put(key, newest.get(key));
                    }
                    last.put("previewMsg", preview(newest.getJSONObject("content")));
                    data.put("lastMsg", last);
                }
            }
            JSONObject replyMsg = new JSONObject();
            replyMsg.put("unReadReplyCount", SocialApis.repliesTo(uid));
            data.put("replyMsg", replyMsg);
            return data;
        });
        apis.put("client/1/message.box.listSysMessage", c -> {
            long uid = c.user();
            int[] paging = c.paging(10);
            synchronized (S) {
                List<JSONObject> list = sysMessages(uid);
                S.sysMessagesRead.put(uid, list.size());
                return StubState.pageOf(list, paging[0], paging[1]);
            }
        });
        apis.put("client/1/content.replyListToMe", c -> {
            long uid = c.user();
            int[] paging = c.paging(10);
            synchronized (S) {
                List<JSONObject> list = SocialApis.replyList(uid);
                if (!list.isEmpty()) {
                    S.repliesRead.put(uid, SocialApis.replyId(list.get(0)));
                }
                return StubState.pageOf(list, paging[0], paging[1]);
            }
        });
        apis.put("client/1/message.box.clearSysMsg", c -> {
            long uid = c.user();
            synchronized (S) {
                S.sysMessages.remove(uid);
                S.sysMessagesRead.remove(uid);
            }
            return null;
        });
    }

    private static List<JSONObject> sysMessages(long uid) {
        List<JSONObject> list = S.sysMessages.get(uid);
        return list == null ? new ArrayList<JSONObject>() : list;
    }

    /** The preview the app's SysMessage.toMsgString gives: text, else title, else the image's mark. */
    private static String preview(JSONObject content) {
        if (content == null) {
            return null;
        }
        for (String key : new String[]{"text", "title"}) {
            String value = content.getString(key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        String image = content.getString("image");
        return image == null || image.isEmpty() ? null : "[图片]";
    }
}
