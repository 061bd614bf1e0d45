/*
 * Turns message payloads into outgoing MessageInfo objects. The payload comes either from a
 * subclass that supplies its own type string and serialized data, or from any MessageData
 * serialized to JSON with a type picked by its class. Every path ends in wrap, which stamps the
 * current account uid as sender along with the type and data. The group builder also sets the
 * group chat type and group id, and the user builder sets the single chat type and recipient uid.
 * The instance methods call getDataType and buildMessageData once each, then hand off to the
 * matching static builder.
 */
package com.renlaro.messageapi.messageinfo;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageData;
import cn.gardero.im.core.entity.message.MessageForwardingData;
import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageTextData;

import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.ServiceLocator;

public abstract class MessageInfoConverter extends MessageData {

    /**
     * Unlike the other builders, sets no chat type, group id or recipient; only sender uid, type
     * and data are filled.
     */
    public final MessageInfo toMessageInfo() {
        MessageInfo messageInfo = new MessageInfo();
        String dataType = getDataType();
        String messageData = buildMessageData();
        wrap(messageInfo, dataType, messageData);
        return messageInfo;
    }

    public final MessageInfo toIMMessageInfo(long targetId, @ChatType int chatType) {
        String dataType = getDataType();
        String messageData = buildMessageData();
        return toIMMessageInfo(targetId, chatType, dataType, messageData);
    }

    public final MessageInfo toIMGroupMessageInfo(long groupId) {
        String dataType = getDataType();
        String messageData = buildMessageData();
        return toIMGroupMessageInfo(groupId, dataType, messageData);
    }

    public final MessageInfo toIMUserMessageInfo(long toAppUid) {
        String dataType = getDataType();
        String messageData = buildMessageData();
        return toIMUserMessageInfo(toAppUid, dataType, messageData);
    }

    /**
     * Tests classes in a fixed order and returns the first match. An object matching none gives
     * null, which is then passed on as the message's data type. Because ContentMessageData is
     * tested last, an object that is also one of the earlier types gets the earlier label.
     */
    public static String getDataType(MessageData messageData) {
        String dataType = null;
        if (messageData instanceof MessageTextData) {
            dataType = "text";
        } else if (messageData instanceof MessageImageData) {
            dataType = "pic";
        } else if (messageData instanceof MessageForwardingData) {
            dataType = "forwarding";
        } else if (messageData instanceof UrlParseResultMessage) {
            dataType = "custom_audit_url_card";
        } else if (messageData instanceof MultiImgTxtMessage) {
            dataType = "custom_audit_multi_image_text";
        } else if (messageData instanceof InviteToRoomMessage) {
            dataType = "custom_game_invite";
        } else if (messageData instanceof ContentMessageData) {
            dataType = "custom_content_card";
        }
        return dataType;
    }

    public static MessageInfo toIMMessageInfo(long targetId, @ChatType int chatType, MessageData messageData) {
        String dataType = getDataType(messageData);
        String dataString = JsonUtils.toJson(messageData);
        return toIMMessageInfo(targetId, chatType, dataType, dataString);
    }

    /**
     * chatType 1 goes to the user builder with targetId as recipient uid, and 2 goes to the group
     * builder with targetId as group id. Any other value returns null without building anything.
     */
    public static MessageInfo toIMMessageInfo(long targetId, @ChatType int chatType, String dataType, String dataString) {
        switch (chatType) {
            case 1:
                return toIMUserMessageInfo(targetId, dataType, dataString);
            case 2:
                return toIMGroupMessageInfo(targetId, dataType, dataString);
        }
        return null;
    }

    public static MessageInfo toIMGroupMessageInfo(long groupId, MessageData messageData) {
        String dataType = getDataType(messageData);
        String dataString = JsonUtils.toJson(messageData);
        return toIMGroupMessageInfo(groupId, dataType, dataString);
    }

    public static MessageInfo toIMUserMessageInfo(long toAppUid, MessageData messageData) {
        String dataType = getDataType(messageData);
        String dataString = JsonUtils.toJson(messageData);
        return toIMUserMessageInfo(toAppUid, dataType, dataString);
    }

    public static MessageInfo toIMGroupMessageInfo(long groupId, String dataType, String messageData) {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setChatType(ChatType.GROUP);
        messageInfo.setGroupId(groupId);
        wrap(messageInfo, dataType, messageData);
        return messageInfo;
    }

    public static MessageInfo toIMUserMessageInfo(long toAppUid, String dataType, String messageData) {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setChatType(ChatType.SINGLE);
        // The recipient uid is stored as its decimal string, e.g. 42 becomes "42".
        messageInfo.setToAppUid(String.valueOf(toAppUid));
        wrap(messageInfo, dataType, messageData);
        return messageInfo;
    }

    /**
     * Reads the account uid on every call, so the sender is whoever is signed in when the message
     * is built, not when the converter was created.
     */
    private static void wrap(MessageInfo messageInfo, String dataType, String messageData) {
        // appUid 在群聊和单聊下都要用
        messageInfo.setAppUid(String.valueOf(ServiceLocator.getAccountService().getUid()));
        messageInfo.setDataType(dataType);
        messageInfo.setData(messageData);
    }

    /**
     * Supplies the type string for the instance builders; called once per build.
     */
    protected abstract String getDataType();

    /**
     * Supplies the serialized payload placed in the message data; called once per build, after
     * getDataType.
     */
    protected abstract String buildMessageData();
}
