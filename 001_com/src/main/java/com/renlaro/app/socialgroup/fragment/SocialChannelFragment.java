/*
 * Shows one social channel inside a DrawerLayout, with the channel page in the drawer's fore view
 * and the channel settings page in its back view. onCreate builds a SocialGroupModel from the
 * channel and group ids in the extras. onContentViewCreated sets up the drawer and the state view,
 * then calls loadData, which requests the channel detail and channel list and stores them. On
 * success it registers navigator page listeners that hand each child page its extras and place it
 * in its drawer slot. Failures show the error state, both retry buttons call loadData again, and
 * the drawer is toggled by the toggle_setting notification and by back presses.
 */
package com.renlaro.app.socialgroup.fragment;

import com.renlaro.app.socialgroup.R;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.ModuleRegistration;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.PageRegistration;
import cn.belrador.genericframework.ui.BaseFragment;
import cn.belrador.genericframework.ui.PageListener;

import cn.gardero.accountsdk.base.util.BundleBuilder;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.socialgroup.SocialGroupManager;
import com.renlaro.app.socialgroup.SocialStatHelper;
import com.renlaro.app.socialgroup.model.SocialGroupModel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannelDetail;
import com.renlaro.app.socialgroup.view.DrawerLayout;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * toggle_setting is the notification name that onNotify reacts to by toggling the drawer.
 */
@ModuleRegistration(
    value = "socialChannelId")
@PageRegistration({"toggle_setting"})
public class SocialChannelFragment extends BaseBizRootViewFragment {

