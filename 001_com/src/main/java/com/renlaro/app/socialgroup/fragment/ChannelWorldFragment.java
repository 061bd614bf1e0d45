/*
 * Hosts a world channel. It loads the social group's details, then places a group chat list
 * fragment in its chat container, under a toolbar titled with the game name and above an ask-help
 * banner. ChannelWorldModel loads the details for the group id from the extras and reports help
 * counts through a listener. With disable_toolbar set, the toolbar is hidden, the model's
 * listeners are never registered or unregistered, and the help count is not refreshed. The chat
 * fragment is not built here: openChat registers a page listener, and when the navigator loads
 * that chat page, this code gives it extras and puts it in the container.
 */
package com.renlaro.app.socialgroup.fragment;

import com.renlaro.app.socialgroup.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.IResultListener;
import cn.belrador.genericframework.basic.ModuleRegistration;
import cn.belrador.genericframework.ui.BaseFragment;
import cn.belrador.genericframework.ui.PageListener;
import cn.gardero.accountsdk.base.util.BundleBuilder;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.businessbase.ui.toolbar.ToolbarItem;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.socialgroup.SocialGroupManager;
import com.renlaro.app.socialgroup.model.ChannelWorldModel;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;

@ModuleRegistration(value = {"socialGroupId"})
public class ChannelWorldFragment extends BaseBizRootViewFragment {

    private TextView titleText;
    private StateView stateView;
    private boolean disableToolbar;
    private String statPrefix;

    // Package-private so AskHintRunnable in the same package can reach them.
    LinearLayout askHelpLayout;
    TextView askInfoText;

    private ChannelWorldModel worldModel;

    // Used by both the first load and the retry button. Success reveals the content and opens the
    // chat; an error shows the returned message.
    private final ServiceResultCallback<SocialDetail> detailListener = new ServiceResultCallback<SocialDetail>() {
        @Override
        public void onSuccess(SocialDetail socialDetail) {
            stateView.setState(StateView.ContentState.CONTENT);
            openChat(socialDetail);
        }

        @Override
        public void onError(int errorCode, String msg) {
            stateView.setState(StateView.ContentState.ERROR);
            stateView.setErrorTxt(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long socialGroupId = BundleUtils.getLong(getExtras(), "socialGroupId");
        // Count changes from the model go through updateAskHint, which checks that the views are
        // bound.
        worldModel = new ChannelWorldModel(socialGroupId, new ChannelWorldModel.HelpCountListener() {
            @Override
            public void onCountChanged(int count) {
                updateAskHint(count);
            }
        });
        disableToolbar = BundleUtils.getBoolean(getExtras(), "disable_toolbar");
        statPrefix = BundleUtils.getString(getExtras(), "statPrefix");

        // Register and unregister depend on the same flag, fixed in onCreate, so they always come
        // in pairs.
        if (!disableToolbar) {
            worldModel.registerListeners();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!disableToolbar) {
            worldModel.unregisterListeners();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater,
                                  ViewGroup container,
                                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_world, container, false);
    }

    @Override
    public void onContentViewCreated() {
        askHelpLayout = (LinearLayout)findViewById(R.id.btn_ask_help);
        askInfoText = (TextView)findViewById(R.id.tv_ask_info);
        askHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the game id from the details held by the model, so the tap relies on those
                // details having loaded.
                Navigation.jumpToRouteWithParams(PageType.socialGroupSeekHelpListDialog,
                    new BundleBuilder()
                        .putLong("gameId", worldModel.getSocialDetail().getGameId())
                        .putBoolean("is_world_social_group", true)
                        .getBundle());
            }
        });

