/*
 * Builds the multi-type holder factory for the chat message list and supplies the rule that picks
 * each row's view type. createAdapter registers every view-type id with a layout and a holder
 * class, shares one action listener across them, and hands getViewType to the factory as its type
 * selector. getViewType reads the MessageInfo behind each TypedEntry and maps its state, data
 * type, chat type and sender to one of the registered ids. Most message kinds come as a pair of
 * ids: one uses the left layout for other users' messages and one uses the right layout for the
 * current user's. Unknown or malformed messages fall back to type 0.
 */
package com.renlaro.app.im.message;

import android.text.TextUtils;

import cn.gardero.hradapter.model.TypedEntry;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.message.viewholder.IMEmptyViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageTypes;
import com.renlaro.app.im.message.viewholder.IMMessageBaseUserViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageBaseViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageForwardingViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageGameHelperViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageGroupGameInviteViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageImageViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageMultiImgTxtViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageRecallViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageSingleGameInviteViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageStatusNotificationViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageTextViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageUnsupportedViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageUrlViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageVideoViewHolder;
import com.renlaro.app.im.message.viewholder.IMMessageWelcomeViewHolder;
import com.renlaro.app.im.message.viewholder.content.IMMessageContentImageViewHolder;
import com.renlaro.app.im.message.viewholder.content.IMMessageContentLinkViewHolder;
import com.renlaro.app.im.message.viewholder.content.IMMessageContentMultiViewHolder;
import com.renlaro.app.im.message.viewholder.content.IMMessageContentTextViewHolder;
import com.renlaro.app.im.message.viewholder.content.IMMessageContentVideoViewHolder;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.messageapi.messageinfo.ContentMessageData;

import java.util.List;

/**
 * Holder creator
 */
public class MessageViewHolderFactory {

    /**
     * Each id registered here must match a value getViewType can return, and its layout must match
     * the sender side that getViewType assigns to it. The lambda makes the factory ask getViewType
     * for the type of every position.
     */
    public static MultiTypeHolderFactory<TypedEntry> createAdapter(IMMessageBaseViewHolder.MessageActionListener l) {
        MultiTypeHolderFactory<TypedEntry> factory = new MultiTypeHolderFactory<>((list, position) -> getViewType(list, position));
        factory.register(IMMessageTypes.VIEW_TYPE_0, IMMessageUnsupportedViewHolder.LAYOUT_ID, IMMessageUnsupportedViewHolder.class, l);
        // For plain text, getViewType returns 1 for messages from others, drawn with the left
        // layout, and 101 for the current user's own messages, drawn with the right layout. Most
        // ids below repeat this left/right pairing.
        factory.register(1, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageTextViewHolder.class, l);
        factory.register(101, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageTextViewHolder.class, l);

        factory.register(26, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageStatusNotificationViewHolder.class, l);
        factory.register(27, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageStatusNotificationViewHolder.class, l);

        factory.register(2, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageImageViewHolder.class, l);
        factory.register(102, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageImageViewHolder.class, l);

        factory.register(300, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageSingleGameInviteViewHolder.class, l);
        factory.register(301, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageSingleGameInviteViewHolder.class, l);
        factory.register(302, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageGroupGameInviteViewHolder.class, l);
        factory.register(303, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageGroupGameInviteViewHolder.class, l);
        // The URL card pair runs the other way round from the rest: getViewType gives 4 to the
        // current user's messages, so 4 carries the right layout and 104 the left.
        factory.register(104, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageUrlViewHolder.class, l);
        factory.register(4, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageUrlViewHolder.class, l);
        // Welcome messages use a single id and their own layout, with no split by sender.
        factory.register(IMMessageTypes.VIEW_TYPE_5, IMMessageWelcomeViewHolder.LAYOUT_RES, IMMessageWelcomeViewHolder.class, l);

        factory.register(7, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageMultiImgTxtViewHolder.class, l);
        factory.register(107, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageMultiImgTxtViewHolder.class, l);

        // This id is chosen from the message state rather than the data type, so it applies to any
        // message whose state is 8, whatever its content.
        factory.register(IMMessageTypes.VIEW_TYPE_8
, IMMessageRecallViewHolder.LAYOUT_ID, IMMessageRecallViewHolder.class, l);

        factory.register(10, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageForwardingViewHolder.class, l);
        factory.register(11, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageForwardingViewHolder.class, l);
        // Content-card ids 12 to 19, 22 and 23 are chosen from the nested content's data type, not
        // the outer message's. A card wrapping a picture therefore uses the content image holder
        // rather than IMMessageImageViewHolder.
        factory.register(12, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageContentTextViewHolder.class, l);
        factory.register(13, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageContentTextViewHolder.class, l);
        factory.register(14, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageContentImageViewHolder.class, l);
        factory.register(15, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageContentImageViewHolder.class, l);
        factory.register(16, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageContentMultiViewHolder.class, l);
        factory.register(17, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageContentMultiViewHolder.class, l);
        factory.register(18, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageContentLinkViewHolder.class, l);
        factory.register(19, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageContentLinkViewHolder.class, l);
        factory.register(22, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageContentVideoViewHolder.class, l);
        factory.register(23, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageContentVideoViewHolder.class, l);

        factory.register(20, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageVideoViewHolder.class, l);
        factory.register(21, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageVideoViewHolder.class, l);

        factory.register(24, IMMessageBaseUserViewHolder.leftLayoutRes, IMMessageGameHelperViewHolder.class, l);
        factory.register(25, IMMessageBaseUserViewHolder.rightLayoutRes, IMMessageGameHelperViewHolder.class, l);

        factory.register(1000, IMEmptyViewHolder.layoutId, IMEmptyViewHolder.class);
        return factory;
    }

