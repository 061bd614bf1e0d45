/*
 * Maps each MessageInfo in a message detail list to an integer view type and registers a holder
 * creator for every type that mapping can produce. The constructor gives MultiTypeHolderFactory a
 * type resolver that calls computeViewType. computeViewType picks a base code from the message
 * state or data type, then keeps it positive, negates it or multiplies it by 100 according to the
 * item's position and thread data. registerViewHolders fills the factory returned by
 * getHolderFactory with three families of creators: positive codes get fully wired holders,
 * negative codes get plain holders, and codes in the hundreds get plain holders switched to
 * selectable mode. A created-listener then hands the item event listener to each new holder.
 */
package com.renlaro.app.im.detailvm.mainpage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.hradapter.viewholder.HolderFactory;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageData;

import com.renlaro.app.im.databinding.ImLayoutDetailMessageListSubTextBinding;
import com.renlaro.app.libraries.channel.AllCountViewHolder;
import com.renlaro.app.libraries.channel.BaseDetailViewHolder;
import com.renlaro.app.libraries.channel.ImageViewHolder;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.MessageStat;
import com.renlaro.app.libraries.channel.MultiImageTextViewHolder;
import com.renlaro.app.libraries.channel.RecallViewHolder;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.TextViewHolder;
import com.renlaro.app.libraries.channel.UnsupportViewHolder;
import com.renlaro.app.libraries.channel.UrlCardViewHolder;
import com.renlaro.app.libraries.channel.VideoViewHolder;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

import java.util.List;
import java.util.Objects;

class MessageListAdapter extends ReplyAdapter<MessageInfo> {

    private static final int MULTIPLIER = 100;

    /**
     * The selectable flag is captured by the resolver lambda, so it fixes the type scheme for the
     * adapter's lifetime. Creators for the resulting types are added only later, by
     * registerViewHolders.
     */
    public MessageListAdapter(@NonNull Context context, boolean selectable) {
        super(context, new MultiTypeHolderFactory<>((list, i) -> resolveViewType(selectable, list, i)));
    }

    /**
     * Casts the raw list element at index i to MessageInfo, so a list holding anything else throws
     * ClassCastException here.
     */
    private static int resolveViewType(boolean selectable, List list, int i) {
        MessageInfo msg = (MessageInfo) list.get(i);
        return computeViewType(msg, selectable, i);
    }

    // View type: the base type for the leading item, base * 100 for replies in a thread, -base otherwise.
    private static int computeViewType(MessageInfo msg, boolean selectable, int position) {
        // Only position 0 of a non-selectable list counts as the leading item, so a selectable
        // list never yields a positive type.
        boolean leadingItem = !selectable && position == 0;
        int state = msg.getState();
        int base;
        // State 8 is checked before the data type, so a message in that state gets base 6 whatever
        // its data type is.
        if (state == 8) {
            base = 6;
        } else if (!TextUtils.isEmpty(msg.getDataType())) {
            // The String switch compares with equals. Any unlisted data type falls to base 4, as
            // does an empty or null data type in the else branch.
            switch (msg.getDataType()) {
                case "pic":
                    base = 2;
                    break;
                case "text":
                    base = 1;
                    break;
                case "place_holder_all_msg_count":
                    base = 3;
                    break;
                case "custom_audit_multi_image_text":
                    base = 5;
                    break;
                case "custom_audit_url_card":
                    base = 7;
                    break;
                case "video":
                    base = 8;
                    break;
                default:
                    base = 4;
                    break;
            }
        } else {
            base = 4;
        }

        // The leading item skips the JSON parse and keeps its positive base. For example, a "pic"
        // message at position 0 in a non-selectable list resolves to 2.
        if (leadingItem) {
            return base;
        }

        // Stays false on a null parse result, an empty rootMsgId or any exception while parsing,
        // and each of these yields the negative type.
        boolean inThread = false;
        try {
            MessageData messageData = JsonUtils.parseObject(msg.getData(), MessageData.class);
            if (messageData != null && !TextUtils.isEmpty(messageData.rootMsgId)) {
                // In a selectable list any message with a rootMsgId counts as threaded. Otherwise
                // it counts only when sourceMsgId differs from rootMsgId, so a message whose
                // source equals its root stays negative.
                inThread = selectable || !Objects.equals(messageData.sourceMsgId, messageData.rootMsgId);
            }
        } catch (Exception ignored) {
        }

        // Example: a "text" message at position 2 in a non-selectable list, with rootMsgId "r" and
        // sourceMsgId "s", gives base 1, inThread true and result 100. The same message with
        // sourceMsgId "r" gives -1.
        return inThread ? base * 100 : -base;
    }

