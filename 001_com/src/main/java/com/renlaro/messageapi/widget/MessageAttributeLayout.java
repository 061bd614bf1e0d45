/*
 * Shows a message's emotion attributes as a wrapping row of icon-and-count items, followed by an
 * add button that opens an emotion picker. setData takes the attribute list from the message's
 * MessageData, and refreshViews rebuilds the children from it, reusing item holders. A click first
 * passes the account's bind-phone check. Then an item toggles the current user's attribute, and
 * the add button opens the picker. Requests go through an AttributeActionHandler, which falls back
 * to the conversation store. On success, and unless ignoreAutoRefresh is set, the local list is
 * changed in place and the views are refreshed. The static sendAttribute makes the same
 * add-or-remove choice for callers that have no view.
 */
package com.renlaro.messageapi.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageData;
import cn.gardero.im.core.entity.message.attitude.AppUidWithTime;
import cn.gardero.im.core.entity.message.attitude.MessageAttribute;

import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.libraries.channel.ActionTarget;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.emoticon.emotion.Emotion;
import com.renlaro.app.libraries.emoticon.emotion.EmotionManager;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息的喜欢布局
 *
 */

public class MessageAttributeLayout extends FlexboxLayout {

    /**
     * Pool of item holders that only grows: holder i is bound to attribute i, and holders beyond
     * the current list size are detached from the layout but kept for reuse.
     */
    private final List<AttributeItemHolder> itemHolders = new ArrayList<>();
    private final LayoutInflater inflater;
    /**
     * Uses the same item layout as the attribute items, with the count hidden and a fixed emoji
     * icon; onClick tells it apart from the other holders by identity.
     */
    private final AttributeItemHolder addButtonHolder;

    /**
     * Refers to the list object held by the message's MessageData, so the in-place edits made in
     * the request callbacks change that data as well.
     */
    private List<MessageAttribute> attributes;
    private MessageInfo messageInfo;
    /**
     * hideIfEmpty is read only inside refreshViews, so a change shows on the next refresh;
     * ignoreAutoRefresh skips both the local list update and the refresh after a successful
     * request.
     */
    private boolean hideIfEmpty, ignoreAutoRefresh;
    private AttributeActionHandler actionHandler;
    /**
     * While this is null, logStat records nothing.
     */
    private Bundle statBundle;

    public MessageAttributeLayout(Context context) {
        this(context, null);
    }

