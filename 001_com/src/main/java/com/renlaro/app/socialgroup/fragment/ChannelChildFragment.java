/*
 * Hosts one channel of a social group as a child page. onCreate reads the channel detail, channel
 * list and group model from the extras. Once the content view exists, a page listener is
 * registered that swaps the loaded channel page into social_container. Content channels get a list
 * page with a forward menu; chat channels get a group chat page with a long-press menu, a
 * user-click handler, an ad serving view and a not-member banner. EventRegistry events, registered
 * in onCreateView and unregistered in onDestroyView, either update the banner or publish a message
 * to an operation position through AdsManager, and back presses go to the loaded chat page first.
 */
package com.renlaro.app.socialgroup.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.IResultListener;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.ui.BaseFragment;
import cn.belrador.genericframework.ui.PageListener;
import cn.gardero.im.core.entity.MessageInfo;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.AdsManager;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.model.im.MessageForwardMenu;
import com.renlaro.app.model.im.MessageLongPressMenuItem;
import com.renlaro.app.model.socialgroup.MsgInfo;
import com.renlaro.app.socialgroup.R;
import com.renlaro.app.socialgroup.SocialGroupManager;
import com.renlaro.app.socialgroup.ads.ui.AdsServingView;
import com.renlaro.app.socialgroup.model.SocialGroupModel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannelDetail;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.messageinfo.ContentMessageData;

import java.util.ArrayList;
import java.util.List;

public class ChannelChildFragment extends BaseBizRootViewFragment {

    private static final String PAGE_NAME = "social_group_child";

    /**
     * Set from the extras in onCreate and used without a null check in onContentViewCreated,
     * onViewCreated and loadChildPage, so the extras must carry it.
     */
    private SocialChannelDetail channelDetail;
    /**
     * Passed to SocialChannel.convert to build the forward menu items, each of which reports back
     * through the listener in loadChildPage.
     */
    private List<SocialChannel> channelList;
    private SocialGroupModel socialGroupModel;

    private AdsServingView adsServingView;
    /**
     * Looked up only on the chat branch through initNotMemberView; onNotify returns early while it
     * is still null.
     */
    private View notMemberView;

    private Toolbar toolbar;

    private BaseFragment loadedFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelDetail = (SocialChannelDetail) BundleUtils.getParcelable(getExtras(), "socialChannelDetails");
        channelList = BundleUtils.getParcelableList(getExtras(), "socialChannelList");
        socialGroupModel = (SocialGroupModel) BundleUtils.getParcelable(getExtras(), "socialGroupModel");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both keys are handled in onNotify; registering here and unregistering in onDestroyView
        // ties delivery to the lifetime of the view.
        EventRegistry.getInstance().registerForKey("social_group_member_status_change", this);
        EventRegistry.getInstance().registerForKey("social_group_to_op_position", this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here pairs with the bind done in bindAdsServingView; adsServingView stays null
        // for content channels, hence the null check.
        EventRegistry.getInstance().unregister(this);

        if (adsServingView != null) {
            adsServingView.unbindServingPoint();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_group_child, container, false);
    }

