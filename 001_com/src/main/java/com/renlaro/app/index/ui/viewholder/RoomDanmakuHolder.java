/*
 * Binds one room danmaku entry into a bullet-comment row for the DanmakuScreen. The constructor
 * finds the avatar and text views and gives the row a rounded translucent background. onBind hides
 * the row when the entry is empty or cancelled. Otherwise it picks the text from the entry's
 * dataType, either by parsing the JSON content into the matching message class or by using a fixed
 * bracketed label.
 */
package com.renlaro.app.index.ui.viewholder;

import com.renlaro.app.libraries.channel.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.gardero.im.core.entity.message.MessageTextData;

import com.noober.background.drawable.DrawableCreator;
import com.jalvevia.videoplayer.api.base.DanmakuScreen;
import com.renlaro.app.index.model.entity.CardItemNewInfo;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.messageapi.messageinfo.BaseCustomMessage;
import com.renlaro.messageapi.messageinfo.InviteToRoomMessage;
import com.renlaro.messageapi.messageinfo.MultiImgTxtMessage;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

public class RoomDanmakuHolder extends DanmakuScreen.ItemHolder<CardItemNewInfo.RoomDanmakuInfo> {

    /**
     * Can be null when the inflated layout has no user_avatar view, which is why onBind checks it
     * before use.
     */
    private ImageLoadView avatarView;
    private TextView contentView;

    public static final String ACTION_UPDATE_RECALL_DANMAKU_DATA = "ACTION_UPDATA_RECALL_DAMAKU_DATA";
    /**
     * LiveControlView's adapter inflates this layout when not fullscreen and FULL_LAYOUT_ID in
     * fullscreen; the choice is fixed per adapter.
     */
    public static final int SMALL_LAYOUT_ID = R.layout.cg_danmaku_small_item;
    public static final int FULL_LAYOUT_ID = R.layout.cg_danmaku_full_item;

    public RoomDanmakuHolder(int type, View itemView) {
        super(type, itemView);

        avatarView = itemView.findViewById(R.id.user_avatar);
        contentView = itemView.findViewById(R.id.danmaku_content);

        //背景色
        itemView.setBackground(new DrawableCreator.Builder()
                .setCornersRadius(DensityUtil.dpToPx(itemView.getContext(), 12))
                .setSolidColor(itemView.getContext().getResources().getColor(R.color.color_mask_2))
                .build());
    }

    @Override
    protected void onBind() {
        super.onBind();
        // LiveControlView.blankDanmaku sets content to an empty string and rebinds running items,
        // so this check is what hides a recalled entry.
        if (TextUtils.isEmpty(getData().content) || getData().isCancel()) {
            itemView.setVisibility(View.GONE);
            return;
        } else {
            // Restored explicitly so that a GONE left by an earlier bind of this same holder does
            // not stay in effect.
            itemView.setVisibility(View.VISIBLE);
        }

        // A missing dataType is treated as plain text: the content is JSON parsed into
        // MessageTextData and its content field is shown.
        if (TextUtils.isEmpty(getData().dataType) || TextUtils.equals("text", getData().dataType)) {
            MessageTextData textData = JsonUtils.parseObject(getData().content, MessageTextData.class);
            contentView.setText(textData.content);
        } else {
            // The branches below match exact dataType strings. A type that is not listed leaves
            // contentView with whatever text it already held.
            if (TextUtils.equals("custom_game_invite", getData().dataType)) {
                InviteToRoomMessage inviteToRoomMessage = BaseCustomMessage.parseJson(getData().content, InviteToRoomMessage.class);
                // The invite text prefers content and falls back to title. If both are empty, the
                // text is left unchanged.
                if (inviteToRoomMessage != null) {
                    if (!TextUtils.isEmpty(inviteToRoomMessage.content)) {
                        contentView.setText(inviteToRoomMessage.content);
                    } else if (!TextUtils.isEmpty(inviteToRoomMessage.title)) {
                        contentView.setText(inviteToRoomMessage.title);
                    }
                }
            } else if (TextUtils.equals("custom_audit_multi_image_text", getData().dataType)) {
                MultiImgTxtMessage multiImgTxtMessage = JsonUtils.parseObject(getData().content, MultiImgTxtMessage.class);
                contentView.setText(multiImgTxtMessage.previewText);
            } else if (TextUtils.equals("custom_audit_url_card", getData().dataType)) {
                UrlParseResultMessage urlParseResultMessage = BaseCustomMessage.parseJson(getData().content, UrlParseResultMessage.class);
                if (urlParseResultMessage != null) {
                    contentView.setText("[链接]" + urlParseResultMessage.title);
                }
            } else if (TextUtils.equals("custom_content_card", getData().dataType)) {
                // These types show a fixed bracketed label instead of any parsed content.
                contentView.setText("[内容消息]");
            } else if (TextUtils.equals("pic", getData().dataType)) {
                contentView.setText("[图片]");
            } else if (TextUtils.equals("custom_audit_game_help", getData().dataType)) {
                contentView.setText("[求助消息]");
            }
        }

        if (avatarView != null) {
            ImageLoadHelper.loadImage(avatarView, getData().userInfo.avatar);
            avatarView.setVisibility(View.GONE);
        }
    }
}