    /**
     * Only the positive-code creators use originInfo, aHandler and messageStat. The negative and
     * hundreds-code creators use the holder constructors that take a boolean false, and the
     * listener reaches every holder through the created-listener at the end.
     */
    public void registerViewHolders(
            ContentOriginInfo originInfo,
            BaseDetailViewHolder.OnItemEventListener listener,
            MessageAttributeLayout.AttributeActionHandler aHandler,
            MessageStat messageStat) {
        MultiTypeHolderFactory<MessageInfo> holderFactory = getHolderFactory();

        // Positive codes are produced only for the leading item, and their holders are built from
        // the origin info, attribute handler and stat callback.
        holderFactory.register(1, (p1, p2) -> createTextHolder(originInfo, aHandler, messageStat, p1, p2));
        holderFactory.register(6, (p1, p2) -> createRecalledHolder(originInfo, aHandler, messageStat, p1, p2));
        holderFactory.register(3, (p1, p2) -> createPlaceholderHolder(p1, p2));
        holderFactory.register(2, (p1, p2) -> createPicHolder(originInfo, aHandler, messageStat, p1, p2));
        holderFactory.register(5, (p1, p2) -> createMultiImageHolder(originInfo, aHandler, messageStat, p1, p2));
        holderFactory.register(7, (p1, p2) -> createUrlCardHolder(originInfo, aHandler, messageStat, p1, p2));
        holderFactory.register(4, (p1, p2) -> createDefaultHolder(originInfo, aHandler, messageStat, p1, p2));
        holderFactory.register(8, (p1, p2) -> createVideoHolder(originInfo, aHandler, messageStat, p1, p2));
        // Negative codes cover non-leading items whose data does not mark them as threaded.
        holderFactory.register(-1, (p1, p2) -> createPlainTextHolder(p1, p2));
        holderFactory.register(-6, (p1, p2) -> createPlainRecalledHolder(p1, p2));
        holderFactory.register(-3, (p1, p2) -> createPlainPlaceholderHolder(p1, p2));
        holderFactory.register(-2, (p1, p2) -> createPlainPicHolder(p1, p2));
        holderFactory.register(-5, (p1, p2) -> createPlainMultiImageHolder(p1, p2));
        holderFactory.register(-7, (p1, p2) -> createPlainUrlCardHolder(p1, p2));
        holderFactory.register(-4, (p1, p2) -> createPlainDefaultHolder(p1, p2));
        holderFactory.register(-8, (p1, p2) -> createPlainVideoHolder(p1, p2));
        // Codes in the hundreds are base times 100 for threaded items. Each builds the plain
        // holder and then calls setSelectable(true).
        holderFactory.register(100, (p1, p2) -> createSelectableTextHolder(p1, p2));
        holderFactory.register(600, (p1, p2) -> createSelectableRecalledHolder(p1, p2));
        holderFactory.register(300, (p1, p2) -> createSelectablePlaceholderHolder(p1, p2));
        holderFactory.register(200, (p1, p2) -> createSelectablePicHolder(p1, p2));
        holderFactory.register(500, (p1, p2) -> createSelectableMultiImageHolder(p1, p2));
        holderFactory.register(700, (p1, p2) -> createSelectableUrlCardHolder(p1, p2));
        holderFactory.register(400, (p1, p2) -> createSelectableDefaultHolder(p1, p2));
        // Code 800 is built through an anonymous HolderFactory whose create delegates to
        // createFallbackHolder, which returns a selectable UnsupportViewHolder.
        holderFactory.register(800, new HolderFactory<BaseViewHolder<?>>() {
            @Override
            public BaseViewHolder<?> create(ViewGroup viewGroup, int i) {
                return createFallbackHolder(viewGroup, i);
            }

            public BaseViewHolder<?> createFallbackHolder(ViewGroup viewGroup, int i) {
                BaseDetailViewHolder holder = new UnsupportViewHolder(viewGroup, false);
                holder.setSelectable(true);
                return holder;
            }
        });
        // Runs for each holder the factory creates and attaches the shared item event listener.
        holderFactory.setCreatedListener((p1, p2) -> {
            bindListener(listener, p1, p2);
        });
    }

    private static TextViewHolder createTextHolder(ContentOriginInfo originInfo, MessageAttributeLayout.AttributeActionHandler aHandler, MessageStat messageStat, ViewGroup vg, int i) {
        return new TextViewHolder(vg, originInfo, aHandler, messageStat);
    }

    private static RecallViewHolder createRecalledHolder(ContentOriginInfo originInfo, MessageAttributeLayout.AttributeActionHandler aHandler, MessageStat messageStat, ViewGroup vg, int i) {
        return new RecallViewHolder(vg, originInfo, aHandler, messageStat);
    }

    private static AllCountViewHolder createPlaceholderHolder(ViewGroup vg, int i) {
        return new AllCountViewHolder(vg);
    }

