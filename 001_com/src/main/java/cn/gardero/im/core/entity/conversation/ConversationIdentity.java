/*
 * Identifies one conversation by its chat type and target id, with an extra business-type value
 * carried alongside. The instances are meant as map or set keys: equals and hashCode look only at
 * chatType and targetId, so two identities that differ only in bizType count as the same
 * conversation. The obtain factories just call the matching constructors, and obtain(identity)
 * copies all three fields into a new object.
 */
package cn.gardero.im.core.entity.conversation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.gardero.im.core.entity.ChatType;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 会话唯一标示
 */

public class ConversationIdentity implements Serializable {

    @JSONField(name = "targetId")
    @NonNull
    public String targetId = "";
    @JSONField(name = "chatType")
    @ChatType
    public int chatType;
    /**
     * 业务標識
     */
    @JSONField(name = "bizType")
    private int bizType;


    public ConversationIdentity() {
    }

    public ConversationIdentity(@ChatType int chatType, @NonNull String targetId) {
        this.chatType = chatType;
        this.targetId = targetId;
    }

    public ConversationIdentity(@ChatType int chatType, @NonNull String targetId, int bizType) {
        this.chatType = chatType;
        this.targetId = targetId;
        this.bizType = bizType;
    }

    /**
     * Builds a new instance from the three fields, so the result can change without touching the
     * argument.
     */
    public static ConversationIdentity obtain(ConversationIdentity identity) {
        return new ConversationIdentity(identity.chatType, identity.targetId, identity.bizType);
    }

    public static ConversationIdentity obtain(@ChatType int chatType, @NonNull String targetId) {
        return new ConversationIdentity(chatType, targetId);
    }

    public static ConversationIdentity obtain(@ChatType int chatType, @NonNull String targetId, int bizType) {
        return new ConversationIdentity(chatType, targetId, bizType);
    }

    /**
     * Adds chatType to the hash of targetId, so targetId "a" (hash 97) with chatType 1 gives 98;
     * bizType is left out to match equals.
     */
    @Override
    public int hashCode() {
        if (targetId != null) {
            return targetId.hashCode() + chatType;
        }
        return chatType;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (!(o instanceof ConversationIdentity)) {
            return false;
        }
        ConversationIdentity conversationIdentity = (ConversationIdentity) o;
        // TextUtils.equals treats two null target ids as equal and one null as unequal, so a null
        // id does not throw here.
        return conversationIdentity.chatType == chatType
                && TextUtils.equals(targetId, conversationIdentity.targetId);
    }
}
