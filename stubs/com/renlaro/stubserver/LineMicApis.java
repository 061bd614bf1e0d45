package com.renlaro.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.stubserver.StubServer.Api;
import com.renlaro.stubserver.StubServer.ApiError;
import com.renlaro.stubserver.StubServer.Call;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The line-mic (voice call between two users, LineMeStateMachine) API paths for the stand-in
 * server {@link StubServer} (not the product's server): an invite (help.inviteLineMic) gets a voice
 * channel and rings the invitee ("cmd_custom_invite_line_mic"), whose answer (help.confirmLineMic)
 * reaches the inviter ("cmd_custom_invite_confirm"); each side gets its channel token; the inviter's
 * cancel (help.cancelInvite) or either side's close (help.closeLineMic) ends it for the other side
 * ("cmd_custom_cancel_invite"). The commands go over the IM link as the room's do. Registered after
 * {@link CloudGameApis}, whose help-play invites share help.cancelInvite and help.getChatToken.
 */
final class LineMicApis {

    private static final StubState S = StubServer.STATE;

    /** inviteToken -> call {userId: inviter, inviteUserId, channelName, status: ringing, chatting, ended}. */
    private static final Map<String, JSONObject> CALLS = new HashMap<>();

    private LineMicApis() {
    }

    static void clear() {
        synchronized (S) {
            CALLS.clear();
        }
    }

    /** The call the caller is on (as either side) and not ended. */
    private static JSONObject call(Call c, long uid) throws ApiError {
        JSONObject call = CALLS.get(c.require("inviteToken"));
        if (call == null || "ended".equals(call.getString("status"))
                || (call.getLongValue("userId") != uid && call.getLongValue("inviteUserId") != uid)) {
            throw new ApiError(StubServer.CODE_NOT_FOUND, "no such line-mic call");
        }
        return call;
    }

    private static boolean busy(long uid) {
        for (JSONObject call : CALLS.values()) {
            if (!"ended".equals(call.getString("status"))
                    && (call.getLongValue("userId") == uid || call.getLongValue("inviteUserId") == uid)) {
                return true;
            }
        }
        return false;
    }

    /** A voice channel token for the user in the call's channel. */
    static String chatToken(JSONObject call, long uid) {
        return "rtc-" + Integer.toHexString((uid + "/" + call.getString("channelName")).hashCode());
    }

    private static long other(JSONObject call, long uid) {
        return call.getLongValue("userId") == uid ? call.getLongValue("inviteUserId") : call.getLongValue("userId");
    }

    /** Ends the call and tells the other side. */
    private static Object end(Call c, long uid, boolean inviterOnly) throws ApiError {
        synchronized (S) {
            JSONObject call = call(c, uid);
            if (inviterOnly && call.getLongValue("userId") != uid) {
                throw new ApiError(StubServer.CODE_FORBIDDEN, "not the inviter");
            }
            call.put("status", "ended");
            JSONObject command = new JSONObject();
            command.put("inviteToken", c.require("inviteToken"));
            RoomApis.push(String.valueOf(other(call, uid)), "cmd_custom_cancel_invite", command);
        }
        return null;
    }

    static void register(Map<String, Api> apis) {
        apis.put("client/1/help.inviteLineMic", c -> {
            long me = c.user();
            long peer = c.requireLong("inviteUserId");
            JSONObject data = new JSONObject();
            synchronized (S) {
                if (peer == me || S.user(peer) == null) {
                    throw new ApiError(StubServer.CODE_PARAM, "bad invitee");
                }
                if (busy(peer)) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "对方正在与他人连麦中");
                }
                String token = "line-" + UUID.randomUUID().toString().replace("-", "");
                JSONObject call = new JSONObject();
                call.put("userId", me);
                call.put("inviteUserId", peer);
                call.put("channelName", "lineme-" + S.newId());
                call.put("status", "ringing");
                CALLS.put(token, call);
                JSONObject ring = new JSONObject();
                JSONObject caller = S.profile(me, 0);
                ring.put("userId", me);
                ring.put("nickname", caller.getString("nickname"));
                ring.put("avatarUrl", caller.getString("avatarUrl"));
                ring.put("channelName", call.getString("channelName"));
                ring.put("inviteToken", token);
                RoomApis.push(String.valueOf(peer), "cmd_custom_invite_line_mic", ring);
                data.put("channelName", call.getString("channelName"));
                data.put("chatToken", chatToken(call, me));
                data.put("inviteToken", token);
            }
            return data;
        });
        // the caller's token for the call's voice channel (a help-play invite's too: it has its own channel)
        apis.put("client/1/help.getChatToken", c -> {
            long me = c.user();
            JSONObject data = new JSONObject();
            JSONObject invite;
            synchronized (CloudGameApis.class) {
                invite = CloudGameApis.INVITES.get(c.require("inviteToken"));
            }
            synchronized (S) {
                JSONObject call = invite != null && (invite.getLongValue("userId") == me || invite.getLongValue("inviteUserId") == me)
                    ? invite : call(c, me);
                data.put("channelName", call.getString("channelName"));
                data.put("chatToken", chatToken(call, me));
            }
            return data;
        });
        // the invitee's answer (agree 1, else errorCode says why not), told to the inviter
        apis.put("client/1/help.confirmLineMic", c -> {
            long me = c.user();
            synchronized (S) {
                JSONObject call = call(c, me);
                if (call.getLongValue("inviteUserId") != me || !"ringing".equals(call.getString("status"))) {
                    throw new ApiError(StubServer.CODE_FORBIDDEN, "not ringing for you");
                }
                boolean agree = c.data.getIntValue("agree") == 1;
                call.put("status", agree ? "chatting" : "ended");
                JSONObject confirm = new JSONObject();
                confirm.put("userId", me);
                confirm.put("agree", agree);
                confirm.put("errorCode", c.data.getIntValue("errorCode"));
                confirm.put("inviteToken", c.require("inviteToken"));
                RoomApis.push(String.valueOf(call.getLongValue("userId")), "cmd_custom_invite_confirm", confirm);
            }
            return null;
        });
        // the same path withdraws a help-play invite (CloudGameApis) or a line-mic call still ringing
        Api cancelHelpPlay = apis.get("client/1/help.cancelInvite");
        apis.put("client/1/help.cancelInvite", c -> {
            boolean lineMic;
            synchronized (S) {
                lineMic = CALLS.containsKey(c.require("inviteToken"));
            }
            return lineMic ? end(c, c.user(), true) : cancelHelpPlay.handle(c);
        });
        apis.put("client/1/help.closeLineMic", c -> end(c, c.user(), false));
    }
}
