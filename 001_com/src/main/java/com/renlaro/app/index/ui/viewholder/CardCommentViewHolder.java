/*
 * Renders one room comment as one line of preview text plus the sender's avatar, on a 12 dp
 * rounded background set once in the constructor. The comment's dataType picks how content is
 * read. Plain text, or a missing type, is parsed as a JSON text message. Invite, multi-image and
 * url-card types parse their own message classes. Content card, picture, video and help types show
 * a fixed bracketed label. A recalled comment overrides whatever was chosen, and an empty result
 * falls back to an unsupported-type notice.
 */
package com.renlaro.app.index.ui.viewholder;

import com.renlaro.app.libraries.channel.R;
import android.text.TextUtils;
import android.view.View;

import cn.gardero.im.core.entity.message.MessageTextData;
import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.noober.background.drawable.DrawableCreator;
import com.renlaro.app.index.model.entity.CardItemNewInfo;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.emoticon.emotion.EmotionTextView;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.messageapi.messageinfo.BaseCustomMessage;
import com.renlaro.messageapi.messageinfo.InviteToRoomMessage;
import com.renlaro.messageapi.messageinfo.MultiImgTxtMessage;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

public class CardCommentViewHolder extends BaseViewHolder {

    private EmotionTextView content;
    private ImageLoadView avatar;

    public static final int LAYOUT_ID = R.layout.cg_comment_item2;

    public CardCommentViewHolder(View itemView) {
        super(itemView);
        avatar = (ImageLoadView) itemView.findViewById(R.id.user_avatar);
        content = (EmotionTextView) itemView.findViewById(R.id.comment_content);
        itemView.setBackground(new DrawableCreator.Builder()
            .setCornersRadius(DensityUtil.dipToPx(getContext(), 12.0f))
            .setSolidColor(getContext().getResources().getColor(R.color.color_mask_2))
            .build());
    }

    @Override
    public void setData(Object data) {
        bindComment((CardItemNewInfo.RoomDanmakuInfo) data);
    }

    /**
     * Calls super.setData before anything else, then clears the reused text view so each branch
     * starts from empty.
     */
    public void bindComment(CardItemNewInfo.RoomDanmakuInfo comment) {
        super.setData(comment);
        content.setText("");
        // A null or empty dataType counts as plain text, the same as "text".
        if (TextUtils.isEmpty(comment.dataType) || TextUtils.equals("text", comment.dataType)) {
            MessageTextData messageTextData = JsonUtils.fromJson(comment.content, MessageTextData.class);
            content.setText(messageTextData.content);
        } else {
            BaseCustomMessage baseCustomMessage;
            // Invite messages show their content, or their title if the content is empty. If both
            // are empty the text stays empty and the fallback notice below applies.
            if (TextUtils.equals("custom_game_invite", comment.dataType)) {
                baseCustomMessage = BaseCustomMessage.parseJson(comment.content, InviteToRoomMessage.class);
                if (baseCustomMessage != null) {
                    InviteToRoomMessage inviteToRoomMessage = (InviteToRoomMessage) baseCustomMessage;
                    if (!TextUtils.isEmpty(inviteToRoomMessage.content)) {
                        content.setText(inviteToRoomMessage.content);
                    } else if (!TextUtils.isEmpty(inviteToRoomMessage.title)) {
                        content.setText(inviteToRoomMessage.title);
                    }
                }
            } else if (TextUtils.equals("custom_audit_multi_image_text", comment.dataType)) {
                // Multi-image messages are parsed with JsonUtils rather than
                // BaseCustomMessage.parseJson, and only their previewText is shown.
                MultiImgTxtMessage multiImgTxtMessage = JsonUtils.fromJson(comment.content, MultiImgTxtMessage.class);
                if (multiImgTxtMessage != null) {
                    content.setText(multiImgTxtMessage.previewText);
                }
            } else if (TextUtils.equals("custom_audit_url_card", comment.dataType)) {
                // Url cards show a link label followed by the parsed title. If parsing returns
                // null, the text stays empty and the fallback applies.
                baseCustomMessage = BaseCustomMessage.parseJson(comment.content, UrlParseResultMessage.class);
                if (baseCustomMessage != null) {
                    UrlParseResultMessage urlParseResultMessage = (UrlParseResultMessage) baseCustomMessage;
                    content.setText("[链接]" + urlParseResultMessage.title);
                }
            } else if (TextUtils.equals("custom_content_card", comment.dataType)) {
                content.setText("[内容消息]");
            } else if (TextUtils.equals("pic", comment.dataType)) {
                content.setText("[图片]");
            } else if (TextUtils.equals("video", comment.dataType)) {
                content.setText("[视频]");
            } else if (TextUtils.equals("custom_audit_game_help", comment.dataType)) {
                content.setText("[求助消息]");
            }
        }
        // Checked after every type branch, so a recalled comment shows the recall notice whatever
        // its type or parse result.
        if (comment.isCancel()) {
            content.setText("[消息已撤回]");
        }
        // This also catches unknown types and failed parses. The text view is reused, so it is
        // cleared at the start of each bind to keep an earlier value from hiding this fallback.
        if (TextUtils.isEmpty(content.getText())) {
            content.setText("暂不支持的消息类型");
        }
        // The avatar is reloaded on every bind from comment.userInfo, which must not be null.
        ImageLoadHelper.loadImage(avatar, comment.userInfo.avatar);
    }
}
