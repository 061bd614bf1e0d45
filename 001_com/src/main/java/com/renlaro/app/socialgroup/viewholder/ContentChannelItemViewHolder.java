/*
 * Base for content channel list rows: it binds the fields every row shares (author, time, reply
 * count, forward source, attribute row) and leaves the container for subclasses to fill. setData
 * routes into bindItem, which stores the item through the parent's setData so the click,
 * long-click, hide and attribute handlers can read it back with getData. Row events go to an
 * ItemActionListener from getListener, and attribute add and remove requests go to
 * ContentListModel keyed by the item's contentId.
 */
package com.renlaro.app.socialgroup.viewholder;

import com.renlaro.app.socialgroup.R;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.attitude.MessageAttribute;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.libraries.channel.FormatUtils;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.socialgroup.model.ContentListModel;
import com.renlaro.app.socialgroup.model.pojo.ContentChannelItem;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

public abstract class ContentChannelItemViewHolder extends BizLogItemViewHolder
        implements View.OnClickListener, View.OnLongClickListener, MessageAttributeLayout.AttributeActionHandler {

    protected final LayoutInflater inflater;
    /**
     * Resolved once in the constructor. The alpha-3 color paints the forward prefixes and the
     * alpha-2 color paints the names after them.
     */
    private final int colorAccentAlpha3;
    private final int colorAccentAlpha2;

    private final ImageView avatarView;
    private final TextView authorView;
    private final TextView timeView;
    private final TextView replyCountView;
    private final TextView originGroupView;

    private final TextView originAuthorView;
    protected final LinearLayout container;

    private final MessageAttributeLayout attributeLayout;

    private final View moreButton;

    @Override
    public void setData(Object data) {
        bindItem((ContentChannelItem) data);
    }

    public ContentChannelItemViewHolder(View itemView) {
        super(itemView);

        inflater = LayoutInflater.from(itemView.getContext());

        colorAccentAlpha3 = itemView.getResources().getColor(R.color.color_accent_alpha_3);
        colorAccentAlpha2 = itemView.getResources().getColor(R.color.color_accent_alpha_2);

        avatarView = (ImageView) itemView.findViewById(R.id.iv_author);

        authorView = (TextView) itemView.findViewById(R.id.tv_author);

        timeView = (TextView) itemView.findViewById(R.id.tv_time);

        replyCountView = (TextView) itemView.findViewById(R.id.tv_reply_count);

        originGroupView = (TextView) itemView.findViewById(R.id.tv_origin_group_info);

        originAuthorView = (TextView) itemView.findViewById(R.id.tv_origin_author_info);

        container = (LinearLayout) itemView.findViewById(R.id.ll_container);

        attributeLayout = (MessageAttributeLayout) itemView.findViewById(R.id.attribute_layout);

        moreButton = itemView.findViewById(R.id.iv_more);
        // Routes the attribute row's add and remove requests back to addAttribute and
        // removeAttribute below.
        attributeLayout.setActionHandler(this);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        // findViewById may return null for this id, so the button is only wired when found.
        // Tapping it behaves exactly like a long press on the whole row.
        if (moreButton != null) {
            moreButton.setOnClickListener(v -> ContentChannelItemViewHolder.this.onMoreClick(itemView, v));
        }
    }

    private void onMoreClick(View itemView, View v) {
        onLongClick(itemView);
    }

    public void setLoggedIn(boolean loggedIn) {
        // Without a login nothing can be added, so an empty attribute row is hidden.
        attributeLayout.setHideIfEmpty(!loggedIn);
    }

    /**
     * The more button is shown only in fullscreen and is removed from layout otherwise.
     */
    public void onFullscreenChanged(boolean isFullscreen) {
        if (moreButton != null) {
            moreButton.setVisibility(isFullscreen ? View.VISIBLE : View.GONE);
        }
    }

    public void bindItem(ContentChannelItem item) {
        // The parent's setData stores the item for getData; calling this class's setData instead
        // would loop back into bindItem.
        super.setData(item);
        // 基础信息处理
        if (item.userInfo != null) {
            ImageLoadHelper.loadImage(avatarView, item.userInfo.avatar);

            authorView.setText(item.userInfo.name);
        }

        // sendTime is shown in relative form, and the reply count is formatted before a fixed
        // suffix is appended.
        timeView.setText(TimeUtils.formatRelativeDateTime(item.sendTime));

        replyCountView.setText(FormatUtils.formatCount(item.replyCount) + "条回复");

        if (item.originInfo == null) {
            originGroupView.setText(null);
            originAuthorView.setText(null);
        } else {
            // 构造转发信息
            if (item.originGroupString == null && !TextUtils.isEmpty(item.originInfo.originSocialChannelName)) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                int start = stringBuilder.length();
                stringBuilder.append("转发自");
                stringBuilder.setSpan(new ForegroundColorSpan(colorAccentAlpha3), start, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                start = stringBuilder.length();
                stringBuilder.append(item.originInfo.originSocialChannelName);
                stringBuilder.setSpan(new ForegroundColorSpan(colorAccentAlpha2), start, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                item.originGroupString = stringBuilder;
            }

            originGroupView.setText(item.originGroupString);

            // 构造转发作者信息
            if (item.originAuthorString == null && !TextUtils.isEmpty(item.originInfo.transferUserNickname)) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                int start = stringBuilder.length();
                stringBuilder.append("by");
                stringBuilder.setSpan(new ForegroundColorSpan(colorAccentAlpha3), start, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                start = stringBuilder.length();
                stringBuilder.append(item.originInfo.transferUserNickname);
                stringBuilder.setSpan(new ForegroundColorSpan(colorAccentAlpha2), start, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                item.originAuthorString = stringBuilder;
            }

            originAuthorView.setText(item.originAuthorString);
        }

        attributeLayout.setData(item.content);

        // The listener is cast to ItemActionListener, so whatever is set as listener must
        // implement it. Without a listener, the stat bundle is left unchanged.
        ItemActionListener actionListener = (ItemActionListener) getListener();
        if (actionListener != null) {
            attributeLayout.setStatBundle(actionListener.getStatBundle(item));
        }
    }

    @Override
    public void onClick(View v) {
        ContentChannelItem item = (ContentChannelItem) getData();
        if (item == null) return;

        // Only clicks on the row itself reach onItemClick; subclasses handle their own child views
        // and defer other clicks here.
        if (v == itemView) {
            ItemActionListener listener = (ItemActionListener) getListener();
            if (listener != null) {
                listener.onItemClick(item);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        ContentChannelItem item = (ContentChannelItem) getData();
        // Returns false, leaving the event unconsumed, when no item is bound, the view is not the
        // row, or there is no listener; otherwise the listener's answer is returned.
        if (item == null) return false;
        if (v == itemView) {
            ItemActionListener listener = (ItemActionListener) getListener();
            if (listener != null) {
                return listener.onItemLongClick(itemView, item);
            }
        }
        return false;
    }

    @Override
    protected void onBecomeHidden() {
        super.onBecomeHidden();

        // After the parent's handling, the listener is told which item was hidden; nothing is
        // reported if no item is bound.
        ContentChannelItem item = (ContentChannelItem) getData();
        if (item == null) return;

        ItemActionListener listener = (ItemActionListener) getListener();
        if (listener != null) {
            listener.onItemDetached(item);
        }
    }

    @Override
    public void addAttribute(MessageInfo messageInfo, String content, DataResultCallback<String> callback) {
        ContentChannelItem item = (ContentChannelItem) getData();
        // With no bound item, the callback fails at once with an empty code and a short message,
        // and no request is made.
        if (item == null) {
            callback.onFailure("", "null data");
            return;
        }

        // The boolean is false for adding, where the new attribute text is passed, and true for
        // removing, where the existing attribute's id is passed instead.
        ContentListModel.updateContentAttribute(item.contentId, content, false, callback);
    }

    @Override
    public void removeAttribute(MessageInfo messageInfo, MessageAttribute attribute, DataResultCallback<String> callback) {
        ContentChannelItem item = (ContentChannelItem) getData();
        if (item == null) {
            callback.onFailure("", "null data");
            return;
        }

        ContentListModel.updateContentAttribute(item.contentId, attribute.attributeId, true, callback);
    }

    /**
     * Callbacks the holder's listener must provide: row click, long click anchored on the row view
     * (returning whether it was handled), notice when a row is hidden, and the statistics bundle
     * handed to the attribute row.
     */
    public interface ItemActionListener {

        void onItemClick(ContentChannelItem contentChannelItem);

        boolean onItemLongClick(View anchorView, ContentChannelItem contentChannelItem);

        void onItemDetached(ContentChannelItem contentChannelItem);

        Bundle getStatBundle(ContentChannelItem contentChannelItem);
    }


}
