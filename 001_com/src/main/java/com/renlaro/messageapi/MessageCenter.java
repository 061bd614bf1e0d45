/*
 * Static entry point of the message module. init registers the app's custom message data classes,
 * creates the single MessageApiImpl and routes push messages into it, and getInstance returns null
 * until init has run. Static helpers turn a MessageInfo into summary text for lists, a typed
 * preview for replies, or an @-me check.
 */
package com.renlaro.messageapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.gardero.im.core.entity.MessageDataTypes;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageTextData;
import cn.gardero.im.core.entity.message.MessageVideoData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.agoo.AgooMessageListener;
import com.renlaro.app.agoo.impl.SystemMessageObserver;
import com.renlaro.app.agoo.model.AgooMessage;
import com.renlaro.app.libraries.channel.CommandMessage;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.model.message.SysMessage;
import com.renlaro.messageapi.messageinfo.BaseCustomMessage;
import com.renlaro.messageapi.messageinfo.ContentMessageData;
import com.renlaro.messageapi.messageinfo.GameHelpMessage;
import com.renlaro.messageapi.messageinfo.InviteToRoomMessage;
import com.renlaro.messageapi.messageinfo.MessageMentionData;
import com.renlaro.messageapi.messageinfo.MultiImgTxtMessage;
import com.renlaro.messageapi.messageinfo.StatusNotificationMessage;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;
import com.renlaro.messageapi.messageinfo.WelcomeMessage;

/**
 * 消息模块接口
 */
public class MessageCenter {

    /**
     * 消息的未读数量改变的时候，需要通知注册了的回调
     */
    public static final String UNREAD_COUNT_CHANGED = "notification_message_unread_count_changed";

    /**
     * 单聊的默认未读数量改变的时候，需要通知注册了的回调
     */
    public static final String SINGLE_CHAT_UNREAD_CHANGED = "notification_message_all_single_chat_unread_count_changed";

    /**
     * 群组的默认未读数量改变的时候，需要通知注册了的回调
     */
    public static final String GROUP_UNREAD_CHANGED = "notification_message_group_unread_count_changed";

    /**
     * Command name given to system notices that arrive by push, so handlePushData can tell them
     * apart from business commands.
     */
    public static final String CMD_CUSTOM_SYS_MSG = "cmd_custom_cg_sys_msg";


    public static final int NO_VALUE = Integer.MIN_VALUE;
    private static MessageService instance;

    public static MessageService getInstance() {
        return instance;
    }

    /**
     * The lock and the null check make later calls do nothing. The types are registered before the
     * instance is built, so getDataObject can decode these message types from then on.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            // The app's message data types, read back by MessageInfo.getDataObject().
            MessageDataTypes.register(MessageDataTypes.TYPE_TEXT, MessageMentionData.class);
            MessageDataTypes.register("custom_audit_url_card", UrlParseResultMessage.class);
            MessageDataTypes.register(MultiImgTxtMessage.MESSAGE_TYPE, MultiImgTxtMessage.class);
            MessageDataTypes.register(InviteToRoomMessage.MESSAGE_TYPE, InviteToRoomMessage.class);
            MessageDataTypes.register(ContentMessageData.MESSAGE_TYPE, ContentMessageData.class);
            MessageDataTypes.register(GameHelpMessage.MESSAGE_TYPE, GameHelpMessage.class);
            MessageDataTypes.register(WelcomeMessage.MESSAGE_TYPE, WelcomeMessage.class);
            MessageDataTypes.register("custom_status_notification", StatusNotificationMessage.class);
            instance = new MessageApiImpl(context);
            SystemMessageObserver.getInstance().addListener(new AgooMessageListener() {
                @Override
                public void onMessage(AgooMessage am) {
                    if (am == null) {
                        return;
                    }
                    // Push messages are sorted by data type: system notices and business commands
                    // become commands; offline IM messages go down the normal receive path.
                    if ("SYSTEM".equals(am.getDataType())) {
                        // The system payload gets its statistics map added and is then serialized
                        // again as the command body under CMD_CUSTOM_SYS_MSG.
                        SysMessage data = am.getDataObject(SysMessage.class);
                        data.putStatMap(am.buildStatMap());
                        CommandMessage receiveBridge = new CommandMessage(null, data.msgId, CMD_CUSTOM_SYS_MSG, JSON.toJSONString(data));
                        ((MessageApiImpl) instance).handlePushData(receiveBridge, "agoo");
                    } else if ("BIZ_CMD".equals(am.getDataType())) {
                        // A business command supplies its own "dataType" and "data" fields as the
                        // command name and body, and a push with no data object is dropped.
                        JSONObject json = am.getData();
                        if (json == null) {
                            return;
                        }
                        LogFacade.infoObject("MessageCenter biz cmd, " + json);
                        CommandMessage pushData = new CommandMessage(null, null, json.getString("dataType"), json.getString("data"));
                        ((MessageApiImpl) instance).handlePushData(pushData, "agoo");
                    } else if ("IM_OFFLINE".equals(am.getDataType())) {
                        // Push types other than these three are ignored.
                        MessageInfo info = am.getDataObject(MessageInfo.class);
                        ((MessageApiImpl) instance).handleReceivedMessage(info, "agoo");
                    }
                }
            });
        }
    }

    /**
     * 目前仅支持 Pair 的第一参数是枚举值的类型
     */
    public static Pair<ReplyObjType, ?> toReplyPair(MessageInfo messageInfo){
        // A state of 8 is a recalled message, and it previews as fixed text whatever its type.
        // messageInfo must not be null.
        if(messageInfo.getState() == 8){
            return new Pair<>(ReplyObjType.STRING, "回复内容已撤回");
        }
        if (TextUtils.equals(messageInfo.getDataType(), "pic")) {
            MessageImageData data = JsonUtils.parseObject(messageInfo.getData(), MessageImageData.class);
            return new Pair<>(ReplyObjType.IMAGE_URL, data);
        } else if (TextUtils.equals(messageInfo.getDataType(), "video")) {
            MessageVideoData data = JsonUtils.parseObject(messageInfo.getData(), MessageVideoData.class);
            return new Pair<>(ReplyObjType.VIDEO_URL, data);
        } else if (TextUtils.equals(messageInfo.getDataType(), "custom_audit_url_card")) {
            // For a URL card, the second value is the summary text, not the parsed card.
            return new Pair<>(ReplyObjType.URL_CARD, getSummaryText(messageInfo));
        } else {
            return new Pair<>(ReplyObjType.STRING,getSummaryText(messageInfo));
        }
    }

