/*
 * Base view holder for content messages in the chat list, which show a shared header (channel
 * name, reply count, author, date) above a body that each subclass supplies. The constructor
 * inflates the subclass body layout into subContainer. bind fills the header from the message's
 * ContentMessageData, then passes the inner content and its message to bindContent. Tapping the
 * content container opens the content detail page by content id and logs a click stat. The
 * long-press menu adds report, forward and multi-select after the parent's entries, then subclass
 * entries through addMenuItems.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.message.view.MessageLongPressMenu;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.model.im.ContentMessageContent;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.messageinfo.ContentMessageData;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

/**
 * 消息列表中的内容消息
 */
public abstract class IMBaseMessageContentViewHolder extends IMMessageBaseUserViewHolder implements View.OnClickListener {

    protected final LinearLayout subContainer;
    private TextView channelNameView;
    private TextView contentReplyCountView;
    private TextView authorView;
    private TextView dateView;

    public IMBaseMessageContentViewHolder(View itemView) {
        super(itemView);

        subContainer = itemView.findViewById(R.id.sub_container); // 用于插入不同类型的内容布局
        channelNameView = itemView.findViewById(R.id.tv_content_channel_name); // 频道名称
        contentReplyCountView = itemView.findViewById(R.id.tv_content_reply_count); // 回复数，x条回复
        authorView = itemView.findViewById(R.id.tv_content_author); // 转发人
        dateView = itemView.findViewById(R.id.tv_content_date); // 发送时间

        // The subclass content layout is inflated into the sub container while the constructor
        // runs, so getSubContentLayoutId() must not depend on subclass fields being set yet.
        inflater.inflate(getSubContentLayoutId(), subContainer, true);

        // Clicks go to contentContainer, which comes from the parent class, and not to
        // subContainer.
        contentContainer.setOnClickListener(this);
    }

    /**
     * Final, so subclasses change only the body, through getSubContentLayoutId.
     */
    @Override
    protected final int getContentLayoutId() {
        return R.layout.im_layout_message_list_content_container;
    }

    protected abstract int getSubContentLayoutId();

    @Override
    public void setData(MessageInfo data) {
        // setData and bind take the same path.
        bind(data);
    }

    @Override
    public void bind(MessageInfo data) {
        // A null message returns before anything is touched, leaving the previous binding in
        // place.
        if (null == data) {
            return;
        }

        super.bind(data);

        bindSelector(data);

        // The data object is cast without a type check, so only messages that carry
        // ContentMessageData may be bound here.
        final ContentMessageData contentMessageData = (ContentMessageData) data.getDataObject();
        if (null == contentMessageData || null == contentMessageData.content || null == contentMessageData.content.content) {
            // 没有可展示的内容时不显示
            return;
        }
        // isSelf, set by the parent class, picks the bubble drawable; it is applied only once
        // content is known to exist.
        contentContainer.setBackground(getContext().getResources().getDrawable(isSelf ? R.drawable.cg_chatbox_blue : R.drawable.cg_chatbox_gray));

        ContentMessageContent contentMessageContent = contentMessageData.content;
        MessageInfo contentMessageInfo = contentMessageData.content.content;

        channelNameView.setText(contentMessageContent.channelName);
        // Example: a replyCount of 3 shows "3条回复".
        contentReplyCountView.setText(contentMessageContent.replyCount + "条回复");
        authorView.setText(contentMessageContent.transferUserNickname);
        dateView.setText(TimeUtils.formatRelativeDate(contentMessageContent.sendTime));

        bindContent(contentMessageContent, contentMessageInfo);
    }

    @Override
    protected MessageLongPressMenu buildLongPressMenu() {
        // Parent entries come first, then report, forward (left out in landscape) and
        // multi-select, then subclass entries. This order sets the order of the popup.
        MessageLongPressMenu messageLongPressMenu = super.buildLongPressMenu();

        messageLongPressMenu.addReportItem();
        messageLongPressMenu.addForwardItem();
        messageLongPressMenu.addMultiSelectItem();
        addMenuItems(messageLongPressMenu);

        return messageLongPressMenu;
    }

    /**
     * 绑定内容区
     *
     * @param contentMessageContent 内容消息的实体
     * @param contentMessageInfo 内容中的消息
     */
    protected abstract void bindContent(ContentMessageContent contentMessageContent, MessageInfo contentMessageInfo);

    @Override
    public void onClick(View v) {
        MessageInfo m = getData();
        if (null == m) {
            return;
        }

        // This casts the data object straight to ContentMessageData and returns when it or its
        // content is null.
        final ContentMessageData contentMessageData = (ContentMessageData) m.getDataObject();
        if (null == contentMessageData || null == contentMessageData.content) {
            return;
        }
        ContentMessageContent contentMessageContent = contentMessageData.content;
        // Only the content id is passed to the detail page. The click stat is logged after the
        // jump is requested.
        final long contentId = contentMessageContent.contentId;

        PageType.socialGroupContentDetailPage.jumpWithParams(new BundleBuilder()
            .putLong("content_id", contentId)

            .getBundle());

        trackContentClick(m);
    }

    private void trackContentClick(MessageInfo m) {
        BizLogBuilder builder = BizLogBuilder.map(buildStatKey("mes_click"))
            .addBundle(statBundle)
            .putValue("condition", m.getDataType());
        // The url is added only for the custom_audit_url_card data type, where the data object is
        // read as a UrlParseResultMessage.
        if ("custom_audit_url_card".equals(m.getDataType())) {
            UrlParseResultMessage urlParseResultMessage = (UrlParseResultMessage) m.getDataObject();
            if (urlParseResultMessage != null) {
                builder.putValue("url", urlParseResultMessage.getUrl());
            }
        }
        builder.commitAsync();
    }
}
