/*
 * Describes one entry of the long-press message menu: either a built-in action chosen by its
 * title, or a custom item that wraps a MessageLongPressMenuItem. Built-in items take their icon,
 * sort order and stat name from the title. Custom items copy these from the wrapped item and set
 * CUSTOM_FLAG in the sort order. Clicks go through an ItemCallback listener, and custom items can
 * also report the chosen message back through dispatchResult.
 */
package com.renlaro.app.im.message.model;

import com.renlaro.app.im.R;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.model.im.MessageLongPressMenuItem;

public class MessageMenuItem {
    public static final String COPY = "复制";
    public static final String FORWARD = "转发";
    public static final String REPLY = "回复";
    public static final String RECALL = "撤回";
    public static final String DELETE = "删除";
    public static final String REPORT = "举报";
    public static final String MULTIPLE = "多选";

    /**
     * OR-ed into custom sort orders so that, in an ascending sort, custom items with a
     * non-negative order come after the built-ins, which use 1 to 6.
     */
    public static final int CUSTOM_FLAG = 0x10000000;

    public interface ItemCallback {
        void onAction();
    }

    public String title;
    public int iconRes;
    public int sortOrder;
    public String statName;

    // custom menu
    public MessageLongPressMenuItem menuItem;

    private ItemCallback listener;

    public MessageMenuItem(String title) {
        this.title = title;
        // Titles with no case, DELETE among them, keep iconRes 0, sortOrder 0 and statName null; a
        // null title throws NullPointerException in the string switch.
        switch (this.title) {
            case REPLY:
                this.iconRes = R.drawable.cg_im_longpre_reply;
                this.sortOrder = 1;
                this.statName = "reply";
                break;

            case FORWARD:
                this.iconRes = R.drawable.cg_im_longpre_transmit;
                this.sortOrder = 2;
                this.statName = "forward";
                break;

            case COPY:
                this.iconRes = R.drawable.cg_im_longpre_copy;
                this.sortOrder = 3;
                this.statName = "copy";
                break;

            case REPORT:
                this.iconRes = R.drawable.cg_im_longpre_report;
                this.sortOrder = 4;
                this.statName = "report";
                break;

            case RECALL:
                this.iconRes  = R.drawable.cg_im_longpre_withdraw;
                this.sortOrder = 5;
                this.statName = "recall";
                break;

            case MULTIPLE:
                this.iconRes = R.drawable.cg_im_longpre_multiple;
                this.sortOrder = 6;
                this.statName = "multiple";
                break;
        }
    }

    public MessageMenuItem(MessageLongPressMenuItem menuItem, int sortOrder) {
        this.menuItem = menuItem;
        this.title = menuItem.title;
        this.iconRes = menuItem.drawableId;
        this.statName = menuItem.statName;
        // For example, sortOrder 2 becomes 0x10000002, which places the item after every built-in
        // one.
        this.sortOrder = CUSTOM_FLAG | sortOrder;
    }

    public boolean isCustom() {
        return this.menuItem != null;
    }

    public void dispatchResult(MessageInfo info) {
        // Built-in items, a null message and a custom item without a callback all return without
        // effect.
        if (!isCustom() || info == null || this.menuItem.callback == null) {
            return;
        }

        this.menuItem.callback.onResult(new BundleBuilder()
                .putString("message_id", info.getMessageId())
                .putParcelable("message_info", info)
                .getBundle());
    }

    public void setListener(ItemCallback listener) {
        this.listener = listener;
    }

    public ItemCallback getListener() {
        return listener;
    }
}
