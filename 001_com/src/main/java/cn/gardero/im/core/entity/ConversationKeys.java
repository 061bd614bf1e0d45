/*
 * Builds the "chatType|targetId" strings used as conversation, message and draft keys, and parses
 * numeric ids.
 */
package cn.gardero.im.core.entity;

import android.text.TextUtils;

public class ConversationKeys {

    public static String buildKey(@ChatType int chatType, String targetId) {
        // Chat type 0 or an empty target yields an empty string; otherwise, for example, type 2
        // and target "abc" give "2|abc".
        if (chatType == 0 || TextUtils.isEmpty(targetId)) {
            return "";
        }
        return String.format("%s|%s", chatType, targetId);
    }

    /**
     * 生成ConversationInfo 的主键
     */
    public static String conversationKey(ConversationInfo info) {
        if (info == null) {
            return "";
        }
        // No validation here, so for type 1 a null target formats as "1|null".
        return String.format("%s|%s", info.getChatType(), info.getTargetId());
    }

    public static String messageKey(MessageInfo info) {
        if (info == null) {
            return "";
        }
        return String.format("%s|%s", info.getChatType(), info.getTargetId());
    }

    public static String draftKey(DraftInfo info) {
        if (info == null) {
            return "";
        }
        return String.format("%s|%s", info.getChatType(), info.getTargetId());
    }

    public static long parseId(String origin) {
        try {
            // Any failure, such as null, non-digits or a value beyond long range, yields 0; for
            // example, "42" gives 42 and "4x" gives 0.
            return Long.parseLong(origin);
        } catch (Throwable e) {
        }
        return 0;
    }
}
