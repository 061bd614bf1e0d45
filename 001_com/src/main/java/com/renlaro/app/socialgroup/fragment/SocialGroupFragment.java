/*
 * Shows a social group inside a DrawerLayout, with the group's main page in the fore view and, in
 * portrait only, its settings page in the back view. If the extras give no group id, onCreate
 * resolves it on a worker thread from the "gameId" extra. The result is applied on the UI thread,
 * where the SocialGroupModel is built, registered and loaded. Otherwise the model is built in
 * onCreate and registered in onCreateView. loadData enters the group through the model, logs
 * start, completion or failure with a duration, and then registers page listeners that place the
 * child pages. Drawer state follows the toggle_setting and at-one-user notifications and back
 * presses. Model and event registrations are undone in onDestroyView.
 */
package com.renlaro.app.socialgroup.fragment;

import com.renlaro.app.socialgroup.R;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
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
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.GameHelpApi;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.model.group.Group;
import com.renlaro.app.socialgroup.SocialGroupManager;
import com.renlaro.app.socialgroup.model.SocialGroupModel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;
import com.renlaro.app.socialgroup.view.DrawerLayout;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.List;

/**
 * toggle_setting is one of the two notification names handled in onNotify.
 */
@ModuleRegistration({"socialGroupId"})
@PageRegistration({"toggle_setting"})
public class SocialGroupFragment extends BaseBizRootViewFragment {
    private StateView stateView;
    private DrawerLayout drawerLayout;
    // Null until a load succeeds, so the drawer log and the quit-watch step in onDestroyView wait
    // for it.
    private SocialDetail groupDetail;
    // 0 means the id was not given and must be looked up by game id.
    private long groupId;
    // Compared with "notification" to decide whether the main page hides its top part.
    private String source;
    // Null while a group id is still being looked up, and loadData does nothing until it is set.
    private SocialGroupModel groupModel;
    private BaseFragment childFragment;
    // Read once in onCreate and left false when there is no context. In landscape the drawer is
    // disabled and the settings page is never placed.
    private boolean landscape;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = BundleUtils.getLong(getExtras(), "socialGroupId");
        source = BundleUtils.getString(getExtras(), "from");
        if (getContext() != null) {
            landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        // With no group id the model cannot be built yet, so the lookup runs off the UI thread and
        // builds the model when it answers.
        if (groupId == 0L) {
            AppTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadGroupIdFromServer();
                }
            });
        } else {
            groupModel = new SocialGroupModel(groupId);
        }
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (drawerLayout != null) {
            drawerLayout.open();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A model that exists here is registered now. One made later by the server lookup is
        // registered there instead, and onDestroyView unregisters either one.
        if (groupModel != null) {
            groupModel.register();
        }
        // This key delivers the at-one-user notification to onNotify, and the registration is
        // removed in onDestroyView.
        EventRegistry.getInstance().registerForKey("notification_group_chat_at_one_user", this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_base, container, false);
    }

    @Override
    public void onContentViewCreated() {
        stateView = (StateView)findViewById(R.id.state_view);
        // A transparent state view lets the content behind the page show through while it loads or
        // fails.
        boolean isTransparent = BundleUtils.getBoolean(getExtras(), "isTransparent");
        if (isTransparent) {
            stateView.setBackgroundColor(Color.TRANSPARENT);
        }
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // This is the same offset as in the channel page. For example, a 72 px status bar and 144
        // px for 48 dp give 196 px, and the band reaches 196 + 135 (45 dp at density 3) + 50 = 381
        // px.
        int topOffset = DensityUtil.getStatusBarHeight() + DensityUtil.dpToPx(getContext(), 48.0f) - 20;
        drawerLayout.setNoTouchRect(new Rect(0, topOffset, DensityUtil.getScreenWidth(),
            topOffset + DensityUtil.dpToPx(getContext(), 45.0f) + 50));
        drawerLayout.setNoTouchEnabled(true);
        drawerLayout.setEnable(!landscape);
        drawerLayout.setDrawerListener(new DrawerLayout.OnDrawerStateListener() {
            @Override
            public void onDrawerToggled(boolean isOpen) {
                // Drawer openings are logged only after a load has set groupDetail.
                if (isOpen && groupDetail != null) {
                    BizLogBuilder.map("association_detailed")
                        .putValue("game_id", groupDetail.getGameId())
                        .commitAsync();
                }
            }
        });
        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the id lookup failed there is still no model, and loadData would return at
                // once. In that case the retry repeats the lookup instead.
                if (groupModel == null && groupId == 0L) {
                    AppTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            loadGroupIdFromServer();
                        }
                    });
                    return;
                }
                loadData();
            }
        });
        loadData();
    }

    /**
     * Finds the group of the game passed as "gameId" (its main channel), then loads it.
     */
    private void loadGroupIdFromServer() {
        // The lookup callbacks may run off the UI thread, so both hop back to it before touching
        // fields or views.
        GameHelpApi.getMainChannelByGameId(BundleUtils.getInt(getExtras(), "gameId"), new DataResultCallback<Group>() {
            @Override
            public void onSuccess(final Group group) {
                AppTaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing group or a zero id is treated like a failed lookup and shows
                        // the error state.
                        if (group == null || group.socialGroupId == 0L) {
                            onFailure("", "");
                            return;
                        }
                        // The id and model are set together so that loadData and the retry button
                        // find both.
                        groupId = group.socialGroupId;
                        groupModel = new SocialGroupModel(groupId);
                        groupModel.register();
                        // If the content view is not created yet, onContentViewCreated will call
                        // loadData with this model.
                        if (stateView != null) {
                            loadData();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, String message) {
                AppTaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The state view exists only after onContentViewCreated, so an early
                        // failure changes nothing on screen.
                        if (stateView != null) {
                            stateView.setState(StateView.ContentState.ERROR);
                        }
                    }
                });
            }
        });
    }

    private void loadData() {
        // Without a model the state view is left as it was, which happens while the id lookup is
        // still running.
        if (groupModel == null) {
            return;
        }
        // uptimeMillis is not moved by wall-clock changes. For example, a start at 10000 and a
        // result at 10350 log a duration of 350.
        final long startTime = SystemClock.uptimeMillis();
        BizLogBuilder.map("social_group_start_loading")
            .putValue("k1", groupId)
            .commitAsync();
        stateView.setState(StateView.ContentState.LOADING);
        // The same groupId is logged in k1 for start, completion and failure, so the three events
        // can be matched.
        groupModel.enterSocialGroup(groupId, false, new PagedCallback<SocialDetail, List<SocialChannel>>() {
            @Override
            public void onSuccess(SocialDetail data, List<SocialChannel> pagedData) {
                // Results that come back after the fragment has been detached are ignored.
                if (isAdded() && getActivity() != null) {
                    stateView.setState(StateView.ContentState.CONTENT);
                    groupDetail = data;
                    // The main page always goes into the fore view. The settings page is placed
                    // only in portrait, where the drawer is enabled.
                    showMainFragment(data);
                    if (!landscape) {
                        showSettingFragment(data);
                    }
                    BizLogBuilder.map("social_group_load_complete")
                        .putValue("k1", groupId)
                        .putValue("duration", SystemClock.uptimeMillis() - startTime)
                        .commitAsync();
                }
            }

            @Override
            public void onFailure(String errCode, String message) {
                // The shown error text is built by ChannelKeyParser from the code and message,
                // while the raw values go into the failure log.
                stateView.setState(StateView.ContentState.ERROR);
                stateView.setErrorTxt(ChannelKeyParser.rewriteKey(errCode, message));
                BizLogBuilder.map("social_group_load_fail")
                    .putValue("k1", groupId)
                    .putValue("duration", SystemClock.uptimeMillis() - startTime)
                    .putValue("code", errCode)
                    .putValue("code", errCode)
                    .putValue("message", message)
                    .commitAsync();
            }
        });
    }

    private void showMainFragment(SocialDetail data) {
        // The navigator passes the ChannelMainFragment it creates to onLoadFragment, which gives
        // it the loaded detail and the shared model.
        Framework.getInstance().getNavigator().addPageListener(ChannelMainFragment.class.getName(), new PageListener() {
            @Override
            public void onLoadFragment(BaseFragment fragment) {
                if (isAdded() && getActivity() != null) {
                    // The child gets the whole detail under "socialGroup" and a zero group id.
                    // socialGroupHideTop is true only when source is "notification", and
                    // TextUtils.equals gives false for a null source.
                    fragment.setExtras(new BundleBuilder().putLong("socialGroupId", 0L)
                        .putParcelable("socialGroup", data)
                        .putParcelable("socialGroupModel", groupModel)
                        .putBoolean("socialGroupHideTop", TextUtils.equals(source, "notification"))
                        .getBundle());
                    // Kept so that interceptBackPress can ask the main page.
                    childFragment = fragment;
                    // childFragment is set before the commit, so a back press during the
                    // transaction already reaches the main page.
                    getChildFragmentManager().beginTransaction().replace(drawerLayout.getForeViewId(), fragment)
                        .commitAllowingStateLoss();
                }
            }
        });
    }

    private void showSettingFragment(SocialDetail data) {
        // The settings page gets the detail under "socialGroupDetails" together with the shared
        // model, and it goes into the drawer's back view.
        Framework.getInstance().getNavigator().addPageListener(ChannelSettingFragment.class.getName(), new PageListener() {
            @Override
            public void onLoadFragment(BaseFragment fragment) {
                if (isAdded() && getActivity() != null) {
                    fragment.setExtras(new BundleBuilder().putLong("socialGroupId", 0L)
                        .putParcelable("socialGroupDetails", data)
                        .putParcelable("socialGroupModel", groupModel)
                        .getBundle());
                    getChildFragmentManager().beginTransaction().replace(drawerLayout.getBackViewId(), fragment)
                        .commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // toggle_setting flips the drawer, while the at-one-user notification below sets it to
        // open whatever its current state is.
        if ("toggle_setting".equals(notification.name)) {
            if (drawerLayout != null) {
                drawerLayout.toggle();
            }
        } else if ("notification_group_chat_at_one_user".equals(notification.name)) {
            //展开社群抽屉
            if (drawerLayout != null) {
                drawerLayout.setOpen(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A viewer who is not a member stops watching the group's IM channel once the view goes.
        if (groupDetail != null && !groupDetail.isMember()) {
            SocialGroupManager.getInstance().quitWatchChannel(groupDetail.getImGroupId());
        }
        // This pairs with the register in onCreateView or in the lookup. The model is null if the
        // lookup never succeeded.
        if (groupModel != null) {
            groupModel.unregister();
        }
        // This undoes the event key registration made in onCreateView.
        EventRegistry.getInstance().unregister(this);
    }

    @Override
    public boolean interceptBackPress() {
        //处理侧边弹起需要关闭抽屉，逻辑优先处理
        //关闭侧边栏
        if (!drawerLayout.isOpen()) {
            // When isOpen() reports false, the press is used up by toggling the drawer.
            drawerLayout.toggle();
            return true;
        }
        //子fragment先处理返回键
        if (childFragment != null && childFragment.interceptBackPress()) {
            // The main page handles the press next, and the base class handles it only if the main
            // page declines.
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