        stateView = (StateView)findViewById(R.id.state_view);
        // A retry repeats the same detail load with the same listener.
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setState(StateView.ContentState.LOADING);
                worldModel.loadSocialDetail(detailListener);
            }
        });

        setupToolbar();

        stateView.setState(StateView.ContentState.LOADING);
        worldModel.loadSocialDetail(detailListener);
    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar);
        if (disableToolbar) {
            toolbar.setVisibility(View.GONE);
            return;
        }

        toolbar.addItem(new ItemIcon(getContext(), R.drawable.cg_nav_back_icon_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        }));

        // The title item has width 0 and weight 1, so it fills the space between the two icon
        // items. titleText is set only when the toolbar asks this item for its view.
        toolbar.addItem(new ToolbarItem() {
            @Override
            public View getView() {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_message_toolbar_title, toolbar, false);
                titleText = (TextView)view.findViewById(R.id.tv_title);
                titleText.setText("聊天");
                return view;
            }

            @Override
            public LinearLayout.LayoutParams getBarLayoutParam() {
                return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            }

            @Override
            public void setTransparent(float percent) {

            }
        });

        toolbar.addItem(new ItemIcon(getContext(), 0, null));
    }

    private void openChat(SocialDetail socialDetail) {
        // The listener is keyed by the chat page's class name. It runs when the navigator loads
        // that page, not when this line runs.
        Framework.getInstance().getNavigator().addPageListener("com.renlaro.app.im.group.GroupChatMessageListFragment",
            new PageListener() {
                @Override
                public void onLoadFragment(BaseFragment fragment) {
                    // The page can load after this fragment has left its activity. In that case
                    // the chat is not attached, because the child fragment manager needs an
                    // attached fragment.
                    if (getActivity() == null || !isAdded()) return;

                    // The chat reports a user tap through this listener. The dialog then reads the
                    // group, game, IM group and role from the model's current details.
                    IResultListener resultListener = new IResultListener() {
                        @Override
                        public void onResult(Bundle extras) {
                            final long userId = BundleUtils.getLong(extras, "userId");
                            SocialGroupManager.getInstance().showWorldChannelUserInfoDialog(userId, worldModel.getSocialDetail().getSocialGroupId(),
                                worldModel.getSocialDetail().getGameId(), worldModel.getSocialDetail().getImGroupId(),
                                worldModel.getSocialDetail().getUserRole());
                        }
                    };
                    Bundle statInfo = new BundleBuilder().putString("status", "sjpd")
                        .getBundle();
                    // The chat's own toolbar is turned off, and user taps come back through
                    // resultListener. shrink_mode mirrors this fragment's disable_toolbar.
                    fragment.setExtras(new BundleBuilder()
                        .putString("imGroupId", String.valueOf(worldModel.getSocialDetail().getImGroupId()))
                        .putBoolean("disable_toolbar", true)
                        .putParcelable("imUserClick", resultListener)
                        .putString("statPrefix", statPrefix)
                        .putBundle("statInfo", statInfo)
                        .putBoolean("shrink_mode", disableToolbar)
                        .getBundle());

                    // commitAllowingStateLoss lets the swap go through even after the activity
                    // state is saved, where a plain commit would throw an IllegalStateException.
                    getChildFragmentManager().beginTransaction()
                        .replace(R.id.chat_container, fragment)
                        .commitAllowingStateLoss();
                }
            });
        // Only the toolbar mode shows the game name and asks the model for a fresh help count.
        if (!disableToolbar) {
            titleText.setText(socialDetail.getGameName());
            worldModel.refreshHelpCount();
        }
    }

    private void updateAskHint(final int count) {
        // The model can report a count before onContentViewCreated has bound the views.
        if (askHelpLayout == null) {
            return;
        }

        // Once the views exist, the banner is hidden whatever count arrived.
        askHelpLayout.setVisibility(View.GONE);
    }

    @Override
    protected boolean shouldDispatchToChildren() {
        return true;
    }

    @Override
    protected void onForeground() {
        super.onForeground();
    }

    @Override
    protected void onBackground() {
        super.onBackground();
    }

    @Override
    public String getPageName() {
        return "channel_world";
    }
}
