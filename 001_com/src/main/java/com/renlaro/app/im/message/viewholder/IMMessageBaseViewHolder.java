/*
 * Base holder for every message row. It binds the shared frame (time header, reply-count area,
 * selection marker, send-status icon) and leaves message content to bindData. bind stores the
 * message and computes isSelf by comparing the message's app uid with the logged-in uid. It
 * resolves typed MessageData only when the registered class for the data type is a MessageData
 * subtype, wires the frame views, and calls bindData last. User role, selectability, stat prefix
 * and bundle, and custom menu items come in through setters and are read during binding, menus and
 * logging. Row actions reach a MessageActionListener as numeric codes, and an exposure log is sent
 * when the row becomes visible.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageDataTypes;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageData;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.im.message.view.MessageLongPressMenu;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.model.im.MessageLongPressMenuItem;
import com.renlaro.app.model.user.User;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.messageinfo.BooleanFlag;

import java.util.List;

/**
 * 消息的最外层布局. 即接收消息和发送消息后的显示区域.
 */
public class IMMessageBaseViewHolder extends BizLogItemViewHolder<MessageInfo> {

    private static final String TAG = "IMMessageBaseViewHolder";

    /**
     * 时间区域
     */
    @Nullable
    protected LinearLayout timeLayout;

    @Nullable
    protected TextView timeView;

    @Nullable
    protected View selectArea;

    @Nullable
    protected ImageView selectorView;

    @Nullable
    protected View replyAreaView;

    @Nullable
    protected TextView replyCountView;

    /**
     * 内容的最外层
     */
    protected LinearLayout containerView;

    /**
     * 状态图标
     */
    protected ImageView statusView;

    /**
     * 发送者头衔
     */
    protected TextView titleView;

    /**
     * 是否是自己发送的
     */
    protected boolean isSelf = false;

    /**
     * 统计名称
     */
    protected String statPrefix = "";

    /**
     * Added to the exposure log and handed to menus. It stays null until setStatInfo is called.
     */
    protected Bundle statBundle;

    private boolean selectable;

    /**
     * It is 0 until setUserRole is called, and canManage reads it for group messages.
     */
    private int userRole;

    /**
     * A null list means no custom entries, and addMenuItems then adds nothing.
     */
    private List<MessageLongPressMenuItem> menuItems;