    private StateView stateView;
    private DrawerLayout drawerLayout;
    // Stays null until the first successful load, so the drawer listener and onForeground log
    // nothing and onDestroyView quits nothing before then.
    private SocialChannelDetail channelDetail;
    // Passed to the channel child page as an ArrayList, so the list the model returns must be one.
    private List<SocialChannel> channelList;
    private SocialGroupModel groupModel;
    // Set only when the channel page is placed, so back presses before that skip the child check.
    private BaseFragment childFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids come from the page extras. The model is built here, before any view exists, so
        // that loadData can use it once onContentViewCreated runs.
        groupModel = new SocialGroupModel(BundleUtils.getLong(getExtras(), "socialChannelId"),
            BundleUtils.getLong(getExtras(), "socialGroupId"));
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // drawerLayout is only assigned in onContentViewCreated, so a restore that comes before the
        // views exist leaves the drawer untouched.
        if (drawerLayout != null) {
            drawerLayout.open();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_base, container, false);
    }

    @Override
    public void onContentViewCreated() {
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // For example, a 72 px status bar and 48 dp at density 3 (144 px) give 72 + 144 - 20 = 196
        // px.
        int mStatusBarHeight = DensityUtil.getStatusBarHeight();
        int topOffset = mStatusBarHeight + DensityUtil.dpToPx(getContext(), 48.0f) - 20;
        // The band runs across the full screen width. With the example above it spans from 196 to
        // 196 + 150 (50 dp at density 3) + 50 = 396 px, and it is passed to the drawer as its
        // no-touch area.
        drawerLayout.setNoTouchRect(
            new Rect(0, topOffset, DensityUtil.getScreenWidth(), topOffset + DensityUtil.dpToPx(getContext(), 50.0f) + 50));
        drawerLayout.setNoTouchEnabled(true);
        // Only an opening is logged, and only after a load has filled channelDetail. Content
        // channels are tagged "nr" and all other channels "lt".
        drawerLayout.setDrawerListener(new DrawerLayout.OnDrawerStateListener() {
            @Override
            public void onDrawerToggled(boolean isOpen) {
                //侧边栏开启
                if (isOpen && channelDetail != null) {
                    BizLogBuilder.map("ch_detailed")
                        .putValue("game_id", channelDetail.getGameId())
                        .putValue("type", channelDetail.isContentChannel() ? "nr" : "lt")
                        .putValue("ch_id", channelDetail.getChannelId())
                        .commitAsync();
                }
            }
        });
        stateView = (StateView)findViewById(R.id.state_view);
        // The empty-view button and the error retry both rerun the same full load.
        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        loadData();
    }

    private void loadData() {
        // Loading is shown before the request, so a retry replaces an error or empty state right
        // away.
        stateView.setState(StateView.ContentState.LOADING);
        groupModel.requestChannelData(new PagedCallback<SocialChannelDetail, List<SocialChannel>>() {
            @Override
            public void onSuccess(SocialChannelDetail data, List<SocialChannel> pagedData) {
                // Results that arrive after the fragment has left its activity are dropped, so no
                // view or child fragment manager is touched then.
                if (isAdded() && getActivity() != null) {
                    stateView.setState(StateView.ContentState.CONTENT);
                    // Both fields are stored before showFragments, because the page listeners read
                    // them when they build the child extras.
                    channelDetail = data;
                    channelList = pagedData;
                    // The same show event is logged again by onForeground each time the page
                    // returns.
                    SocialStatHelper.createStatEvent("association_chat_show", channelDetail)
                        .putValue("ch_id", channelDetail.getChannelId())
                        .putValue("game_id", channelDetail.getGameId())
                        .commitAsync();
                    showFragments();
                }
            }

            @Override
            public void onFailure(String errCode, String message) {
                // The error text comes from ChannelKeyParser, which maps the server code and
                // message.
                stateView.setState(StateView.ContentState.ERROR);
                stateView.setErrorTxt(ChannelKeyParser.rewriteKey(errCode, message));
            }
        });
    }

    private void showFragments() {
        loadChannelFragment();
        loadSettingFragment();
    }

    private void loadChannelFragment() {
        // The navigator hands the ChannelChildFragment it creates to onLoadFragment, which fills
        // its extras from the loaded data and places it in the drawer's fore view.
        Framework.getInstance().getNavigator().addPageListener(ChannelChildFragment.class.getName(),
            new PageListener() {
                @Override
                public void onLoadFragment(BaseFragment fragment) {
                    if (isAdded() && getActivity() != null) {
                        fragment.setExtras(
                            new BundleBuilder().putParcelable("socialChannelDetails", channelDetail)
                                .putParcelableArrayList("socialChannelList", (ArrayList<SocialChannel>)channelList)
                                .putParcelable("socialGroupModel", groupModel)
                                .getBundle());
                        // commitAllowingStateLoss does not throw if the host state was already
                        // saved, but the replacement can then be lost on restore.
                        getChildFragmentManager().beginTransaction().replace(drawerLayout.getForeViewId(), fragment)
                            .commitAllowingStateLoss();
                        // Kept so that interceptBackPress can ask the channel page.
                        childFragment = fragment;
                    }
                }
            });
    }

    private void loadSettingFragment() {
        // The settings page gets the detail and the model but not the channel list, and it goes
        // into the back view.
        Framework.getInstance().getNavigator().addPageListener(ChannelSettingFragment.class.getName(),
            new PageListener() {
                @Override
                public void onLoadFragment(BaseFragment fragment) {
                    if (isAdded() && getActivity() != null) {
                        fragment.setExtras(new BundleBuilder().putParcelable("socialChannelDetails", channelDetail)
                            .putParcelable("socialGroupModel", groupModel)
                            .getBundle());
                        getChildFragmentManager().beginTransaction().replace(drawerLayout.getBackViewId(), fragment)
                            .commitAllowingStateLoss();
                    }
                }
            });
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        // Before the first successful load there is no detail, so no event is logged.
        if (channelDetail != null) {
            SocialStatHelper.createStatEvent("association_chat_show", channelDetail)
                .putValue("ch_id", channelDetail.getChannelId())
                .putValue("game_id", channelDetail.getGameId())
                .commitAsync();
        }
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        if ("toggle_setting".endsWith(notification.name)) {
            if (drawerLayout != null) {
                drawerLayout.toggle();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A viewer who is not a member stops watching the channel's IM group once the view is
        // gone.
        if (channelDetail != null && !channelDetail.isMember()) {
            SocialGroupManager.getInstance().quitWatchChannel(channelDetail.getImGroupId());
        }
    }

    @Override
    public boolean interceptBackPress() {
        //关闭侧边栏
        if (!drawerLayout.isOpen()) {
            // When isOpen() reports false, the press is used up by toggling the drawer and is not
            // passed on.
            drawerLayout.toggle();
            return true;
        }
        //子fragment先处理返回键
        if (childFragment != null && childFragment.interceptBackPress()) {
            // After that the channel page gets the press before the base class does.
            return true;
        }
        return super.interceptBackPress();
    }

    @Override
    protected boolean shouldDispatchToChildren() {
        // Set to true so the base class dispatches to the child pages placed in the drawer.
        return true;
    }
}
