/*
 * Converts MessageInfo to and from JSON bytes, using the platform default charset in both
 * directions. The chat type decides which addressing field is read or written: group id for GROUP,
 * otherwise a target uid. A JSONException is logged and rethrown, so callers still see the
 * failure.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通消息数据的序列化
 */
public class ChatMessageMarshaller implements MessageCodec {

    private static final String logTag = "ChatModule#MessageModule#MessageMarshaller";

    @Override
    public MessageInfo decode(byte[] stream) throws Exception {
        String json = null;
        try {
            // Decoded with the default charset, matching the getBytes call in encode.
            json = new String(stream);
            JSONObject jsonObject = new JSONObject(json);
            MessageInfo outMessage = new MessageInfo();

            // chatType and dataType use getInt/getString and throw when missing or of the wrong
            // type; the other keys use opt* and fall back to an empty string or 0. Example:
            // {"chatType":2,"groupId":7,"dataType":"text"} gives group 7, empty data and no trace
            // id.
            int chatType = jsonObject.getInt("chatType");
            outMessage.setAppUid(jsonObject.optString("appUid"));
            if (chatType == ChatType.GROUP) {
                outMessage.setGroupId(jsonObject.optLong("groupId"));
            } else if (chatType == ChatType.SYSTEM) {
                // For SYSTEM the target is set from the sender's appUid, not from toAppUid.
                outMessage.setTargetId(chatType, jsonObject.optString("appUid"));
            } else {
                outMessage.setToAppUid(jsonObject.optString("toAppUid"));
            }

            outMessage.setDataType(jsonObject.getString("dataType"));
            outMessage.setData(jsonObject.optString("data"));
            // Checked with has, so an absent reqId leaves the trace id untouched instead of
            // setting an empty string.
            if (jsonObject.has("reqId")) {
                outMessage.setTraceId(jsonObject.optString("reqId"));
            }
            return outMessage;
        } catch (JSONException e) {
            ImLog.warn(logTag, "Error on parsing JSON: %s", json);
            throw e;
        }
    }

    @Override
    public byte[] encode(MessageInfo message) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject();

            int chatType = message.getChatType();
            jsonObject.put("appUid", message.getAppUid());
            if (chatType == ChatType.GROUP) {
                jsonObject.put("groupId", message.getGroupId());
            } else if (chatType == ChatType.SYSTEM) {
                // SYSTEM and the default branch both write toAppUid; only GROUP writes groupId
                // instead.
                jsonObject.put("toAppUid", message.getToAppUid());
            } else {
                jsonObject.put("toAppUid", message.getToAppUid());
            }
            jsonObject.put("chatType", chatType);
            jsonObject.put("dataType",message.getDataType());
            jsonObject.put("data", message.getData());
            // appId comes from the SDK context and is not read back by decode.
            jsonObject.put("appId", ModuleManager.getSdkContext().getAppKey());
            return jsonObject.toString().getBytes();
        } catch (JSONException e) {
            ImLog.warn("CIMMessageMarshaller", "Error on create JSON: %s", message);
            throw e;
        }
    }
}