    public IMMessageBaseViewHolder(View itemView) {
        super(itemView);

        statusView = (ImageView)itemView.findViewById(R.id.iv_status);

        timeLayout = (LinearLayout)findView(R.id.ll_time);
        timeView = (TextView)findView(R.id.tv_time);
        selectArea = findView(R.id.v_select_area);
        selectorView = (ImageView)findView(R.id.iv_message_selector);
        replyAreaView = findView(R.id.ll_reply_area);
        replyCountView = (TextView)findView(R.id.tv_reply_count);
        containerView = (LinearLayout)findView(R.id.ll_container);
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setStatInfo(String statPrefix, Bundle statBundle) {
        this.statPrefix = statPrefix;
        // A null prefix is normalised to an empty string because buildStatKey concatenates it.
        // Without this, a null prefix plus "mes_show" would become "nullmes_show".
        if (this.statPrefix == null) {
            this.statPrefix = "";
        }
        this.statBundle = statBundle;
    }

    /**
     * 设置自定义菜单
     *
     * @param menuItems 要显示的菜单
     */
    public void setMenuItems(List<MessageLongPressMenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    protected void addMenuItems(MessageLongPressMenu menu) {
        if (menuItems == null) {
            return;
        }
        menu.addCustomItems(menuItems);
    }

    protected void bindUserInfo(MessageInfo messageInfo, TextView gameNameView, ImageLoadView avatarView,
        TextView userNameView) {
        if (gameNameView != null) {
            // The game-name view is hidden for single chats and for the user's own messages, and
            // shown for others in group chats.
            if (messageInfo.getChatType() == ChatType.SINGLE || isSelf) {
                // 单聊
                gameNameView.setVisibility(View.GONE);
            } else {
                gameNameView.setVisibility(View.VISIBLE);
            }
        }
        MessageCenter.getInstance().loadSender(messageInfo, user -> applyUserInfo(gameNameView, avatarView, userNameView,
            messageInfo, user));
    }

    private void applyUserInfo(TextView gameNameView, ImageLoadView avatarView, TextView userNameView,
        MessageInfo messageInfo, User user) {
        if (user == null) {
            if (gameNameView != null) {
                gameNameView.setVisibility(View.GONE);
            }
            if (avatarView != null) {
                avatarView.setVisibility(View.GONE);
            }
            if (userNameView != null) {
                userNameView.setText(null);
            }
        } else {
            // Results are applied only when the loaded user's id, as a string, equals the
            // message's app uid. A mismatch leaves the views untouched.
            if (String.valueOf(user.userId).equals(messageInfo.getAppUid())) {
                if (gameNameView != null) {
                    gameNameView.setText(user.getDisplayNickname());
                    int gender = user.gender == 1 ? R.drawable.cg_gender_boy_icon
                        : R.drawable.cg_gender_girl_icon;
                    gameNameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getContext().getDrawable(gender), null);
                }
                if (avatarView != null) {
                    avatarView.setVisibility(View.VISIBLE);
                    ImageLoadHelper.loadRounded(avatarView, user.avatar);
                }
                if (userNameView != null) {
                    // This view receives only the admin title, and it is hidden for users who are
                    // not super admins.
                    if (user.isSuperAdmin()) {
                        userNameView.setText("管理员");
                        userNameView.setVisibility(View.VISIBLE);
                    } else {
                        userNameView.setText(null);
                        userNameView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    @CallSuper
    public void setData(MessageInfo o) {
        bind(o);
    }

    @CallSuper
    public void bind(MessageInfo messageInfo) {
        // super.setData runs before the null check, so a null message is still passed to the base
        // class, and then no view is bound.
        super.setData(messageInfo);
        if (messageInfo == null) {
            return;
        }

        isSelf = false;
        if (ServiceLocator.getAccountService().isLoggedIn()) {
            try {
                // parseLong throws on a null or non-numeric uid. The exception is logged and
                // isSelf stays false.
                isSelf = Long.parseLong(messageInfo.getAppUid()) == ServiceLocator.getAccountService().getUid();
            } catch (Exception e) {
                LogFacade.warnObject(e);
            }
        }

        MessageData messageData = null;
        // When the type has no registered class, or that class is not a MessageData subtype,
        // messageData stays null and bindData receives null.
        Class aClass = MessageDataTypes.findType(
messageInfo.getDataType());
        if (aClass != null && MessageData.class.isAssignableFrom(aClass)) {
            messageData = (MessageData)messageInfo.getDataObject();
        }

        MessageActionListener actionListener = (MessageActionListener)getListener();
        if (replyAreaView != null) {
            // The area is reset to hidden with no listener on each bind so a recycled row does not
            // keep old replies. It reappears only when replyCount > 0; for example, 3 shows
            // "3条回复".
            replyAreaView.setVisibility(View.GONE);
            replyAreaView.setOnClickListener(null);
            if (messageData != null && messageData.replyCount > 0) {
                // 可回复
                replyAreaView.setVisibility(View.VISIBLE);
                replyCountView.setText(messageData.replyCount + "条回复");
                // A click on the area sends action code 11, and a click on the count sends code
                // 13. Both skip a null listener.
                replyAreaView.setOnClickListener(view -> onReplyAreaClick(actionListener, messageInfo, view));
                replyCountView.setOnClickListener(view -> onReplyCountClick(actionListener, messageInfo, view));
            }
        }

        if (selectorView == null) {
            // Retries the lookup when the constructor found no selector view.
            selectorView = (ImageView)findView(R.id.iv_message_selector);
        }
        if (timeLayout != null && timeView != null) {
            // The time header is shown only when the listener asks for it. Without a listener it
            // is hidden.
            if (actionListener != null && actionListener.shouldShowTime(messageInfo)) {
                timeLayout.setVisibility(View.VISIBLE);
                timeView.setText(TimeUtils.formatRelativeDateTime(messageInfo.getSendTime()));
            } else {
                timeLayout.setVisibility(View.GONE);
            }
        }

        // Called last, so subclasses see isSelf and the frame views already bound.
        bindData(messageData, messageInfo);

    }

    private static void onReplyAreaClick(MessageActionListener actionListener, MessageInfo messageInfo,
        View view) {
        if (actionListener != null) {
            actionListener.onAction(messageInfo, 11);
        }
    }

    private static void onReplyCountClick(MessageActionListener actionListener,
        MessageInfo messageInfo, View view) {
        if (actionListener != null) {
            actionListener.onAction(messageInfo, 13);
        }
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();

        // The exposure log is skipped while no message is bound.
        if (getData() != null) {
            reportShow(getData());
        }
    }

    protected final void setStatus(int status) {
        if (statusView != null) {
            // Status 1 shows the loading animation and 4 shows the tips icon. Other values make
            // the icon INVISIBLE, which keeps its space in the layout.
            switch (status) {
                case 1:
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageDrawable(getContext().getDrawable(R.drawable.im_icon_loading_anim));
                    break;
                case 4:
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageDrawable(getContext().getDrawable(R.drawable.cg_chat_tips_icon));
                    break;
                default:
                    statusView.setVisibility(View.INVISIBLE);
                    break;
            }

            // The listener is replaced on every call and captures this status. Only status 4 acts
            // on click, sending action code 2 for the bound message.
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 失败状态下点击重发
                    if (status == 4) {
                        if (getListener() instanceof MessageActionListener) {
                            ((MessageActionListener)getListener()).onAction(getData(), 2);
                        }
                    }
                }
            });
        }
    }

    /**
     * 绑定显示选择器
     */
    protected void bindSelector(MessageInfo messageInfo) {
        if (selectorView == null) {
            return;
        }

        View selectArea = this.selectArea;
        if (isSelectable()) {
            selectorView.setVisibility(View.VISIBLE);
            if (selectArea != null) {
                selectArea.setVisibility(View.VISIBLE);
                selectArea.setOnClickListener(this::onSelectClick);
            }
        } else {
            selectorView.setVisibility(View.GONE);
            if (selectArea != null) {
                selectArea.setVisibility(View.GONE);
            }
        }

        // The selected state lives in a BooleanFlag stored as the message tag. A null tag or a tag
        // of any other type shows as unselected.
        boolean selected = false;
        Object tag = messageInfo.getTag();
        if (tag instanceof BooleanFlag) {
            selected = ((BooleanFlag)tag).flag;
        }
        selectorView.setImageResource(selected ? R.drawable.cg_album_choice_icon
            : R.drawable.cg_album_unselected_icon);
    }

    private void onSelectClick(View view) {
        toggleSelected();
    }

    private void toggleSelected() {
        if (selectorView == null) {
            return;
        }

        MessageInfo messageInfo = getData();
        Object tag = messageInfo.getTag();
        // A null tag gets a new BooleanFlag(false), which the flip makes true on the first tap. A
        // tag of any other type is left alone and nothing toggles.
        if (tag == null || (tag instanceof BooleanFlag)) {
            BooleanFlag selectFlag;
            if (tag instanceof BooleanFlag) {
                selectFlag = (BooleanFlag)tag;
            } else {
                selectFlag = new BooleanFlag(false);
                messageInfo.setTag(selectFlag);
            }
            selectFlag.flag = !selectFlag.flag;
            selectorView.setImageResource(selectFlag.flag ? R.drawable.cg_album_choice_icon
                : R.drawable.cg_album_unselected_icon);
        }

    }

    /**
     * 根据当前用户, 群聊用户, 以及消息发送者三方关系, 判断是是否可以管理
     *
     * @param message 消息
     * @return if can manage
     */
    public boolean canManage(MessageInfo message) {
        // Returns false for a null message or when no user is logged in.
        if (message != null && ServiceLocator.getAccountService().isLoggedIn()) {
            // Long.valueOf gives a boxed Long, and == between a Long and the long uid unboxes it,
            // so this compares values; a non-numeric app uid is logged and treated as not the
            // current user's.
            boolean s = false;
            try {
                s = Long.valueOf(message.getAppUid()) == ServiceLocator.getAccountService().getUid();
            } catch (NumberFormatException e) {
                LogFacade.warnObject(e);
            }
            if (s) {
                return true; // 自己发送的消息
            } else {
                // Outside group chats the result is s, which is false on this branch.
                int chatType = message.getChatType();
                if (chatType == ChatType.GROUP) {
                    // The user role is passed to User.isAdmin; it is set only through
                    // setUserRole, so it is 0 until that is called.
                    int curUserRole = getUserRole();
                    if (User.isAdmin(curUserRole)) {
                        // 对群聊中的消息, 当前用户是管理员, 就可以
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // 单聊消息, 只能管理属于自己的
                    return s;
                }
            }
        } else {
            return false;
        }
    }

    protected String buildStatKey(String subKey) {
        // Example: prefix "im_" and subKey "mes_show" give "im_mes_show".
        return statPrefix + subKey;
    }

    /**
     * 上报消息的曝光日志
     *
     * @param messageInfo 消息
     */
    protected void reportShow(MessageInfo messageInfo) {
        // Logs the message id as k1 and the data type as condition, along with the stat bundle,
        // and commits asynchronously.
        BizLogBuilder.map(buildStatKey("mes_show"))
            .putValue("k1", messageInfo.getMessageId())
            .addBundle(statBundle)
            .putValue("condition", messageInfo.getDataType())
            .commitAsync();
    }

    /**
     * 绑定消息数据
     *
     * @param messageData 消息数据, 可能为 null
     * @param messageInfo message
     */
    protected void bindData(MessageData messageData, MessageInfo messageInfo) {

    }

    /**
     * From the two holders in this file, onAction receives codes 1, 2, 9, 11 and 13, and
     * onActionWithExtra receives code 12. shouldShowTime is consulted on every bind.
     */
    public interface MessageActionListener {

        /**
         * 该 item 在进行某些操作
         *
         * @param msgInfo    消息
         * @param actionCode 操作代码
         */
        void onAction(MessageInfo msgInfo, int actionCode);

        /**
         * 该 item 在进行某些操作
         *
         * @param msgInfo    消息
         * @param actionCode 操作代码
         * @param extra      额外数据, 比如图片详细, 可以携带一个 ImageView
         */
        void onActionWithExtra(MessageInfo msgInfo, int actionCode, Object extra);

        /**
         * 是否显示时间
         *
         * @param msgInfo 消息
         * @return true 显示
         */
        boolean shouldShowTime(MessageInfo msgInfo);
    }
}