    private static ImageViewHolder createPicHolder(ContentOriginInfo originInfo, MessageAttributeLayout.AttributeActionHandler aHandler, MessageStat messageStat, ViewGroup vg, int i) {
        return new ImageViewHolder(vg, originInfo, aHandler, messageStat);
    }

    private static MultiImageTextViewHolder createMultiImageHolder(ContentOriginInfo originInfo, MessageAttributeLayout.AttributeActionHandler aHandler, MessageStat messageStat, ViewGroup vg, int i) {
        return new MultiImageTextViewHolder(vg, originInfo, aHandler, messageStat);
    }

    private static UrlCardViewHolder createUrlCardHolder(ContentOriginInfo originInfo, MessageAttributeLayout.AttributeActionHandler aHandler, MessageStat messageStat, ViewGroup vg, int i) {
        return new UrlCardViewHolder(vg, originInfo, aHandler, messageStat);
    }

    private static UnsupportViewHolder createDefaultHolder(ContentOriginInfo originInfo, MessageAttributeLayout.AttributeActionHandler aHandler, MessageStat messageStat, ViewGroup vg, int i) {
        return new UnsupportViewHolder(vg, originInfo, aHandler, messageStat);
    }

    private static BaseViewHolder createVideoHolder(
            ContentOriginInfo originInfo,
            MessageAttributeLayout.AttributeActionHandler aHandler,
            MessageStat messageStat,
            ViewGroup vg, int i) {
        return new VideoViewHolder(vg, originInfo, aHandler, messageStat);
    }

    /**
     * The plain creators ignore the int argument and pass false to the holder's two-argument
     * constructor.
     */
    private static TextViewHolder createPlainTextHolder(ViewGroup vg, int i) {
        return new TextViewHolder(vg, false);
    }

    private static RecallViewHolder createPlainRecalledHolder(ViewGroup vg, int i) {
        return new RecallViewHolder(vg, false);
    }

    private static AllCountViewHolder createPlainPlaceholderHolder(ViewGroup vg, int i) {
        return new AllCountViewHolder(vg);
    }

    private static ImageViewHolder createPlainPicHolder(ViewGroup vg, int i) {
        return new ImageViewHolder(vg, false);
    }

    private static MultiImageTextViewHolder createPlainMultiImageHolder(ViewGroup vg, int i) {
        return new MultiImageTextViewHolder(vg, false);
    }

    private static UrlCardViewHolder createPlainUrlCardHolder(ViewGroup vg, int i) {
        return new UrlCardViewHolder(vg, false);
    }

    private static UnsupportViewHolder createPlainDefaultHolder(ViewGroup vg, int i) {
        return new UnsupportViewHolder(vg, false);
    }

    private static BaseViewHolder createPlainVideoHolder(ViewGroup vg, int i) {
        return new VideoViewHolder(vg, false);
    }

    private static BaseDetailViewHolder createSelectableTextHolder(ViewGroup vg, int i) {
        BaseDetailViewHolder<ImLayoutDetailMessageListSubTextBinding> holder = new TextViewHolder(vg, false);
        holder.setSelectable(true);
        return holder;
    }

    private static BaseDetailViewHolder createSelectableRecalledHolder(ViewGroup vg, int i) {
        BaseDetailViewHolder holder = new RecallViewHolder(vg, false);
        holder.setSelectable(true);
        return holder;
    }

    private static BaseDetailViewHolder createSelectablePlaceholderHolder(ViewGroup vg, int i) {
        BaseDetailViewHolder holder = new AllCountViewHolder(vg);
        holder.setSelectable(true);
        return holder;
    }

    private static BaseDetailViewHolder createSelectablePicHolder(ViewGroup vg, int i) {
        BaseDetailViewHolder holder = new ImageViewHolder(vg, false);
        holder.setSelectable(true);
        return holder;
    }

    private static BaseDetailViewHolder createSelectableMultiImageHolder(ViewGroup vg, int i) {
        BaseDetailViewHolder holder = new MultiImageTextViewHolder(vg, false);
        holder.setSelectable(true);
        return holder;
    }

    private static BaseDetailViewHolder createSelectableUrlCardHolder(ViewGroup vg, int i) {
        BaseDetailViewHolder holder = new UrlCardViewHolder(vg, false);
        holder.setSelectable(true);
        return holder;
    }

    private static BaseDetailViewHolder createSelectableDefaultHolder(ViewGroup vg, int i) {
        BaseDetailViewHolder holder = new UnsupportViewHolder(vg, false);
        holder.setSelectable(true);
        return holder;
    }

    /**
     * Casts without a check, so every registered holder must be a BaseDetailViewHolder or creation
     * ends in ClassCastException. The int argument is unused.
     */
    private static void bindListener(BaseDetailViewHolder.OnItemEventListener listener, int i, BaseViewHolder holder) {
        ((BaseDetailViewHolder) holder).setItemEventListener(listener);
    }


}
