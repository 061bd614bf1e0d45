/*
 * Binds a text message, turning its mention ranges into link spans before linkifying. It also
 * builds a long-press menu that places a copy item ahead of the standard actions.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageTextData;

import com.renlaro.app.businessbase.ui.LinkText;
import com.renlaro.app.im.message.view.MessageLongPressMenu;
import com.renlaro.app.im.message.view.TextLinkSpan;
import com.renlaro.messageapi.messageinfo.Mention;
import com.renlaro.messageapi.messageinfo.MessageMentionData;

import java.util.List;

public class IMMessageTextViewHolder extends IMMessageBaseUserViewHolder {

    /**
     * Overwritten in the constructor with the text view found inside contentContainer.
     */
    private TextView contentView = findView(R.id.tv_content);

    public IMMessageTextViewHolder(View itemView) {
        super(itemView);
        contentView = contentContainer.findViewById(R.id.tv_content);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.im_layout_message_text;
    }

    @Override
    public void bind(MessageInfo data) {
        if (data == null) {
            return;
        }

        super.bind(data);

        contentContainer.setBackground(getContext().getResources().getDrawable(
            isSelf ? R.drawable.cg_chatbox_blue : R.drawable.cg_chatbox_gray));

        MessageMentionData dataObject = (MessageMentionData) data.getDataObject();
        if (dataObject != null) {
            String content = dataObject.content;

            List<Mention> mentions = dataObject.mentionList;
            // Each mention covers content from getStart up to getEnd. A mention-all gets
            // TextLinkSpan(true), and any other mention gets a span carrying its uid. With no
            // mentions the raw content is linkified.
            if (mentions != null && mentions.size() > 0) {
                SpannableString spannableString = new SpannableString(content);
                for (Mention mention : mentions) {
                    if (mention.isMentionAll()) {
                        spannableString.setSpan(new TextLinkSpan(true),
                            mention.getStart(), mention.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableString.setSpan(new TextLinkSpan(mention.getUid()),
                            mention.getStart(), mention.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                LinkText.linkify(contentView, spannableString);
            } else {
                LinkText.linkify(contentView, content);
            }
        }
    }

    /**
     * With no bound message, the menu is returned empty and unbuilt.
     */
    @Override
    protected MessageLongPressMenu buildLongPressMenu() {
        MessageInfo data = getData();
        MessageLongPressMenu menu = new MessageLongPressMenu(data, (MessageActionListener) getListener());
        if (data == null) {
            return menu;
        }

        MessageTextData dataObject = (MessageTextData) data.getDataObject();

        menu.setStatContext(statPrefix, statBundle);

        // The copy item receives the plain content and is added before build(), while the
        // remaining items are added after it.
        menu.addCopyItem(dataObject.content);

        menu.build();

        menu.addForwardItem();
        menu.addReplyItem(data);
        menu.addReportItem();

        // Recall is offered only when canManage approves this message.
        if (canManage(data)) {
            menu.addRecallItem();
        }

        menu.addMultiSelectItem();

        addMenuItems(menu);

        return menu;
    }
}
