/*
 * Converts conversations between three shapes: the remote ConversationDo, the in-app
 * ConversationInfo and the stored ConversationRecord. Remote extension JSON and stored extension
 * JSON both keep business data under businessKey and SDK data under imSdkKey. Stored records keep
 * the last and last-at messages together as one JSON object keyed by the MessageKeys constants.
 * toConversationInfoFromEntity and toConversationEntity move fields through the same record
 * columns in opposite directions, so a change to one needs the matching change in the other.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.MessageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationConverter {

    /**
     * A null or empty input yields a new empty list, never null.
     */
    public static List<ConversationInfo> toConversationInfos(List<ConversationDo> list) {
        List<ConversationInfo> infos = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return infos;
        }
        for (ConversationDo conversationDo : list) {
            infos.add(toConversationInfo(conversationDo));
        }
        return infos;
    }

    /**
     * status is always set to 0 here; the last and at-user messages are copied from the remote
     * result objects.
     */
    public static ConversationInfo toConversationInfo(ConversationDo conversation) {
        ConversationInfo info = new ConversationInfo();
        info.setChatType(conversation.chatType);
        info.setTargetId(conversation.targetId);
        info.setPosition(conversation.position);
        info.setRemindType(conversation.doNotDisturb);
        // parse extension
        if (conversation.extension != null) {
            if (conversation.extension.containsKey(ChatConstants.ExtraKeys.businessKey)) {
                JSONObject jsonObject = conversation.extension.getJSONObject(ChatConstants.ExtraKeys.businessKey);
                if (jsonObject != null) {
                    info.setRemoteData(jsonObject);
                }
            }
            if (conversation.extension.containsKey(ChatConstants.ExtraKeys.imSdkKey)) {
                JSONObject jsonObject = conversation.extension.getJSONObject(ChatConstants.ExtraKeys.imSdkKey);
                if (jsonObject != null) {
                    info.setInternalData(jsonObject);
                }
            }
        }
        info.setCreateTime(conversation.createTime);
        info.setModifyTime(conversation.modifyTime);
        info.setUnreadCount(conversation.unreadCount);
        info.setStatus(0);
        info.setLastMessage(conversation.lastMessage);
        info.setAtUserMessage(conversation.atLastMessage);
        return info;
    }

    /**
     * Fills identity, position, remind type, timestamps and an extension built from remoteData;
     * the other ConversationDo fields keep their defaults.
     */
    public static ConversationDo toConversationDo(ConversationInfo info) {
        ConversationDo conversationDo = new ConversationDo();
        conversationDo.chatType = info.getChatType();
        conversationDo.targetId = info.getTargetId();
        conversationDo.position = info.getPosition();
        conversationDo.doNotDisturb = info.getRemindType();
        conversationDo.extension = new JSONObject(info.getRemoteData());
        conversationDo.createTime = info.getCreateTime();
        conversationDo.modifyTime = info.getModifyTime();
        return conversationDo;
    }

    /**
     * Null or empty input gives an empty list; a null element becomes a null entry because
     * toConversationInfoFromEntity returns null for it.
     */
    public static List<ConversationInfo> toConversationInfosFromEntities(List<ConversationRecord> entities) {
        List<ConversationInfo> infos = new ArrayList<>();
        if (entities == null || entities.isEmpty()) {
            return infos;
        }
        for (ConversationRecord entity : entities) {
            infos.add(toConversationInfoFromEntity(entity));
        }
        return infos;
    }

    public static ConversationInfo toConversationInfoFromEntity(ConversationRecord entity) {
        if (entity == null) {
            return null;
        }

        ConversationInfo info = new ConversationInfo();
        info.setChatType(entity.getChatType());
        info.setTargetId(entity.getTargetId());
        info.setPosition(entity.getPosition());
        // The record's sortWeight, lastReadTime, lastMessageTime and doNotDisturb columns carry
        // remindType, createTime, modifyTime and unreadCount; toConversationEntity writes them
        // back through the same columns.
        info.setRemindType(entity.getSortWeight());
        info.setCreateTime(entity.getLastReadTime());
        info.setModifyTime(entity.getLastMessageTime());
        info.setUnreadCount(entity.getDoNotDisturb());
        info.setStatus(entity.getStatus());

        // The column holds an object such as {"lastMessageJsonStr": {...}, "lastAtMessageJsonStr":
        // {...}}; each entry is read back as a string and parsed again into a MessageInfo, and a
        // missing key leaves that message unset.
        String messageJson = entity.getLastMessageJson();
        if (!TextUtils.isEmpty(messageJson)) {
            JSONObject jsonObject = JSON.parseObject(messageJson);
            if (jsonObject.containsKey(ChatConstants.MessageKeys.lastMessageJsonKey)) {
                info.setLastMessage(JSON.parseObject(jsonObject.getString(ChatConstants.MessageKeys.lastMessageJsonKey), MessageInfo.class));
            }
            if (jsonObject.containsKey(ChatConstants.MessageKeys.lastAtMessageJsonKey)) {
                info.setAtUserMessage(JSON.parseObject(jsonObject.getString(ChatConstants.MessageKeys.lastAtMessageJsonKey), MessageInfo.class));
            }
        }

        String extraJson = entity.getExtraJson();
        if (!TextUtils.isEmpty(extraJson)) {
            // The extra column becomes the local data map; empty or null text leaves it unset.
            info.setLocalData(JSON.parseObject(extraJson, Map.class));
        }

        // Only the businessKey and imSdkKey entries are read back from the extension column, into
        // remote and internal data.
        String extensionJson = entity.getExtensionJson();
        if (!TextUtils.isEmpty(extensionJson)) {
            JSONObject jsonObject = JSON.parseObject(extensionJson);
            if (jsonObject.containsKey(ChatConstants.ExtraKeys.businessKey)) {
                info.setRemoteData(jsonObject.getObject(ChatConstants.ExtraKeys.businessKey, Map.class));
            }
            if (jsonObject.containsKey(ChatConstants.ExtraKeys.imSdkKey)) {
                info.setInternalData(jsonObject.getObject(ChatConstants.ExtraKeys.imSdkKey, Map.class));
            }
        }

        return info;
    }

    /**
     * accountId is stored as each record's appUid; null or empty input gives an empty list.
     */
    public static List<ConversationRecord> toConversationEntities(String accountId, List<ConversationInfo> conversations) {
        List<ConversationRecord> entities = new ArrayList<>();
        if (conversations == null || conversations.isEmpty()) {
            return entities;
        }
        for (ConversationInfo conversation : conversations) {
            entities.add(toConversationEntity(accountId, conversation));
        }
        return entities;
    }

    public static ConversationRecord toConversationEntity(String appUid, ConversationInfo conversationInfo) {
        ConversationRecord conversation = new ConversationRecord();
        conversation.setAppUid(appUid);
        conversation.setChatType(conversationInfo.getChatType());
        conversation.setTargetId(conversationInfo.getTargetId());
        conversation.setPosition(conversationInfo.getPosition());
        // Mirror of toConversationInfoFromEntity's column mapping, so a record written here reads
        // back into the same ConversationInfo fields.
        conversation.setSortWeight(conversationInfo.getRemindType());
        conversation.setLastReadTime(conversationInfo.getCreateTime());
        conversation.setLastMessageTime(conversationInfo.getModifyTime());
        conversation.setDoNotDisturb(conversationInfo.getUnreadCount());
        conversation.setStatus(conversationInfo.getStatus());

        conversation.setExtraJson(JSON.toJSONString(conversationInfo.getLocalData()));

        // Only non-null messages are put in the map, so with neither message present the column is
        // written as "{}".
        Map<String, MessageInfo> map = new HashMap<>();
        MessageInfo lastMessage = conversationInfo.getLastMessage();
        if (lastMessage != null) {
            map.put(ChatConstants.MessageKeys.lastMessageJsonKey, lastMessage);
        }
        MessageInfo atUserMessage = conversationInfo.getAtUserMessage();
        if (atUserMessage != null) {
            map.put(ChatConstants.MessageKeys.lastAtMessageJsonKey, atUserMessage);
        }
        conversation.setLastMessageJson(JSON.toJSONString(map));

        // Built by ConversationJsonUtils from the whole info; toConversationInfoFromEntity reads
        // back only its businessKey and imSdkKey entries.
        conversation.setExtensionJson(ConversationJsonUtils.toJson(conversationInfo));

        return conversation;
    }


}