    public MessageAttributeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageAttributeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be assigned before addButtonHolder is built, because the AttributeItemHolder
        // constructor inflates its view through this inflater.
        inflater = LayoutInflater.from(context);
        addButtonHolder = new AttributeItemHolder();
        addButtonHolder.countText.setVisibility(GONE);
        addButtonHolder.icon.setImageResource(R.drawable.cg_show_icon_emoji);
        setFlexWrap(FlexWrap.WRAP);
        setAlignItems(AlignItems.FLEX_START);
        setAlignContent(AlignContent.FLEX_START);
        // With SHOW_DIVIDER_MIDDLE this drawable separates neighbouring children only, so none
        // appears before the first or after the last item.
        setDividerDrawable(getResources().getDrawable(R.drawable.mc_message_attribute_divider));
        setShowDivider(SHOW_DIVIDER_MIDDLE);
    }

    public void setStatBundle(Bundle statBundle) {
        this.statBundle = statBundle;
    }

    /**
     * 数据设置
     *
     * @param messageInfo 数据
     */
    public void setData(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
        MessageData messageData = null;
        if (messageInfo == null) {
            this.attributes = null;
        } else {
            try {
                // Casting a data object of another type throws ClassCastException; it is logged,
                // and the layout then treats the message as having no attributes.
                messageData = (MessageData) messageInfo.getDataObject();
            } catch (Exception e) {
                LogFacade.warnObject(e);
            }
            this.attributes = messageData != null ? messageData.attributes : null;
        }
        refreshViews();
    }

    public void setHideIfEmpty(boolean hideIfEmpty) {
        // Does not refresh the layout by itself; call it before setData for it to affect the
        // current content.
        this.hideIfEmpty = hideIfEmpty;
    }

    public void setIgnoreAutoRefresh(boolean ignoreAutoRefresh) {
        this.ignoreAutoRefresh = ignoreAutoRefresh;
    }

    public void setActionHandler(AttributeActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    private void refreshViews() {
        // The add button is detached first and appended again at the end, so new attribute items
        // added below never land after it.
        if (addButtonHolder.view.getParent() == this) {
            removeView(addButtonHolder.view);
        }
        List<MessageAttribute> attributes = this.attributes;
        if (attributes == null || attributes.isEmpty()) {
            // Every holder view is detached, and the hidden case returns before the add button is
            // re-added; only the non-empty branch sets VISIBLE.
            removeAllViews();
            if (hideIfEmpty) {
                setVisibility(GONE);
                return;
            }
        } else {
            // 复用已有的holder，数量不够时新建holder
            int index;
            AttributeItemHolder holder;
            MessageAttribute attribute;
            // Example: 3 attributes and 5 pooled holders rebind holders 0 to 2 and detach holders
            // 3 and 4; 6 attributes create one new holder at index 5.
            for (index = 0; index < attributes.size(); index++) {
                attribute = attributes.get(index);
                if (index < itemHolders.size()) {
                    holder = itemHolders.get(index);
                } else {
                    holder = new AttributeItemHolder();
                    itemHolders.add(holder);
                }
                holder.bind(attribute);
                // Holders that are still attached keep their place; adding a view that already has
                // a parent would throw IllegalStateException.
                if (holder.view.getParent() == null) {
                    this.addView(holder.view);
                }
            }
            // 新的数据少于holder，移除多余的holder。
            if (attributes.size() < itemHolders.size()) {
                for (index = attributes.size(); index < itemHolders.size(); index++) {
                    holder = itemHolders.get(index);
                    if (holder.view.getParent() != null) {
                        this.removeView(holder.view);
                    }
                }
            }

            setVisibility(VISIBLE);
        }

        addView(addButtonHolder.view);
    }

    private void logStat(String action) {
        Bundle bundle = statBundle;
        if (bundle == null) {
            return;
        }
        // Each event carries the caller's bundle; when a message is set, its data type is added as
        // "condition" and its message id as "k1".
        BizLogBuilder builder = BizLogBuilder.map(action).addBundle(bundle);
        if (messageInfo != null) {
            builder.putValue("condition", messageInfo.getDataType())
                    .putValue("k1", messageInfo.getMessageId());
        }
        builder.commitAsync();
    }

    private void showEmotionPicker() {

        // Inflating against this layout, without attaching it, gives the root layout params, whose
        // width and height then size the popup.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.mc_select_attribute_layout, this, false);
        final PopupWindow popupWindow = new PopupWindow(rootView, rootView.getLayoutParams().width, rootView.getLayoutParams().height);
        EmotionPanelView emotionPanelView = (EmotionPanelView) rootView.findViewById(R.id.emotion_panel);
        emotionPanelView.setup(new EmotionPanelView.EmotionSelectListener() {
            @Override
            public void onDeleteClick() {
            }

            @Override
            public void onEmotionSelected(Emotion emotion) {
                MessageAttribute attribute = null;
                List<MessageAttribute> attributes = MessageAttributeLayout.this.attributes;
                if (attributes != null) {
                    // A picked emotion whose name matches an existing attribute id goes through
                    // toggleAttribute, so picking one the user already chose removes it; an
                    // unmatched name is added as a new attribute.
                    for (MessageAttribute item : attributes) {
                        if (TextUtils.equals(emotion.name, item.attributeId)) {
                            attribute = item;
                            break;
                        }
                    }
                }
                if (attribute == null) {
                    pushAttributeId(emotion.name);
                } else {
                    toggleAttribute(attribute);
                }
                popupWindow.dismiss();
            }
        }, 2);

        // Focus, outside touch and a transparent background together let the popup take key input
        // and close when touched outside.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(addButtonHolder.view);

        logStat("association_express_pannel_all");


    }

    /**
     * If the current user's uid is already in the attribute's appUids, the attribute is removed
     * through pushAttribute; otherwise it is added through pushAttributeId.
     */
    private void toggleAttribute(MessageAttribute attribute) {
        if (attribute == null) {
            return;
        }
        if (containsAppUid(attribute, String.valueOf(ServiceLocator.getAccountService().getUid()))) {
            pushAttribute(attribute);
        } else {
            pushAttributeId(attribute.attributeId);
        }
    }

    /**
     * Sends a removal request through the handler's removeAttribute, using a new
     * DefaultActionHandler whenever none has been set.
     */
    private void pushAttribute(final MessageAttribute attribute) {
        if (attribute == null || TextUtils.isEmpty(attribute.attributeId)) {
            return;
        }
        logStat("association_express_push");
        AttributeActionHandler actionHandler = this.actionHandler;
        if (actionHandler == null) {
            actionHandler = new DefaultActionHandler();
        }
        // Captured before the request so the success callback removes the same uid that was
        // current when the click happened.
        final String userId = String.valueOf(ServiceLocator.getAccountService().getUid());
        actionHandler.removeAttribute(messageInfo, attribute, new DataResultCallback<String>() {
            @Override
            public void onSuccess(String body) {
                logStat("association_express_push_suc");
                if (!ignoreAutoRefresh) {
                    List<MessageAttribute> attributes = MessageAttributeLayout.this.attributes;
                    if (attributes != null) {
                        // Example: count 1 with appUids [me] becomes count 0 with an empty list,
                        // so the entry is dropped; count 3 with two uids keeps the entry at count
                        // 2.
                        attribute.count--;
                        removeAppUid(attribute, userId);
                        if (attribute.count <= 0 || attribute.appUids == null || attribute.appUids.isEmpty()) {
                            attributes.remove(attribute);
                        }
                    }
                    // Runs even when the local list is null, so the views are still rebuilt after
                    // a successful request.
                    refreshViews();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LogFacade.warnObject((Object) ("MessageAttribute remove onFailure " + code + ", " + message));
                ToastUtils.showAppShortToast("取消表态失败\n" + ChannelKeyParser.rewriteKey(code, message));
            }
        });
    }

    /**
     * Sends an add request for the id through the handler's addAttribute; empty ids are ignored
     * before anything is logged or sent.
     */
    private void pushAttributeId(final String attributeId) {
        if (TextUtils.isEmpty(attributeId)) {
            return;
        }
        logStat("association_express_push");
        AttributeActionHandler actionHandler = this.actionHandler;
        if (actionHandler == null) {
            actionHandler = new DefaultActionHandler();
        }
        final String userId = String.valueOf(ServiceLocator.getAccountService().getUid());
        actionHandler.addAttribute(messageInfo, attributeId, new DataResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                logStat("association_express_push_suc");
                if (!ignoreAutoRefresh) {
                    List<MessageAttribute> attributes = MessageAttributeLayout.this.attributes;
                    MessageAttribute existAttribute = null;
                    if (attributes != null) {
                        for (MessageAttribute attribute : attributes) {
                            if (TextUtils.equals(attributeId, attribute.attributeId)) {
                                existAttribute = attribute;
                                break;
                            }
                        }
                    }
                    // An id that is not yet listed becomes a new entry at the front, with count 1,
                    // its name equal to its id and the current uid as its only appUid.
                    if (existAttribute == null) {
                        existAttribute = new MessageAttribute();
                        existAttribute.attributeId = attributeId;
                        existAttribute.attributeName = attributeId;
                        existAttribute.count = 1;
                        existAttribute.appUids = new ArrayList<>();
                        existAttribute.appUids.add(new AppUidWithTime(userId));
                        if (attributes == null) {
                            attributes = new ArrayList<>();
                            // The new list is stored only in this layout's field, not in the
                            // message's MessageData.
                            MessageAttributeLayout.this.attributes = attributes;
                        }
                        attributes.add(0, existAttribute);
                    } else {
                        // An existing entry gains one count and one uid; the uid is appended even
                        // if it is already present.
                        existAttribute.count++;
                        if (existAttribute.appUids == null) {
                            existAttribute.appUids = new ArrayList<>();
                        }
                        existAttribute.appUids.add(new AppUidWithTime(userId));
                    }

                    refreshViews();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                LogFacade.warnObject((Object) ("MessageAttribute add onFailure " + code + ", " + message));
                ToastUtils.showAppShortToast("表态失败\n" + ChannelKeyParser.rewriteKey(code, message));
            }
        });
    }

    /**
     * Holds one inflated item view and the attribute it shows; it is its own click listener, so
     * one class serves both attribute items and the add button.
     */
    private class AttributeItemHolder implements View.OnClickListener {
        private final View view;
        private final ImageView icon;
        private final TextView countText;
        private MessageAttribute attribute;

        AttributeItemHolder() {
            view = inflater.inflate(R.layout.mc_message_attribute_item, MessageAttributeLayout.this, false);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            countText = (TextView) view.findViewById(R.id.tv_count);
            view.setOnClickListener(this);
        }

        void bind(MessageAttribute attribute) {
            this.attribute = attribute;

            // A null attribute leaves the previous text, icon and selected state in place.
            if (attribute != null) {
                countText.setText(String.valueOf(attribute.count));
                int emotionRes = EmotionManager.INSTANCE.getEmotionRes(attribute.attributeId);
                // An id with no emotion resource (result 0 or less) shows an empty icon instead of
                // keeping an old image.
                if (emotionRes > 0) {
                    icon.setImageResource(emotionRes);
                } else {
                    icon.setImageDrawable(null);
                }
                // Selected marks the items the current user has already chosen, and the item
                // layout can style them differently.
                view.setSelected(containsAppUid(attribute, String.valueOf(ServiceLocator.getAccountService().getUid())));
            }
        }

        @Override
        public void onClick(View v) {
            // The action runs only in onSuccess of the bind-phone check; errors and cancellation
            // leave everything unchanged.
            ServiceLocator.getAccountService().checkBindPhone(LoginOptions.create("attribute"), new BindPhoneCallback() {
                @Override
                public void onSuccess() {
                    // The holder is compared by identity with addButtonHolder, so only the add
                    // button opens the picker.
                    if (AttributeItemHolder.this == addButtonHolder) {
                        showEmotionPicker();
                    } else {
                        toggleAttribute(attribute);
                    }
                }

                @Override
                public void onError(String s, int i, String s1) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Adds no members of its own; the addAttribute and removeAttribute methods come from
     * ActionTarget, as DefaultActionHandler shows.
     */
    public interface AttributeActionHandler extends ActionTarget {
    }

    /**
     * Forwards add and remove to the same static senders that sendAttribute uses, so a layout with
     * no handler set behaves like sendAttribute.
     */
    private static class DefaultActionHandler implements AttributeActionHandler {
        @Override
        public void addAttribute(MessageInfo messageInfo, String messageAttribute, DataResultCallback<String> resultCallback) {
            sendNewAttribute(messageInfo, messageAttribute, resultCallback);
        }

        @Override
        public void removeAttribute(MessageInfo messageInfo, MessageAttribute messageAttribute, DataResultCallback<String> resultCallback) {
            sendExistingAttribute(messageInfo, messageAttribute, resultCallback);
        }
    }

    /**
     * resultCallback must not be null, since the failure paths call it directly with an empty
     * code; the decision below uses the message's current data, not any layout's list.
     */
    public static void sendAttribute(MessageInfo info, String attributeId, DataResultCallback<String> resultCallback) {
        if (info == null || TextUtils.isEmpty(attributeId)) {
            resultCallback.onFailure("", "null params");
            return;
        }

        MessageData messageData = (MessageData) info.getDataObject();
        if (messageData == null) {
            resultCallback.onFailure("", "null message data");
            return;
        }

        MessageAttribute attribute = null;
        List<MessageAttribute> attributes = messageData.attributes;
        if (attributes != null) {
            for (MessageAttribute item : attributes) {
                if (TextUtils.equals(attributeId, item.attributeId)) {
                    attribute = item;
                    break;
                }
            }
        }
        // No matching entry means add; a match that contains the current uid means remove; a match
        // without it means add.
        if (attribute == null) {
            sendNewAttribute(info, attributeId, resultCallback);
        } else if (containsAppUid(attribute, String.valueOf(ServiceLocator.getAccountService().getUid()))) {
            sendExistingAttribute(info, attribute, resultCallback);
        } else {
            sendNewAttribute(info, attributeId, resultCallback);
        }
    }

    private static void sendNewAttribute(MessageInfo messageInfo, String attributeId, DataResultCallback<String> resultCallback) {
        // The attribute id is passed as both the id and the name, matching the local entries
        // created in pushAttributeId, whose attributeName equals the id.
        MessageCenter.getInstance().getConversationStore().addMessageAttribute(String.valueOf(ServiceLocator.getAccountService().getUid()), messageInfo, false, attributeId, attributeId, null, resultCallback);
    }

    private static void sendExistingAttribute(MessageInfo messageInfo, MessageAttribute attribute, DataResultCallback<String> resultCallback) {
        MessageCenter.getInstance().getConversationStore().removeMessageAttribute(String.valueOf(ServiceLocator.getAccountService().getUid()), messageInfo, false, attribute.attributeId, attribute.attributeId, null, resultCallback);
    }

    /**
     * Returns false for a null attribute or a null or empty uid list, skips null entries, and
     * compares uids as strings against the account uid.
     */
    private static boolean containsAppUid(MessageAttribute attribute, String appUid) {
        if (attribute == null
                || attribute.appUids == null
                || attribute.appUids.isEmpty()) {
            return false;
        }
        for (AppUidWithTime item : attribute.appUids) {
            if (item != null && TextUtils.equals(item.appUid, appUid)) {
                return true;
            }
        }
        return false;
    }

    private static void removeAppUid(MessageAttribute attribute, String appUid) {
        if (attribute == null
                || attribute.appUids == null
                || attribute.appUids.isEmpty()) {
            return;
        }
        // Uses the iterator so entries can be removed while looping without
        // ConcurrentModificationException; every matching entry is removed, duplicates included.
        Iterator<AppUidWithTime> iter = attribute.appUids.iterator();
        while (iter.hasNext()) {
            AppUidWithTime item = iter.next();
            if (item != null && TextUtils.equals(item.appUid, appUid)) {
                iter.remove();
            }
        }
    }
}
