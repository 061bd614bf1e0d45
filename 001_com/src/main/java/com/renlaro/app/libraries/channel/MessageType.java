/*
 * Defines the string tags that mark the kind of a chat message, covering plain text, media and
 * files, system tips, cards, forwards and several custom kinds. Every constant is a fixed literal,
 * and the class holds no logic.
 */
package com.renlaro.app.libraries.channel;

public class MessageType {

    public final static String TYPE_TEXT="text";
    public final static String TYPE_PIC ="pic";
    public final static String TYPE_VOICE ="voice";
    public final static String TYPE_VIDEO ="video";
    public final static String TYPE_FILE ="file";
    //系统消息的类型通知
    public final static String TYPE_SYSTEM_TIPS = "system_tips";
    public final static String TYPE_CARD = "card";
    public final static String TYPE_FORWARDING = "forwarding";
    public final static String TYPE_CUSTOM_AUDIT_URL_CARD="custom_audit_url_card";
    public final static String TYPE_CUSTOM_AUDIT_MULTI_IMAGE_TEXT="custom_audit_multi_image_text";
    public final static String TYPE_CUSTOM_AUDIT_GAME_HELP="custom_audit_game_help";

    //游戏邀请
    public final static String TYPE_CUSTOM_GAME_INVITE="custom_game_invite";
    //欢迎消息
    public final static String TYPE_CUSTOM_WELCOME="custom_welcome";

    //自定义类型的内容卡片
    public final static String TYPE_CUSTOM_CONTENT_CARD = "custom_content_card";

    //状态提醒通知
    public final static String TYPE_CUSTOM_STATUS_NOTIFICATION = "custom_status_notification";

    //占位消息类，用于全部消息计数
    public final static String TYPE_PLACE_HOLDER_ALL_MSG_COUNT = "place_holder_all_msg_count";


    /**
     * Every TYPE_CUSTOM_ tag above begins with this prefix, and the three audit tags also begin
     * with the longer prefix below.
     */
    private final static String CUSTOM_PREFIX="custom_";
    private final static String CUSTOM_AUDIT_PREFIX="custom_audit_";
}
