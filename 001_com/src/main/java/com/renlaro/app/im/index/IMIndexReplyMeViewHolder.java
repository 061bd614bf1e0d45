/*
 * Binds the "reply_me" row of the message index: its icon, its lastMessage text as the title, and
 * an unread badge. Clicking the row opens the reply page and commits two click logs.
 */
package com.renlaro.app.im.index;

import com.renlaro.app.im.R;
import android.view.View;
import android.widget.TextView;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.im.index.model.ConversationItem;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.stat.BizLogBuilder;

public class IMIndexReplyMeViewHolder extends BizLogItemViewHolder<ConversationItem> implements View.OnClickListener {
    private final ImageLoadView icon;
    private final TextView title;
    private final TextView unreadCount;

    public IMIndexReplyMeViewHolder(View itemView) {
        super(itemView);
        icon = (ImageLoadView)itemView.findViewById(R.id.iv_icon);
        title = (TextView)itemView.findViewById(R.id.tv_title);
        unreadCount = (TextView)itemView.findViewById(R.id.tv_unread_count);
        // The whole row is the click target, handled by onClick below.
        itemView.setOnClickListener(this);
    }

    @Override
    public void setData(ConversationItem item) {
        super.setData(item);
        if (item == null) { return; }

        // The badge is hidden when the count is 0 or less. Counts from 1 to 99 show the number,
        // and larger counts show a placeholder; for example, 150 shows "···".
        if (item.unreadCount > 0) {
            unreadCount.setText(item.unreadCount > 99 ? "···" : String.valueOf(item.unreadCount));
            unreadCount.setVisibility(View.VISIBLE);
        } else {
            unreadCount.setVisibility(View.GONE);
        }

        ImageLoadHelper.loadImage(icon, item.avatar);
        title.setText(item.lastMessage);
    }

    @Override
    public void onClick(View v) {
        ConversationItem data = getData();
        // A click with no bound item does nothing and logs nothing.
        if (data == null) {return;}
        PageType.imReplyMePage.jump();
        BizLogBuilder.map("block_click").putValue("element", "chat").putValue("type", "reply_me").commitAsync();
        BizLogBuilder.map("im_reply_click").commitAsync();
    }
}
