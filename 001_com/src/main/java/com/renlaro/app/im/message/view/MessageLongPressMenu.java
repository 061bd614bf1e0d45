/*
 * Builds and shows the popup menu for a long-pressed chat message. Callers create it with the
 * message and an action listener, may call setStatContext, chain the add...Item methods in the
 * order the entries should appear, and then call show. The entries live in one list that the popup
 * renders and that onItemClick indexes by position. Each click is matched on the entry's title
 * string: some actions run here (clipboard, report page, recall, delete), while others hand the
 * message and a numeric code to the listener. Stat events combine statPrefix with a key, the
 * extras bundle, the message data type and the message id.
 */
package com.renlaro.app.im.message.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.recall.RecallMessageResult;

import com.renlaro.app.im.message.model.MessageMenuItem;
import com.renlaro.app.im.message.viewholder.IMMessageBaseViewHolder;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.emoticon.emotion.Emotion;
import com.renlaro.app.model.im.MessageLongPressMenuItem;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.widget.EmotionPanelView;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageLongPressMenu {

    /**
     * Entries in display order. The popup is built from this list and click positions are looked
     * up in it, so the list and the popup must stay in step.
     */
    private final List<MessageMenuItem> menuItems = new ArrayList<>();
    private MessageInfo messageInfo;
    private IMMessageBaseViewHolder.MessageActionListener actionListener;
    private Bundle statExtras;
    /**
     * Text that the copy entry puts on the clipboard. addCopyItem sets it, a later call overwrites
     * it, and it stays empty if no copy entry was added.
     */
    private String copyText = "";
    /**
     * withPrefix puts this in front of every stat key. setStatContext never leaves it null.
     */
    private String statPrefix = "";
    // 是否横屏，横屏下隐藏转发等功能
    private boolean isLandscape;

    /**
     * Orientation is read once, from the application context, when the menu is built.
     * addForwardItem and addMultiSelectItem decide on this stored value.
     */
    public MessageLongPressMenu(MessageInfo messageInfo, IMMessageBaseViewHolder.MessageActionListener actionListener) {
        this.isLandscape = AppContext.getInstance().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.messageInfo = messageInfo;
        this.actionListener = actionListener;
    }

    /**
     * Call this before show, so that the longclick event logged inside show already carries the
     * prefix and extras. The handlers read both fields only when they fire.
     */
    public void setStatContext(String statPrefix, Bundle statExtras) {
        this.statPrefix = statPrefix;
        // 传入 null 时置为空串
        if (this.statPrefix == null) {
            this.statPrefix = "";
        }
        this.statExtras = statExtras;
    }

    /**
     * 长按
     * 复制文字
     * 复制成功后自动关闭窗口
     */

    public MessageLongPressMenu addCopyItem(String content) {
        // Only the title is stored. The click handler matches on this exact string, so the title
        // here and the case label must stay equal.
        menuItems.add(new MessageMenuItem("复制"));
        this.copyText = content;
        return this;
    }


    /**
     * 长按
     * 转发各种消息
     */
    public MessageLongPressMenu addForwardItem() {
        if (!isLandscape) {
            menuItems.add(new MessageMenuItem("转发"));
        }
        return this;
    }

    /**
     * 长按
     * 二次回复
     * 部分状态的消息不支持二次回复
     */
    public MessageLongPressMenu addReplyItem(MessageInfo messageInfo) {
        // This checks the message passed in, but the click handler replies to the message given to
        // the constructor. State 1, state 4 and null get no reply entry.
        if (messageInfo != null
            && (messageInfo.getState() != 1)
            && (messageInfo.getState() != 4)
        ) {
            menuItems.add(new MessageMenuItem("回复"));
        }
        return this;
    }

    /**
     * 长按
     * 举报消息
     */
    public MessageLongPressMenu addReportItem() {
        menuItems.add(new MessageMenuItem("举报"));
        return this;
    }

    /**
     * 长按
     * 支持撤回机制
     */
    public MessageLongPressMenu addRecallItem() {
        menuItems.add(new MessageMenuItem("撤回"));
        return this;
    }

    /**
     * 长按
     * 多选功能，横屏不支持
     */
    public MessageLongPressMenu addMultiSelectItem() {
        if (!isLandscape) {
            menuItems.add(new MessageMenuItem("多选"));
        }
        return this;
    }

    // 业务方添加的自定义项
    public MessageLongPressMenu addCustomItems(List<MessageLongPressMenuItem> items) {
        if (items == null) {
            return this;
        }
        // The index counts within this call only, so a second call starts again at 0. Each custom
        // item is wrapped together with its position in the given list.
        int i = 0;
        for (MessageLongPressMenuItem item : items) {
            menuItems.add(new MessageMenuItem(item, i++));
        }
        return this;
    }

    // 完成并显示
    public boolean show(View anchor, int x, int y) {
        // Returns false without building anything when no account is logged in. A true result
        // means the window was shown.
        if (!ServiceLocator.getAccountService().isLoggedIn()) {
            // 没有登录
            return false;
        }

        final IMMessageListPopup popup = new IMMessageListPopup(anchor.getContext(), menuItems);
        // Measuring with UNSPECIFIED gives the popup's natural height, and that height fixes the
        // window height below. The width wraps the content.
        popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        final PopupWindow popupWindow = new PopupWindow(
            popup,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            popup.getMeasuredHeight());

        // Focusable together with outside-touchable lets a tap outside the window or a back press
        // dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // When the emotion panel opens or closes, the popup is measured again and moved up if its
        // bottom would run past the screen.
        popup.setExpandListener(new EmotionPanelView.ExpandListener() {
            @Override
            public void onExpandChanged(boolean isExpand) {
                if (popupWindow.isShowing()) {
                    popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int popupHeight = popup.getMeasuredHeight();
                    int[] locations = new int[2];
                    popup.getLocationOnScreen(locations);
                    // Example: screen height 2000, popup top at 1500 and new height 700 give
                    // marginEnd -200, so the window is updated with y offset -200 from the anchor.
                    // If the popup fits, the offset is 0.
                    int marginEnd = DensityUtil.getScreenHeight() - (locations[1] + popupHeight);
                    int y = marginEnd < 0 ? marginEnd : 0;
                    popupWindow.update(anchor, 0, y, ViewGroup.LayoutParams.WRAP_CONTENT, popupHeight);
                }
                // The expand event is logged only when the panel opens, not when it closes.
                if (isExpand) {
                    BizLogBuilder.map(withPrefix(withPrefix("express_pannel_all")))
                        .addBundle(statExtras)
                        .putValue("condition", messageInfo.getDataType())
                        .putValue("k1", messageInfo.getMessageId())
                        .commitAsync();
                }
            }
        });

        popup.setOnClickListener(new IMMessageListPopup.PopupListener() {
            @Override
            public void onItemClick(int position) {
                // The popup was built from menuItems, so this position indexes the same list.
                final MessageMenuItem item = menuItems.get(position);
                // The click stat is sent before the action runs. trackOperationClick skips the
                // forward entry.
                trackOperationClick(item);
                switch (item.title) {
                    case "复制":
                        // Copies copyText as plain text. Success is logged at once because
                        // setPrimaryClip returns no result.
                        ClipboardManager cm = (ClipboardManager) anchor.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("Label", copyText);
                        cm.setPrimaryClip(clipData);
                        trackOperationSuccess(item);
                        ToastUtils.showAppShortToast("复制成功");
                        break;
                    case "转发":
                        // Forward and reply pass the message to the listener with codes 4 and 8,
                        // and log no success event here.
                        actionListener.onAction(messageInfo, 4);
                        break;
                    case "回复":
                        actionListener.onAction(messageInfo, 8);
                        break;
                    case "举报":
                        String userId = messageInfo.getAppUid();
                        String messageId = messageInfo.getMessageId();
                        // Opens the report page with the sender's app uid and the message id.
                        // Success is logged when the jump is requested, not when a report is
                        // filed.
                        PageType.reportPage.jumpWithParams(new BundleBuilder()
                            .putString("userId", userId)
                            .putString("message_id", messageId)
                            .getBundle());
                        trackOperationSuccess(item);
                        break;
                    case "撤回":
                        // Asks the conversation store to recall only this message id. Success is
                        // logged only in onSuccess, and a failure shows the returned message as a
                        // toast. The window is dismissed without waiting for either callback.
                        MessageCenter.getInstance().getConversationStore().fetchRecalledMessages(messageInfo.getChatType(), Collections.singletonList(messageInfo.getMessageId()), new DataResultCallback<RecallMessageResult>() {
                            @Override
                            public void onSuccess(RecallMessageResult data) {
                                trackOperationSuccess(item);
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                ToastUtils.showAppShortToast(msg);
                            }
                        });
                        break;
                    case "多选":
                        actionListener.onAction(messageInfo, 10);
                        trackOperationSuccess(item);
                        break;
                    case "删除":
                        // Removes only this one message through the conversation store, wrapped in
                        // a one-element list.
                        List<MessageInfo> messageInfos = new ArrayList<>();
                        messageInfos.add(messageInfo);
                        MessageCenter.getInstance().getConversationStore().removeMessages(messageInfos);
                        trackOperationSuccess(item);
                        break;
                    default:
                        // Any title not matched above ends up here. Only custom entries act, by
                        // passing the message to dispatchResult.
                        if (item.isCustom()) {
                            item.dispatchResult(messageInfo);
                        }
                        break;
                }
                // Dismissed after every click, whatever happens to async work started above.
                popupWindow.dismiss();
            }

            @Override
            public void onEmotionSelected(Emotion emotion) {
                // A reaction logs express_push at once and logs express_push_suc only if
                // sendAttribute succeeds. A failure is written to the log and shown as a toast
                // with text from ChannelKeyParser.rewriteKey.
                BizLogBuilder.map(withPrefix("express_push"))
                    .addBundle(statExtras)
                    .putValue("condition", messageInfo.getDataType())
                    .putValue("k1", messageInfo.getMessageId())
                    .commitAsync();
                MessageAttributeLayout.sendAttribute(messageInfo,
 emotion.name, new DataResultCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        BizLogBuilder.map(withPrefix("express_push_suc"))
                            .addBundle(statExtras)
                            .putValue("condition", messageInfo.getDataType())
                            .putValue("k1", messageInfo.getMessageId())
                            .commitAsync();
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        LogFacade.warnObject("handleMessageAttribute onFailure " + code + ", " + message);
                        ToastUtils.showAppShortToast("处理失败\n" + ChannelKeyParser.rewriteKey(code, message));
                    }
                });
                popupWindow.dismiss();
            }
        });
        // Shown as a drop-down under the anchor view. The longclick event is logged after the
        // window is up.
        popupWindow.showAsDropDown(anchor);
        BizLogBuilder.map(withPrefix("longclick"))
            .addBundle(statExtras)
            .putValue("condition", messageInfo.getDataType())
            .putValue("k1", messageInfo.getMessageId())
            .commitAsync();

        return true;
    }

    private String withPrefix(String v) {
        return statPrefix + v;
    }

    /**
     * Every menu stat uses the entry's statName as its condition. Only the reply entry also adds
     * k1.
     */
    private void trackOperation(String name, MessageMenuItem item) {
        BizLogBuilder builder = BizLogBuilder.map(withPrefix(name))
            .addBundle(statExtras)
            .putValue("condition", item.statName);
        switch (item.title) {
            case "回复":
                builder.putValue("k1", messageInfo.getAppUid()); //被回复人的ID
                break;
            default:
                break;
        }
        builder.commitAsync();
    }

    /**
     * Forward clicks log no mes_operate event; every other entry does.
     */
    private void trackOperationClick(MessageMenuItem item) {
        if ("转发".equals(item.title)) {
            return;
        }
        trackOperation("mes_operate", item);
    }

    private void trackOperationSuccess(MessageMenuItem item) {
        trackOperation("mes_operate_suc", item);
    }

    /**
     * Returns the same instance, so a chain can end in build() and then call show.
     */
    public MessageLongPressMenu build() {
        return this;
    }

}
