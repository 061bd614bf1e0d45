/*
 * Renders a parsed link preview card with image, title, description and URL. Tapping the card
 * reports action 7 when a URL is present. Its long-press menu adds copying that URL.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.message.view.MessageLongPressMenu;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

public class IMMessageUrlViewHolder extends IMMessageBaseUserViewHolder {

    private TextView titleView4;
    private TextView descView;
    private ImageLoadView iconView;
    private TextView urlView;

    public IMMessageUrlViewHolder(View itemView) {
        super(itemView);

        titleView4 = findView(R.id.tv_page_title);
        descView = findView(R.id.tv_page_des);
        iconView = findView(R.id.iv_page_icon);
        urlView = findView(R.id.tv_url);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.im_layout_message_list_url_card;
    }

    @Override
    public void bind(MessageInfo data) {
        if (data == null) {
            return;
        }

        super.bind(data);

        contentContainer.setBackground(getContext().getResources().getDrawable(
            isSelf ? R.drawable.cg_chatbox_blue : R.drawable.cg_chatbox_gray));

        UrlParseResultMessage dataObject = (UrlParseResultMessage) data.getDataObject();
        if (dataObject != null) {
            // The icon is hidden when there is no image URL, so the card collapses instead of
            // showing an empty slot.
            String url = dataObject.getImage();
            if (url != null) {
                iconView.setVisibility(View.VISIBLE);
                ImageLoadHelper.loadImage(iconView, url);
            } else {
                iconView.setVisibility(View.GONE);
            }
            String title = dataObject.title;
            // Title and description fall back to empty strings so a recycled holder never shows
            // another card's text.
            if (title != null) {
                titleView4.setText(title);
            } else {
                titleView4.setText("");
            }
            String desc = dataObject.getDesc();
            if (desc != null) {
                descView.setText(desc);
            } else {
                descView.setText("");
            }
            String finalUrl = dataObject.getUrl();
            urlView.setText(finalUrl);
            // An empty URL clears any click handler left from an earlier bind. Otherwise a tap
            // goes to onCardClick.
            if (TextUtils.isEmpty(finalUrl)) {
                contentContainer.setOnClickListener(null);
            } else {
                contentContainer.setOnClickListener((v) -> onCardClick(data, v));
            }
        }
    }

    /**
     * The listener is looked up at click time. With a null listener the tap is ignored.
     */
    private void onCardClick(MessageInfo message, View v) {
        MessageActionListener listener = (MessageActionListener) getListener();
        if (listener != null) {
            // 7: url card clicked
            listener.onAction(message, 7);
        }
    }

    @Override
    protected MessageLongPressMenu buildLongPressMenu() {
        MessageInfo data = getData();
        MessageLongPressMenu menu = new MessageLongPressMenu(data, (MessageActionListener) getListener());
        if (data == null) {
            return menu;
        }

        // This data object may be null. In that case the copy item is skipped, but every other
        // item is still added.
        UrlParseResultMessage dataObject = (UrlParseResultMessage) data.getDataObject();

        menu.setStatContext(statPrefix, statBundle);

        menu.build();

        menu.addForwardItem();
        if (dataObject != null)
            menu.addCopyItem(dataObject.getUrl());
        menu.addReplyItem(data);
        menu.addReportItem();

        if (canManage(data)) {
            menu.addRecallItem();
        }

        menu.addMultiSelectItem();

        addMenuItems(menu);

        return menu;
    }
}
