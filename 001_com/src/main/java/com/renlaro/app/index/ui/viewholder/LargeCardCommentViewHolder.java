/*
 * Renders one room danmaku entry as an avatar and one line of text. The entry's dataType decides
 * how the text is found: text, invite, multi-image and link entries are parsed from JSON and a
 * text field is taken, while content cards, pictures, video and help requests get fixed bracketed
 * labels. A recalled flag overrides whatever was chosen, and an empty result falls back to an
 * unsupported-type label before the avatar is loaded.
 */
package com.renlaro.app.index.ui.viewholder;

import com.renlaro.app.libraries.channel.R;
import android.text.TextUtils;
import android.view.View;

import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.im.core.entity.message.MessageTextData;

import com.renlaro.app.index.model.entity.CardItemNewInfo;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.emoticon.emotion.EmotionTextView;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.messageapi.messageinfo.BaseCustomMessage;
import com.renlaro.messageapi.messageinfo.InviteToRoomMessage;
import com.renlaro.messageapi.messageinfo.MultiImgTxtMessage;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

public class LargeCardCommentViewHolder extends BaseViewHolder {

    /**
     * The layout must contain user_avatar and comment_content, which the constructor looks up.
     */
    public static final int LAYOUT_RES = R.layout.cg_comment_item;

    private ImageLoadView avatarView;
    private EmotionTextView contentView;

    @Override
    public void setData(Object data) {
        // Every incoming object is cast to RoomDanmakuInfo, so any other type throws
        // ClassCastException here.
        bindDanmaku((CardItemNewInfo.RoomDanmakuInfo) data);
    }

    public LargeCardCommentViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.user_avatar);
        contentView = itemView.findViewById(R.id.comment_content);
    }

    public void bindDanmaku(CardItemNewInfo.RoomDanmakuInfo item) {
        // Stores the item in the base holder before the views are bound.
        super.setData(item);

        contentView.setText("");
        // A null or empty dataType is handled the same as "text".
        if (TextUtils.isEmpty(item.dataType) || TextUtils.equals("text", item.dataType)) {
            //text
            MessageTextData data = JsonUtils.fromJson(item.content, MessageTextData.class);
            // When content does not parse, the text stays empty and the fallback label applies.
            if (data != null) {
                contentView.setText(data.content);
            }
        } else if (TextUtils.equals("custom_game_invite", item.dataType)) {
            //invite to room
            InviteToRoomMessage inviteToRoomMessage = BaseCustomMessage.parseJson(item.content, InviteToRoomMessage.class);
            if (inviteToRoomMessage != null) {
                // Non-empty content wins over title; when both are empty, the fallback label
                // appears.
                if (!TextUtils.isEmpty(inviteToRoomMessage.content)) {
                    contentView.setText(inviteToRoomMessage.content);
                } else if (!TextUtils.isEmpty(inviteToRoomMessage.title)) {
                    contentView.setText(inviteToRoomMessage.title);
                }
            }
        } else if (TextUtils.equals("custom_audit_multi_image_text", item.dataType)) {
            // multi img message
            MultiImgTxtMessage multiImgTxtMessage = JsonUtils.fromJson(item.content, MultiImgTxtMessage.class);
            if (multiImgTxtMessage != null) {
                // A null or empty previewText also leaves the text empty, which ends in the
                // fallback label.
                contentView.setText(multiImgTxtMessage.previewText);
            }
        } else if (TextUtils.equals("custom_audit_url_card", item.dataType)) {
            // link
            UrlParseResultMessage urlParseResultMessage = BaseCustomMessage.parseJson(item.content, UrlParseResultMessage.class);
            if (urlParseResultMessage != null) {
                // String concatenation turns a null title into the literal "null" after the
                // prefix.
                contentView.setText("[链接]" + urlParseResultMessage.title);
            }
        } else if (TextUtils.equals("custom_content_card", item.dataType)) {
            // 内容消息
            contentView.setText("[内容消息]");
        } else if (TextUtils.equals("pic", item.dataType)) {
            contentView.setText("[图片]");
        } else if (TextUtils.equals("video", item.dataType)) {
            contentView.setText("[视频]");
        } else if (TextUtils.equals("custom_audit_game_help", ((CardItemNewInfo.RoomDanmakuInfo) getData()).dataType)) {
            contentView.setText("[求助消息]");
        }

        // A recalled message replaces any text set above, whatever its type.
        if (item.isCancel()) {
            contentView.setText("[消息已撤回]");
        }
        // Falls back when no branch matched or parsing gave null or empty text. The text is
        // cleared before the branches run, so a recycled view never keeps the previous message.
        if (TextUtils.isEmpty(contentView.getText())) {
            contentView.setText("[暂不支持的消息类型]");
        }

        // item.userInfo is dereferenced with no check, so it must be non-null.
        ImageLoadHelper.loadImage(avatarView, item.userInfo.avatar);
    }
}
