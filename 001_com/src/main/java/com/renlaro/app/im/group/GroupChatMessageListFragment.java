/*
 * Group chat screen built on the shared message list fragment. onCreate reads the group id, stats
 * data and toolbar flag from the page extras, creates the send bar and fetches the group for its
 * forwarding name. onContentViewCreated then reads role, speaking state, menus and listeners from
 * the same extras, strips forward entries without a group for non-admins, starts any ban countdown
 * and attaches the send bar. Notifications restart the countdown on ban changes and reload the
 * conversation and title on login or logout. onDestroy stops the timer and releases the send bar.
 */
package com.renlaro.app.im.group;

import com.renlaro.app.im.R;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrador.genericframework.basic.IResultListener;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.PageRegistration;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.businessbase.ui.toolbar.ToolbarItem;
import com.renlaro.app.im.message.BaseIMMessageListFragment;
import com.renlaro.app.im.message.sendbar.SendBarPresenter;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.model.group.Group;
import com.renlaro.app.model.im.MessageForwardMenu;
import com.renlaro.app.model.im.MessageForwardMenuItem;
import com.renlaro.app.model.im.MessageLongPressMenuItem;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.GroupCallback;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The three registered names are the notifications handled in onNotify.
 */
@PageRegistration(value = {"social_group_member_ban_speak_change", "notify_account_state_changed_login", "notify_account_state_changed_logout"})
public class GroupChatMessageListFragment extends BaseIMMessageListFragment {

    // A value of 2 means speaking is banned and starts the countdown; the countdown sets 1 when it
    // finishes.
    private int speakStatus;
    // Remaining ban time in milliseconds, used as the countdown length.
    private long banLeftTime;
    // Role read from the extras; values 2 and 4 count as admin in hasAdminRole.
    private int userRole;
    // Returned by getForwardName. It stays null until the group lookup delivers a non-null group.
    private String groupName;
    private List<MessageLongPressMenuItem> longPressMenuItems;
    private MessageForwardMenu forwardMenu;
    // Read from the extras; it decides whether the long-press menu is shown.
    private boolean isNewMember;
    // Read from the extras and returned by getResultListener.
    private IResultListener userClickListener;
    private String pageName;

    private String statPrefix;
    private Bundle statInfo;

    // At most one countdown runs at a time: a new one cancels the old, and onDestroy cancels the
    // last.
    private CountDownTimer countDownTimer;

    // When true, the toolbar is hidden and gets no items, so titleView stays null.
    private boolean disableToolbar;

    private Toolbar toolbar;
    // Set only when the toolbar builds the title item's view. Group title updates are skipped
    // while it is null.
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the targetId already held when the extras carry no group id. The id must
        // be numeric for Long.parseLong below.
        targetId = BundleUtils.getString(getExtras(), "imGroupId", targetId);
        statPrefix = BundleUtils.getString(getExtras(), "statPrefix");
        statInfo = BundleUtils.getBundle(getExtras(), "statInfo");
        disableToolbar = BundleUtils.getBoolean(getExtras(), "disable_toolbar");
        // The name arrives asynchronously, after onCreate has returned.
        MessageCenter.getInstance().getGroup(Long.parseLong(targetId), new GroupCallback() {
            @Override
            public void onGetGroup(@Nullable Group group) {
                updateGroupName(group);
            }
        });