    /**
     * Casts the item at the position to TypedEntry and its entry to MessageInfo, so the list must
     * hold only such entries; any other item fails with a ClassCastException.
     */
    private static int getViewType(List list, int position) {
        TypedEntry entity = (TypedEntry) list.get(position);
        MessageInfo info = (MessageInfo) entity.getEntry();
        int state = info.getState();
        final int type;
        // The state check comes first, so a state-8 message gets the recall type even when its
        // data type is null or unknown.
        if (state == 8) {
            type = IMMessageTypes.VIEW_TYPE_8
;
            return type;
        } else {
            String dataType = info.getDataType();
            // A switch on a null String throws, so a null data type maps straight to type 0 before
            // the switch is reached.
            if (dataType == null) {
                return 0;
            } else {
                // The sender counts as the current user only when the message's app uid string
                // equals the account uid converted to a string. A null app uid never matches, so
                // such messages are laid out as coming from others. Example: account uid 42 and
                // app uid "42" give true, so a text message returns 101.
                boolean isFromSelfUser = TextUtils.equals(info.getAppUid(), String.valueOf(ServiceLocator.getAccountService().getUid()));

                switch (info.getDataType()) {
                    case "video":
                        type = isFromSelfUser ? 21 : 20;
                        break;
                    case "text":
                        type = isFromSelfUser ? 101 : 1;
                        break;
                    case "pic":
                        type = isFromSelfUser ? 102 : 2;
                        break;
                    case "custom_status_notification":
                        // Compares the same uids as isFromSelfUser, giving 27 for the current user
                        // and 26 otherwise.
                        type = TextUtils.equals(info.getAppUid(), String.valueOf(ServiceLocator.getAccountService().getUid())) ? 27 : 26;
                        break;
                    case "custom_game_invite":
                        // Game invites split four ways: group chats get 302 or 303 and other chat
                        // types get 300 or 301, each chosen by sender.
                        if (info.getChatType() == ChatType.GROUP) {
                            type = isFromSelfUser ? 303 : 302;
                        } else {
                            type = isFromSelfUser ? 301 : 300;
                        }
                        break;
                    case "custom_audit_url_card":
                        type = isFromSelfUser ? 4 : 104;
                        break;
                    case "custom_welcome":
                        type = IMMessageTypes.VIEW_TYPE_5;
                        break;
                    case "custom_audit_game_help":
                        // Game-help audit messages use the game-help holders (24/25).
                        type = isFromSelfUser ? 25 : 24;
                        break;
                    case "custom_audit_multi_image_text":
                        type = isFromSelfUser ? 107 : 7;
                        break;
                    case "forwarding":
                        type = TextUtils.equals(info.getAppUid(), String.valueOf(ServiceLocator.getAccountService().getUid())) ? 11 : 10;
                        break;
                    case "custom_content_card": {
                        // The data object must be a ContentMessageData or the cast throws. If the
                        // payload or either of its two nested content levels is missing, the
                        // method returns type 0 before reading the nested data type.
                        ContentMessageData data = (ContentMessageData) info.getDataObject();
                        if (data == null || data.content == null || data.content.content == null) {
                            return 0;
                        }

                        String contentDataType = data.content.content.getDataType();
                        if (contentDataType == null) {
                            return 0;
                        }
                        // Example: a card from another user whose inner data type is video returns
                        // 22 and is drawn with the left layout and
                        // IMMessageContentVideoViewHolder. Inner types not listed here fall back
                        // to 0.
                        switch (contentDataType) {
                            case "text":
                                type = isFromSelfUser ? 13 : 12;
                                break;
                            case "pic":
                                type = isFromSelfUser ? 15 : 14;
                                break;
                            case "custom_audit_multi_image_text":
                                type = isFromSelfUser ? 17 : 16;
                                break;
                            case "custom_audit_url_card":
                                type = isFromSelfUser ? 19 : 18;
                                break;
                            case "video":
                                type = isFromSelfUser ? 23 : 22;
                                break;
                            default:
                                type = 0;
                        }
                        break;
                    }
                    // Unrecognized outer data types fall back to type 0.
                    default:
                        type = 0;

                }
                return type;
            }
        }
    }
}