    @Override
    public void onContentViewCreated() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The back title is the channel name, and the settings icon only broadcasts toggle_setting
        // for whichever page listens to that event.
        toolbar.setBackTitle(channelDetail.getChannelName())
                .addItem(new ItemIcon(getContext(), R.drawable.cg_nav_icon_set, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //打开频道设置
                        EventRegistry.getInstance().sendEvent("toggle_setting");
                    }
                }))
        ;

        // Runs after the content view exists, because the chat branch looks up social_op_view and
        // tv_not_member inside it.
        loadChildPage();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logs one show event each time the view is created, tagged with the game id and the
        // channel kind.
        BizLogBuilder.map("assch_chat_show")
            .putValue("game_id", channelDetail.getGameId())
            .putValue("type", channelDetail.isContentChannel() ? "nr" : "lt")
            .commitAsync();
    }

    private void initNotMemberView() {
        notMemberView = findViewById(R.id.tv_not_member);
        notMemberView.setOnClickListener(this);

        // Visibility reflects membership at load time; onClick and onNotify hide or show the
        // banner afterwards.
        notMemberView.setVisibility(channelDetail.isMember() ? View.GONE : View.VISIBLE);
    }

    private void loadChildPage() {
        // One stat bundle is shared by the forward page and whichever child page loads, so their
        // logs carry the same game id, status and type.
        final Bundle statInfo = new BundleBuilder()
            .putLong("game_id", channelDetail.getGameId())
            .putString("status", "zpd")
            .putString("type", channelDetail.isContentChannel() ? "nr" : "lt")
            .getBundle();
        final MessageForwardMenu forwardMenu = new MessageForwardMenu();
        // When a forward target is chosen, the forward page opens with this channel's id as the
        // source and the shared stat bundle attached.
        forwardMenu.mMenuItems = SocialChannel.convert(channelList, new IResultListener() {
            @Override
            public void onResult(Bundle data) {
                data.putLong("socialChannelId", channelDetail.getChannelId());
                data.putBundle("statInfo", statInfo);
                //发起频道转发页面
                Navigation.dispatch(PageType.contentChannelForwardPage.createActionWithParams(data));
            }
        });
        // An item built from the current channel detail is appended after the converted list.
        forwardMenu.mMenuItems.add(channelDetail.buildForwardItem());

        if (channelDetail.isContentChannel()) {
            // Hooks the load of ContentChannelListFragment by class name; when the navigator loads
            // it, the listener fills its extras and places it in social_container.
            Framework.getInstance().getNavigator().addPageListener(
                ContentChannelListFragment.class.getName(),
                new PageListener() {
                    @Override
                    public void onLoadFragment(BaseFragment fragment) {
                        // The listener can fire after this fragment has been detached, so it does
                        // nothing then instead of using the child fragment manager.
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        fragment.setExtras(new BundleBuilder()
                            .putLong("socialChannelId", channelDetail.getChannelId())
                            .putString("content_name", channelDetail.getChannelName())
                            .putInt("userRole", channelDetail.getUserRole())
                            .putBundle("statInfo", statInfo)
                            .putParcelable("imForwardMenu", forwardMenu)
                            .putBoolean("disable_toolbar", true)
                            .getBundle());
                        getChildFragmentManager().beginTransaction()
                            .replace(R.id.social_container, fragment)
                            .commitAllowingStateLoss();
                    }
                }
            );
        } else {
            //如果是超管 就显示长按菜单「设置运营位」
            List<MessageLongPressMenuItem> longPressMenuItemList = new ArrayList<>();
            // Only super admins get the operation-position item; for everyone else the list stays
            // empty but is still handed to the chat page.
            if (channelDetail.isSuperAdmin()) {
                final MessageLongPressMenuItem item = new MessageLongPressMenuItem();
                item.title = "社群运营位";
                item.drawableId = R.drawable.cg_im_longpre_run;
                item.statName = "sg_op_pos";
                item.callback = new IResultListener() {
                    @Override
                    public void onResult(Bundle data) {
                        // For a custom_content_card message, the id of the wrapped content is
                        // used; with no info, another type or any null link in that chain, it
                        // falls back to message_id, so a plain message with id 42 gives MsgInfo(3,
                        // "42").
                        long messageId = BundleUtils.getLong(data, "message_id");
                        MessageInfo messageInfo = (MessageInfo) BundleUtils.getParcelable(data, "message_info");
                        MsgInfo msgInfo = null;
                        if (messageInfo != null && TextUtils.equals(messageInfo.getDataType(), "custom_content_card")) {
                            ContentMessageData contentMessageData = (ContentMessageData) messageInfo.getDataObject();
                            if (contentMessageData != null && contentMessageData.content != null && contentMessageData.content.content != null) {
                                msgInfo = new MsgInfo(3, contentMessageData.content.content.getMessageId());
                            }
                        }
                        if (msgInfo == null) {
                            msgInfo = new MsgInfo(3, String.valueOf(messageId));
                        }

                        // Passing false selects getServingPointInfo, the same point that
                        // bindAdsServingView binds the ad view to.
                        sendOpPositionMessage(msgInfo, false);
                    }
                };
                longPressMenuItemList.add(item);
            }

            final IResultListener userListener = new IResultListener() {
                @Override
                public void onResult(Bundle data) {
                    // Taps on a user open the group's user-info dialog with this channel's game,
                    // channel, IM group, role and group ids.
                    if (null == channelDetail) return;
                    //点击用户
                    long userId = BundleUtils.getLong(data, "userId");
                    SocialGroupManager.getInstance().showAssociationUserInfoDialog(true, false, channelDetail.getGameId(), channelDetail.getChannelId(), channelDetail.getImGroupId(), channelDetail.getUserRole(), "social_group", userId, channelDetail.getSocialGroupId(), socialGroupModel);
                }
            };

            // Chat channels register through the IM detail provider rather than the navigator, and
            // the chat page receives the speak status, ban time, menus and user listener.
            ServiceLocator.getImDetailProvider().registerGroupChatListener(new PageListener() {
                @Override
                public void onLoadFragment(BaseFragment fragment) {
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    //「聊天频道」页面
                    fragment.setExtras(new BundleBuilder()
                        .putBoolean("fullscreen", true)
                        .putLong("imGroupId", channelDetail.getImGroupId())
                        .putInt("userRole", channelDetail.getUserRole())
                        .putInt("imSpeakStatus", channelDetail.getSpeakStatus())
                        .putLong("imSpeakBanLeftTime", channelDetail.getSpeakLeftTime())
                        .putParcelableArrayList("imLongPressMenuItemList", (ArrayList) longPressMenuItemList)
                        .putParcelable("imForwardMenu", forwardMenu)
                        .putBoolean("imIsNewGroupMember", channelDetail.currentUserInfo.isFirstEnter())
                        .putParcelable("imUserClick", userListener)
                        .putString("page_name", PAGE_NAME)
                        .putBundle("statInfo", statInfo)
                        .putString("statPrefix", "association_")
                        .putBoolean("disable_toolbar", true)
                        .getBundle());

                    getChildFragmentManager().beginTransaction()
                        .replace(R.id.social_container, fragment)
                        .commitAllowingStateLoss();

                    // Only the chat branch records its child, so interceptBackPress delegation
                    // applies only to chat channels.
                    loadedFragment = fragment;
                }
            });

            // Both views exist only for chat channels and are set up right after registering,
            // without waiting for the chat page to load.
            bindAdsServingView();
            initNotMemberView();
        }
    }

    private void sendOpPositionMessage(MsgInfo msgInfo, boolean isOwn) {
        // Calls without a channel detail or a message are silently ignored.
        if (channelDetail == null || msgInfo == null) {
            return;
        }

        // isOwn picks the second serving point; it is true from the social_group_to_op_position
        // event and false from the long-press item.
        AdsManager.getInstance().publishAd(isOwn ? channelDetail.getServingPointInfo2() : channelDetail.getServingPointInfo(), msgInfo, new DataResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                BizLogBuilder.map("association_mes_operate_suc")
                    .putValue("status", "zpd")
                    .putValue("type", channelDetail.isContentChannel() ? "nr" : "lt")
                    .putValue("game_id", channelDetail.getGameId())
                    .putValue("condition", "sg_op_pos")
                    .commitAsync();
                ToastUtils.ignoreMessage("debug:设置成功");
            }

            @Override
            public void onFailure(String errorCode, String message) {
                // Error code and message go through ChannelKeyParser before they are shown as a
                // toast.
                ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, message));
            }
        });
    }

    private void bindAdsServingView() {
        adsServingView = (AdsServingView) findViewById(R.id.social_op_view);
        // Binds the first serving point; the admin flag is then passed on so the view knows the
        // viewer's rights.
        adsServingView.bindServingPoint(channelDetail.getServingPointInfo());
        adsServingView.setAdminStatus(channelDetail.isAdmin());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == notMemberView) {
            // Tapping the banner opens the not-member dialog, and only its success callback hides
            // the banner; on failure it stays visible.
            socialGroupModel.showNotMemberDialog(channelDetail.getSocialGroupId(),
                new PagedCallback<SocialDetail, List<SocialChannel>>() {
                    @Override
                    public void onSuccess(SocialDetail model, List<SocialChannel> list) {
                        notMemberView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {}
                });
        }
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        super.onNotify(notification);
        if ("social_group_member_status_change".equals(notification.name)) {
            if (notMemberView == null) {
                return;
            }

            long socialGroupId = BundleUtils.getLong(notification.data, "socialGroupId");
            // Events for other groups are ignored, so only a matching socialGroupId changes the
            // banner.
            if (channelDetail.getSocialGroupId() == socialGroupId) {
                boolean member = BundleUtils.getBoolean(notification.data, "socialMember");
                notMemberView.setVisibility(member ? View.GONE : View.VISIBLE);
            }
        } else if ("social_group_to_op_position".equals(notification.name)) {
            long messageId = BundleUtils.getLong(notification.data, "message_id");
            // Wraps the event's message id as MsgInfo(3, id) and publishes it to the second
            // serving point.
            MsgInfo msgInfo = new MsgInfo(3, String.valueOf(messageId));
            sendOpPositionMessage(msgInfo, true);
        }
    }

    @Override
    protected boolean shouldDispatchToChildren() {
        return true;
    }

    @Override
    public boolean interceptBackPress() {
        // 先交给已加载的子页面处理
        if (loadedFragment != null && loadedFragment.interceptBackPress()) {
            return true;
        }
        return super.interceptBackPress();
    }

    @Override
    public String getPageName() {
        return PAGE_NAME;
    }
}