        // The send bar is created here but attached to its container only later, in
        // onContentViewCreated.
        sendBar = new SendBarPresenter(this, targetId, chatType, statPrefix, statInfo);
    }

    // Ignores a null group, keeping any name already stored.
    private void updateGroupName(Group group) {
        if (group != null) {
            groupName = group.bizGroupName;
        }
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        super.onNotify(notification);
        // A ban change replaces the speaking state and restarts the countdown from the new
        // remaining time.
        if ("social_group_member_ban_speak_change".equals(notification.name)) {
            speakStatus = BundleUtils.getInt(notification.data, "imSpeakStatus");
            banLeftTime = BundleUtils.getLong(notification.data, "imSpeakBanLeftTime");
            reportChatShow();
        } else if ("notify_account_state_changed_login".equals(notification.name)) {
            // Login and logout both reload the conversation and the group title.
            loadTargetInfo();
        } else if ("notify_account_state_changed_logout".equals(notification.name)) {
            loadTargetInfo();
        }
    }

    @Override
    protected void onActionStart(MessageInfo messageInfo) {
        super.onActionStart(messageInfo);

        // The stat name is built with buildStatName and tagged with the message data type.
        BizLogBuilder builder = BizLogBuilder.map(buildStatName("mes_click")).addBundle(getStatInfo()).putValue("condition", messageInfo.getDataType());

        // URL card messages also log their URL when the JSON payload yields a result; otherwise
        // the URL is omitted.
        if ("custom_audit_url_card".equals(messageInfo.getDataType())) {
            UrlParseResultMessage urlResult = JsonUtils.fromJson(messageInfo.getData(), UrlParseResultMessage.class);
            if (urlResult != null) {
                builder.putValue("url", urlResult.getUrl());
            }
        }

        builder.commitAsync();
    }

    @Override
    protected void onActionEnd(MessageInfo messageInfo) {
        super.onActionEnd(messageInfo);

        // Same logging as onActionStart, under the reply stat name.
        BizLogBuilder builder = BizLogBuilder.map(buildStatName("mes_reply")).addBundle(getStatInfo()).putValue("condition", messageInfo.getDataType());

        if ("custom_audit_url_card".equals(messageInfo.getDataType())) {
            UrlParseResultMessage urlResult = JsonUtils.fromJson(messageInfo.getData(), UrlParseResultMessage.class);
            if (urlResult != null) {
                builder.putValue("url", urlResult.getUrl());
            }
        }

        builder.commitAsync();
    }

    // Reads every group setting from the extras. It must run before anything that calls
    // getUserRole, because hasAdminRole depends on userRole.
    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();
        initToolbar();

        // Menus and listeners are read only here, so they hold null or defaults before the content
        // view exists.
        final Bundle bundle = getExtras();
        userRole = BundleUtils.getInt(bundle, "userRole");
        speakStatus = BundleUtils.getInt(bundle, "imSpeakStatus");
        banLeftTime = BundleUtils.getLong(bundle, "imSpeakBanLeftTime");
        longPressMenuItems = BundleUtils.getParcelableList(bundle, "imLongPressMenuItemList");
        forwardMenu = BundleUtils.getParcelable(bundle, "imForwardMenu");
        isNewMember = BundleUtils.getBoolean(bundle, "imIsNewGroupMember");
        userClickListener = BundleUtils.getParcelable(bundle, "imUserClick");
        pageName = BundleUtils.getString(bundle, "page_name");

        // 去掉没有群组的转发项
        if (!hasAdminRole() && forwardMenu != null) {
            // Non-admins keep only forward entries whose groupId is positive. This edits the menu
            // object taken from the extras in place.
            List<MessageForwardMenuItem> menuItems = forwardMenu.mMenuItems;
            // Walking backward keeps each removal from shifting entries not yet visited; for
            // example, groupIds [5, 0, 7] become [5, 7].
            int index = menuItems.size() - 1;
            while (index >= 0) {
                MessageForwardMenuItem item = menuItems.get(index);
                if (item.groupId <= 0) {
                    menuItems.remove(index);
                }
                index--;
            }
        }

        // Starts the ban countdown when the extras say speaking is banned with time left.
        reportChatShow();
        // The send bar view fills its container in both directions.
        if (sendBar != null) {
            FrameLayout sendBarContainer = findViewById(R.id.send_bar_container);
            sendBarContainer.addView(sendBar.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        toolbar = findView(R.id.toolbar);
        // Visibility is set before the early return so that a disabled toolbar stays hidden.
        toolbar.setVisibility(disableToolbar ? View.GONE : View.VISIBLE);

        if (disableToolbar) {
            return;
        }

        ItemIcon back = new ItemIcon(getContext(), R.drawable.cg_nav_back_icon_new, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPress();
            }
        });

        toolbar.addItem(back);

        // The title item takes the remaining width through weight 1. It starts with a fixed title
        // until loadGroupTitle sets the group's game name.
        toolbar.addItem(new ToolbarItem() {
            @Override
            public View getView() {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.im_layout_message_toolbar_title, toolbar, false);
                titleView = view.findViewById(R.id.tv_title);

                titleView.setText("聊天");

                return view;
            }

            @Override
            public LinearLayout.LayoutParams getBarLayoutParam() {
                return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            }

            @Override
            public void setTransparent(float transparentFraction) {

            }
        });

        //占位
        ItemIcon occupy = new ItemIcon(getContext(), 0, null);
        toolbar.addItem(occupy);

    }

    /**
     * 按群组信息刷新标题
     */
    private void loadGroupTitle() {
        // Stays 0 when the id cannot be parsed, which skips the lookup; the failure is only
        // logged.
        long chatGroupId = 0;
        try {
            chatGroupId = Long.parseLong(targetId);
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }

        if (chatGroupId > 0) {
            MessageCenter.getInstance().getGroup(chatGroupId, new GroupCallback() {
                @Override
                public void onGetGroup(@Nullable Group group) {
                    if (group != null && titleView != null) {
                        // The title shows the group's gameName, while the forwarding name uses
                        // bizGroupName.
                        titleView.setText(group.gameName);
                    }
                }
            });
        }
    }


    @Override
    protected void loadTargetInfo() {
        // Nothing is loaded without a target id; the conversation loads before the title.
        if (targetId != null) {
            loadConversation();
            loadGroupTitle();
        }
    }

    @Override
    public void onDestroy() {
        // Stops pending ticks before the send bar they update is released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (sendBar != null) {
            sendBar.release();
        }
        super.onDestroy();
    }

    @Override
    public IResultListener getResultListener() {

        // Null until onContentViewCreated reads imUserClick from the extras.
        return userClickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.im_fragment_message_list_group;
    }

    @Override
    protected int getUserRole() {
        return userRole;
    }

    @Override
    protected boolean shouldShowLongPressMenu() {
        return isNewMember;
    }

    @Override
    protected void forwardMessage(final MessageInfo messageInfo) {
        MessageForwardMenu menu = getForwardMenu();
        BundleBuilder builder =
            new BundleBuilder().putParcelable("group_forward_chan_list", menu).putParcelable("msg", messageInfo).putString("statPrefix", statPrefix).putBundle("statInfo", statInfo);
        // Opens the share page with the forward menu, the message and the stats data; its result
        // lists the chosen targets.
        Navigation.dispatch(PageType.shareInGroupPage.createActionWithParams(builder.getBundle()).setResultListener(new IResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                // A null result bundle forwards nothing.
                if (bundle == null) {
                    return;
                }

                List list = BundleUtils.getParcelableList(bundle, "forward_list");

                LogFacade.infoObject("share recent conversation: " + list);

                // The copy carries only the data, chat type and data type of the original; other
                // fields keep the MessageInfo defaults.
                MessageInfo toForwardMsg = new MessageInfo();
                toForwardMsg.setData(messageInfo.getData());
                toForwardMsg.setChatType(messageInfo.getChatType());
                toForwardMsg.setDataType(messageInfo.getDataType());

                // The original, the copy and the chosen list all go to the dialog.
                showForwardDialog(messageInfo, toForwardMsg, list);
            }
        }));

    }

    private MessageForwardMenu getForwardMenu() {
        return forwardMenu;
    }

    // 构建示例转发菜单
    private MessageForwardMenu autoScrollIfAtBottom() {
        // Builds a fixed menu of ten entries: one with groupId 123, three sharing groupId 1236 and
        // six with no groupId set. Each entry shows a toast when picked.
        MessageForwardMenu forwardMenu = new MessageForwardMenu();


        forwardMenu.title = "社群频道";
        forwardMenu.mMenuItems = new ArrayList<MessageForwardMenuItem>();

        {
            MessageForwardMenuItem menuItem = new MessageForwardMenuItem();
            menuItem.displayString = "官方大群";
            menuItem.drawableId = R.drawable.cg_gender_girl_icon;
            menuItem.groupId = 123;
            menuItem.resultCallback = new IResultListener() {
                @Override
                public void onResult(Bundle bundle) {
                    ToastUtils.showAppShortToast("你点击了 官方大群");
                }
            };
            forwardMenu.mMenuItems.add(menuItem);
        }

        for (int i = 0; i < 3; i++) {
            MessageForwardMenuItem menuItem = new MessageForwardMenuItem();
            menuItem.displayString = "自频道名称" + (i + 1);
            menuItem.drawableId = R.drawable.cg_gender_boy_icon;
            menuItem.groupId = 1236;
            menuItem.resultCallback = new IResultListener() {
                @Override
                public void onResult(Bundle bundle) {
                    ToastUtils.showAppShortToast("你点击了 自频道名称");
                }
            };
            forwardMenu.mMenuItems.add(menuItem);
        }

        for (int i = 0; i < 6; i++) {
            MessageForwardMenuItem menuItem = new MessageForwardMenuItem();
            menuItem.displayString = "内容名称" + (i + 1);
            menuItem.drawableId = R.drawable.cg_gender_girl_icon;
            menuItem.resultCallback = new IResultListener() {
                @Override
                public void onResult(Bundle bundle) {
                    ToastUtils.showAppShortToast("你点击了 内容名称");
                }
            };
            forwardMenu.mMenuItems.add(menuItem);
        }

        return forwardMenu;
    }

    // Reads the role through getUserRole, so it reflects the value set in onContentViewCreated.
    // For example, role 2 or 4 is admin, while role 1 is not.
    public boolean hasAdminRole() {
        return getUserRole() == 2 || getUserRole() == 4;
    }

    // 禁言状态下启动剩余时间倒计时
    private void reportChatShow() {
        // Runs only while speaking is banned with time left; otherwise any running countdown is
        // left untouched.
        if (speakStatus != 2 || banLeftTime <= 0) {
            return;
        }

        // The tick interval comes from TimeUtils and depends on the remaining time.
        long updateInterval = TimeUtils.getUpdateInterval(banLeftTime);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(banLeftTime, updateInterval) {
            @Override
            public void onTick(long l) {
                // Passes the milliseconds left so the send bar can show the remaining ban.
                sendBar.updateSpeechState(speakStatus, l);
            }

            @Override
            public void onFinish() {
                // On expiry the state drops to 1 and the send bar gets zero time left.
                speakStatus = 1;
                sendBar.updateSpeechState(speakStatus, 0);
            }
        }.start();
    }

    @Override
    protected List<MessageLongPressMenuItem> getLongPressMenuItems() {
        // Null until onContentViewCreated reads the extras.
        return longPressMenuItems;
    }

    @Override
    protected String getForwardName() {
        return groupName;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public String getStatPrefix() {
        return statPrefix;
    }

    @Override
    public Bundle getStatInfo() {
        return statInfo;
    }

    @Override
    protected int getChatType() {
        return 2;
    }
}
