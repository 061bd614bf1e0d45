/*
 * Binds one reply-to-me entry into a list row: the replier's avatar and name, the reply's relative
 * time, and a one-line text summary of the reply. Tapping the row opens the original post's detail
 * page and logs a click event. Subclasses call bind first, then use parseData to decode the
 * original post's payload into their own model for type-specific views. describeMessage turns any
 * supported message type into display text; bind uses it for the reply and, when the reply's level
 * is above 1, for the message it quotes.
 */
package com.renlaro.app.im.replyme.viewholder;

import com.renlaro.app.im.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.gardero.accountsdk.base.util.CollectionUtils;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageData;
import cn.gardero.im.core.entity.message.MessageTextData;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.im.replyme.model.pojo.ReplyMe;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.messageinfo.DataTypeProvider;
import com.renlaro.messageapi.messageinfo.MultiContentImage;
import com.renlaro.messageapi.messageinfo.MultiContentText;
import com.renlaro.messageapi.messageinfo.MultiImgTxtMessage;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

import java.util.Collection;

public class BaseReplyMeViewHolder extends BizLogItemViewHolder implements View.OnClickListener {

    protected ImageLoadView avatarView;
    protected TextView userNameView;
    protected TextView publishTimeView;
    protected TextView replyView;

    /**
     * 回复的内容
     */
    protected TextView replyContentView;

    public BaseReplyMeViewHolder(View itemView) {
        super(itemView);
        this.avatarView = (ImageLoadView) findView(R.id.iv_avatar);
        this.userNameView = (TextView) findView(R.id.tv_user_name);
        this.publishTimeView = (TextView) findView(R.id.tv_publish_time);
        this.replyView = (TextView) findView(R.id.tv_reply);
        this.replyContentView = (TextView) findView(R.id.tv_reply_content);
    }

    /**
     * Throws ClassCastException if the item is not a ReplyMe.
     */
    @Override
    public void setData(Object data) {
        bind((ReplyMe) data);
    }

    public void bind(ReplyMe replyMe) {
        // Hands the entry to the base holder; onClick later reads it back through getData.
        super.setData(replyMe);
        // replyerInfo must be non-null, since it is dereferenced here and below. An empty avatar
        // string is passed on as null rather than as "".
        if (TextUtils.isEmpty(replyMe.replyerInfo.avatar)) {
            ImageLoadHelper.loadImage(avatarView, null);
        } else {
            ImageLoadHelper.loadImage(avatarView, replyMe.replyerInfo.avatar);
        }
        userNameView.setText(replyMe.replyerInfo.name);
        // With no reply content the time is blanked rather than left from an earlier binding.
        publishTimeView.setText(replyMe.replyContent == null ? "" : TimeUtils.formatRelativeDateTime(replyMe.replyContent.sendTime));

        // Both views share this listener; onClick tells them apart by the view it receives.
        replyView.setOnClickListener(this);
        itemView.setOnClickListener(this);

        // Builds the summary from the reply, then appends the quoted source after "//". For
        // example, a level-2 reply "ok" whose source is the text "hi" shows "ok//hi". At level 1
        // the source is left out.
        if (replyMe.replyContent == null || replyMe.replyContent.data == null) {
            replyContentView.setText("");
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append(describeMessage(replyMe.replyContent.data));

            MessageData messageData = replyMe.replyContent.data.getDataObject(MessageData.class);
            if (messageData != null && messageData.source != null && replyMe.replyContent.level > 1) {
                sb.append("//");
                sb.append(describeMessage(messageData.source));
            }
            replyContentView.setText(sb.toString());
        }
    }

    @Override
    public void onClick(View view) {
        ReplyMe replyMe = (ReplyMe) getData();
        // Taps do nothing unless both the original post and the reply content are present.
        if (replyMe == null || replyMe.originContent == null || replyMe.replyContent == null) {
            return;
        }
        // Only a tap on the row itself navigates; a tap on tv_reply passes through without any
        // action here.
        if (view.getId() != R.id.tv_reply && view == itemView) {
            PageType.socialGroupContentDetailPage.jumpWithParams(new BundleBuilder().putLong("content_id", replyMe.originContent.contentId).getBundle());
            // Stays 0 when any link in the data.user chain is missing; the exception is printed
            // and the event is still logged.
            long uid = 0;
            try {
                uid = replyMe.originContent.data.user.userId;
            } catch (Exception e) {
                e.printStackTrace();
            }
            BizLogBuilder.map("replyme_click")
                    .putValue("status", "zpd")
                    .putValue("type", "nr")
                    .putValue("ch_id", Long.valueOf(replyMe.originContent.channelId))//频道id
                    .putValue("k1", Long.valueOf(uid))
                    .putValue("game_id", Long.valueOf(replyMe.originContent.gameId))//游戏id
                    .commitAsync();
        }
    }

    /**
     * Decodes the original post's payload as type t. With no original post or no data, the empty
     * string is parsed instead, so callers must null-check the result.
     */
    protected <T> T parseData(ReplyMe replyMe, Class<T> t) {
        return JsonUtils.fromJson(replyMe.originContent != null && replyMe.originContent.data != null ? replyMe.originContent.data.getData() : "", t);
    }

    /**
     * Returns "" for unknown types and for payloads that fail to decode. A text message can yield
     * null if its content field is null.
     */
    protected String describeMessage(MessageInfo messageInfo) {
        String content = "";
        switch (messageInfo.getDataType()) {
            case "text":
                MessageTextData messageTextData = JsonUtils.fromJson(messageInfo.getData(), MessageTextData.class);
                if (messageTextData == null) {
                    break;
                }
                content = messageTextData.content;
                break;
            case "pic":
                content = "[图片]";
                break;
            case "custom_audit_multi_image_text":
                MultiImgTxtMessage multiImgTxtMessage = JsonUtils.fromJson(messageInfo.getData(), MultiImgTxtMessage.class);
                if (multiImgTxtMessage == null || CollectionUtils.isCollectionEmpty((Collection) multiImgTxtMessage.messageList)) {
                    break;
                }
                StringBuffer sb = new StringBuffer();
                // Concatenates the parts in order, with a placeholder for each image. For example,
                // [image, text "hi"] becomes "[图片]hi"; parts of any other type are skipped.
                for (DataTypeProvider dataTypeProvider : multiImgTxtMessage.messageList) {
                    if (dataTypeProvider instanceof MultiContentImage) {
                        sb.append("[图片]");
                    } else if (dataTypeProvider instanceof MultiContentText) {
                        sb.append(((MultiContentText) dataTypeProvider).content);
                    }
                }
                content = sb.toString();
                break;
            case "custom_audit_url_card":
                UrlParseResultMessage urlParseResultMessage = JsonUtils.fromJson(messageInfo.getData(), UrlParseResultMessage.class);
                if (urlParseResultMessage == null) {
                    break;
                }
                content = urlParseResultMessage.getUrl();
                break;
            default:
                break;
        }
        return content;
    }
}
