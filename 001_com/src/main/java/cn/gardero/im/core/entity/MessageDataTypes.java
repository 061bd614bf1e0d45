/*
 * Maps message type names to the data class that models each type. All nine built-in names are
 * registered in a static block when the class loads. register adds or replaces a mapping at
 * runtime, and findType resolves a name back to its class.
 */
package cn.gardero.im.core.entity;

import cn.gardero.im.core.entity.message.MessageCardData;
import cn.gardero.im.core.entity.message.MessageEmoticonData;
import cn.gardero.im.core.entity.message.MessageFileData;
import cn.gardero.im.core.entity.message.MessageForwardingData;
import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageSystemTipsData;
import cn.gardero.im.core.entity.message.MessageTextData;
import cn.gardero.im.core.entity.message.MessageVideoData;
import cn.gardero.im.core.entity.message.MessageVoiceData;

import java.util.HashMap;
import java.util.Map;

public final class MessageDataTypes {
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_PIC = "pic";
    public static final String TYPE_VOICE = "voice";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_SYSTEM_TIPS = "system_tips";
    public static final String TYPE_CARD = "card";
    public static final String TYPE_EMOTICON = "emoticon";
    public static final String TYPE_FORWARDING = "forwarding";

    /**
     * A plain HashMap keyed by type name, holding one class per name.
     */
    private static final Map<String, Class<?>> TYPES = new HashMap<>();

    static {
        TYPES.put(TYPE_TEXT, MessageTextData.class);
        TYPES.put(TYPE_PIC, MessageImageData.class);
        TYPES.put(TYPE_VIDEO, MessageVideoData.class);
        TYPES.put(TYPE_VOICE, MessageVoiceData.class);
        TYPES.put(TYPE_FILE, MessageFileData.class);
        TYPES.put(TYPE_SYSTEM_TIPS, MessageSystemTipsData.class);
        TYPES.put(TYPE_CARD, MessageCardData.class);
        TYPES.put(TYPE_EMOTICON, MessageEmoticonData.class);
        TYPES.put(TYPE_FORWARDING, MessageForwardingData.class);
    }

    public static void register(String typeName, Class<?> clazz) {
        // Registering a name that already exists replaces its class, so a built-in mapping can be
        // overridden.
        TYPES.put(typeName, clazz);
    }

    public static Class<?> findType(String type) {
        // Returns null for any name that was never registered.
        return TYPES.get(type);
    }
}