    /**
     * Never returns null: a null message, a payload that fails to parse or a missing field gives
     * an empty string. Recalled messages get first-person text only when appUid equals the current
     * account's uid as a string.
     */
    public static String getSummaryText(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return "";
        }
        // 撤回了一条消息
        if (messageInfo.getState() == 8) {
            if (TextUtils.equals(messageInfo.getAppUid(), String.valueOf(ServiceLocator.getAccountService().getUid()))) {
                return "你撤回了一条消息";
            } else {
                return "撤回了一条消息";
            }
        }


        String type = messageInfo.getDataType();
        String messageText = null;

        // 图片
        if ("pic".equals(type)) {
            messageText = "[图片]";
        }
        // 视频
        else if ("video".equals(type)) {
            messageText = "[视频]";
        }
        // 文字
        else if ("text".equals(type)) {
            MessageTextData data = JsonUtils.parseObject(messageInfo.getData(), MessageTextData.class);
            if (data != null) {
                messageText = data.content;
            }
        }
        // 状态通知
        else if ("custom_status_notification".equals(type)) {
            // This relies on the class registered for this type in init.
            StatusNotificationMessage data = messageInfo.getDataObject();
            if (data != null) {
                messageText = data.content;
            }
        }
        // 邀请好友进入房间
        else if ("custom_game_invite".equals(type)) {
            InviteToRoomMessage data = BaseCustomMessage.parseJson(messageInfo.getData(), InviteToRoomMessage.class);
            if (data != null) {
                // The content is preferred, and the title is used only when the content is empty.
                if (!TextUtils.isEmpty(data.content)) {
                    messageText = data.content;
                } else if (!TextUtils.isEmpty(data.title)) {
                    messageText = data.title;
                }
            }
        }
        // url 卡片
        else if ("custom_audit_url_card".equals(type)) {
            UrlParseResultMessage data = BaseCustomMessage.parseJson(messageInfo.getData(), UrlParseResultMessage.class);
            if (data != null) {
                messageText = "[链接]" + data.title;
            }
        }
        // 多图文消息
        else if ("custom_audit_multi_image_text".equals(type)) {
            MultiImgTxtMessage info = MultiImgTxtMessage.parseFromMessageInfo(messageInfo);
            if (info != null) {
                messageText = info.previewText;
            }
        }
        // 转发的聊天记录
        else if ("forwarding".equals(type)) {
            // Forwarded chat logs and content cards return fixed labels without parsing their
            // data.
            return "[聊天记录]";
        }
        // 内容消息
        else if ("custom_content_card".equals(type)) {
            return "[内容消息]";
        }
        // 欢迎消息
        else if ("custom_welcome".equals(type)) {
            WelcomeMessage data = BaseCustomMessage.parseJson(messageInfo.getData(), WelcomeMessage.class);
            if(data != null && data.ext != null){
                String message = data.ext.message;
                // 去掉欢迎语中的性别占位
                if(message.contains("[性别]")){
                    message = message.replace("[性别]", "");
                }
                messageText = message;
            }
        }
        // 不支持的消息类型
        else {
            messageText = "暂不支持的消息类型";
        }

        if (messageText == null) {
            messageText = "";
        }

        return messageText;
    }

    /**
     * 判断消息是否是@我的
     */
    public static boolean isAtMessage(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return false;
        }
        return  messageInfo.isAtMe();
    }

    /**
     * Tells the caller how to cast the Pair's second value from toReplyPair.
     */
    public enum ReplyObjType {
        STRING, // String
        IMAGE_URL, // MessageImageData
        URL_CARD, // String
        VIDEO_URL, // MessageVideoData
    }
}
