/*
 * Paged friend list, used either nested in a parent fragment or as a standalone page, whose
 * behaviour is switched by listType from the "type" argument. Value 0 uses IMFriendMyViewHolder, 2
 * uses IMFriendMomentsViewHolder and also reports a result and opens user pages, and any other
 * value uses IMFriendTogetherViewHolder. loadData fetches the first page through FriendListPager
 * and switches between the login prompt, loading, empty, error and content states. The load-more
 * view drives loadNextPage, while pull-to-refresh and login or logout notifications call loadData
 * again. The load callbacks rely on listHelper, which initRecyclerView builds.
 */
package com.renlaro.app.im.friend;

import com.renlaro.app.im.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.gardero.accountsdk.base.util.BundleBuilder;
import cn.gardero.hradapter.model.TypedEntry;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.businessbase.ui.toolbar.ToolbarItem;
import com.renlaro.app.im.friend.model.FriendListPager;
import com.renlaro.app.im.friend.model.IMFriend;
import com.renlaro.app.im.friend.viewHolder.IMFriendMomentsViewHolder;
import com.renlaro.app.im.friend.viewHolder.IMFriendMyViewHolder;
import com.renlaro.app.im.friend.viewHolder.IMFriendTogetherViewHolder;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.uikit.ptr.PtrFrameLayout;
import com.renlaro.app.libraries.uikit.ptr.PtrHandler;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.Collection;
import java.util.List;

public class IMFriendListFragment extends TemplateListFragment {

    private List<IMFriend> friends;
    private int listType;
    private boolean dataLoaded;


    /**
     * The pager is built for the current listType, so listType has to be set before this runs.
     */
    @Override
    protected PagedDataSource createModel() {
        return createFriendAdapter();
    }

    /**
     * Delegates to the base implementation through getFriendAdapter, which adds the
     * FriendListPager cast.
     */
    @Override
    protected PagedDataSource getOrCreateModel() {
        return getFriendAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This is read before super.onCreate so listType is already known if the base class
        // creates the model during its own creation.
        listType = BundleUtils.getInt(getExtras(), "type");

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();
        // Only a page with no parent fragment gets the page background; when nested, resource 0
        // leaves the root with no background. The same condition as isToolbarEnabled applies.
        rootView.setBackgroundResource(getParentFragment() == null ? R.color.color_bg : 0);

        // Login and logout notifications arrive in onNotify, which reloads the list.
        Framework.getInstance().getNavigator().addObserver(
            "notify_account_state_changed_login", this);
        Framework.getInstance().getNavigator().addObserver(
            "notify_account_state_changed_logout", this
        );
    }

    protected FriendListPager createFriendAdapter() {
        return new FriendListPager(listType);
    }

    protected FriendListPager getFriendAdapter() {
        return (FriendListPager) super.getOrCreateModel();
    }

    @Override
    protected void loadData() {
        loadData(false);
    }

    /**
     * Loads the first page. refresh is true for pull-to-refresh: the current rows stay on screen,
     * no loading state is shown, and the header is closed with refreshComplete once an attached
     * result arrives. With refresh false, the loading state is shown and a failure shows the error
     * view.
     */
    private void loadData(final boolean refresh) {
        // When logged out, the rows are cleared and the empty view becomes a login prompt whose
        // button starts the phone-binding login; no request is made.
        if (!ServiceLocator.getAccountService().isLogin()) {
            listHelper.clearItems();
            showEmptyView("登录后才能查看玩伴哦！", null, 0);

            stateView.setEmptyButton("");

            stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceLocator.getAccountService().bindPhone(LoginOptions.create(""), new BindPhoneCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String msg, int errorType, String error) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
            return;
        }

        // The empty view is set up as a tap-to-reload prompt whose button calls loadData, which
        // replaces any login listener from a logged-out pass. The screen then switches to the
        // loading state.
        if (!refresh) {
            showEmptyView("没有内容，点击刷新", null, 0);
            stateView.setEmptyButton(null);

            stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
            showLoading();
        }


        getFriendAdapter().loadFirstPage(true, new PagedCallback<List<IMFriend>, Void>() {
            @Override
            public void onSuccess(List<IMFriend> imFriends, Void meta) {
                // Results can arrive after the fragment is detached, and in that case the views
                // are not touched.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // For listType 2, every successful load sets a result bundle with result=true, and
                // a block_show event logs how many rows came back, or 0 for a null list.
                if (2 == listType) {
                    Bundle b = new BundleBuilder().putBoolean("result", true).getBundle();
                    setResult(b);

                    BizLogBuilder.map("block_show").putValue("num", imFriends == null ? 0 : imFriends.size()).commitAsync();
                }

                if (imFriends == null || imFriends.isEmpty()) {
                    listHelper.clearItems();
                    showEmptyView();
                    if (refresh) {
                        ptrFrameLayout.refreshComplete();
                    }
                } else {
                    // All rows are replaced with the first page. Then the footer is set:
                    // showNoMore when the pager reports no further page, otherwise resetLoadMore
                    // so that scrolling can request the next one.
                    listHelper.setData((Collection) imFriends);

                    if (!getFriendAdapter().hasNext()) {
                        showNoMore();
                    } else {
                        resetLoadMore();
                    }

                    showContent();
                    if (refresh) {
                        ptrFrameLayout.refreshComplete();
                    }
                }
                dataLoaded = true;
            }

            @Override
            public void onFailure(String errCode, String errMessage) {
                LogFacade.warnObject("IMFriendListFragment refresh onFailure " + errCode + " " + errMessage);

                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // A failed refresh keeps the old rows and only shows a toast. A failed first load
                // shows the error view instead, and its retry calls loadData(false).
                if (refresh) {
                    ToastUtils.showAppShortToast("出错啦，请重试");
                    ptrFrameLayout.refreshComplete();
                } else {
                    showError();
                }
            }
        });
    }


    /**
     * Appends the next page to the existing rows. A null page adds nothing but still updates the
     * footer from hasNext, and a failure shows the load-more failure state rather than the error
     * view.
     */
    private void loadNextPage() {
        getFriendAdapter().loadNextPage(new PagedCallback<List<IMFriend>, Void>() {
            @Override
            public void onSuccess(List<IMFriend> imFriends, Void meta) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                if (imFriends != null) {
                    listHelper.addAllItems((Collection) imFriends);
                }

                if (!getFriendAdapter().hasNext()) {
                    showNoMore();
                } else {
                    resetLoadMore();
                }
            }

            @Override
            public void onFailure(String errCode, String errMessage) {
                LogFacade.warnObject("IMFriendListFragment loadNext onFailure " + errCode + " " + errMessage);
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                showLoadFailed();
            }
        });
    }

    @Override
    protected boolean isToolbarEnabled() {
        // A toolbar is added only when this fragment has no parent fragment.
        return getParentFragment() == null;
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();

        toolbar.addItem(
            new ItemIcon(
                getContext(),
                R.drawable.cg_nav_back_icon_new,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleBackPress();
                    }
                }));

        toolbar.addItem(
            new ToolbarItem() {
                @Override
                public View getView() {
                    View rootView = LayoutInflater.from(getContext())
                        .inflate(R.layout.im_layout_message_toolbar_title, toolbar, false);

                    TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);
                    titleView.setText("");
                    return rootView;
                }

                @Override
                public void setTransparent(float fraction) {
                }

                @Override
                public LinearLayout.LayoutParams getBarLayoutParam() {
                    // The title takes all remaining width (width 0 with weight 1) and keeps 40dp,
                    // converted to pixels, clear on its right.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.rightMargin = DensityUtil.dip2px(getContext(), 40);
                    return params;
                }
            }
        );
    }

    @Override
    protected void initStateView() {
        super.initStateView();

        // Both the error retry and the empty button start a non-refresh load. loadData rebinds the
        // empty button itself on its logged-out and non-refresh paths.
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(false);
            }
        });

        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(false);
            }
        });
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();

        //定义类型和布局对应关系
        MultiTypeHolderFactory viewHolder = new MultiTypeHolderFactory<TypedEntry>(
            new MultiTypeHolderFactory.PositionConverter<TypedEntry>() {
                @Override
                public int convert(List<TypedEntry> data, int position) {
                    // Every row in one list gets the same type, chosen by listType alone, and the
                    // data and position are ignored. For example, listType 1 falls to the else
                    // branch and gets IMFriendTogetherViewHolder's type.
                    int type = 0;
                    if (listType == 0) {
                        type = IMFriendMyViewHolder.getViewType();
                    } else if (2 == listType) {
                        type = IMFriendMomentsViewHolder.getViewType();
                    } else {
                        type = IMFriendTogetherViewHolder.getViewType();
                    }
                    return type;
                }
            });

        // One click handler is shared by whichever holder is registered. It logs a block_click
        // with element chat. listType 2 then opens the user page with userId, and every other type
        // opens the chat message list with targetId, both taken from friend.userId.
        IMFriend.OnFriendClickListener listener = new IMFriend.OnFriendClickListener() {
            @Override
            public void onFriendClick(final IMFriend friend) {
                BizLogBuilder.map("block_click").putValue("element", "chat").commitAsync();
                if (2 == listType) {
                    Navigation.jumpToRouteWithParams(PageType.userPage, new BundleBuilder()
                        .putLong("userId", Long.valueOf(friend.userId)).getBundle());
                } else {
                    Navigation.jumpToRouteWithParams(PageType.imMessageListPage, new BundleBuilder()
                        .putLong("targetId", friend.userId).getBundle());
                }
            }
        };

        // Only the holder that convert above can return is registered, using the same listType
        // branches, so the one type it produces has a layout and a class.
        if (listType == 0) {
            viewHolder.register(IMFriendMyViewHolder.getViewType(), IMFriendMyViewHolder.LAYOUT_ID, IMFriendMyViewHolder.class, listener);
        } else if (2 == listType) {
            viewHolder.register(IMFriendMomentsViewHolder.getViewType(), IMFriendMomentsViewHolder.LAYOUT_ID, IMFriendMomentsViewHolder.class, listener);
        } else {
            viewHolder.register(IMFriendTogetherViewHolder.getViewType(), IMFriendTogetherViewHolder.LAYOUT_ID, IMFriendTogetherViewHolder.class, listener);
        }

        // The adapter is created only after the factory has been filled.
        listHelper = new ReplyAdapter<>(getContext(), viewHolder);

        loadMoreView = LoadMoreView.createWithTips(listHelper, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        recyclerView.setAdapter(listHelper);
    }

    @Override
    protected void initPtrHeader() {
        super.initPtrHeader();

        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the list is at the top, meaning it cannot
                // scroll further up.
                if (recyclerView.canScrollVertically(-1)) {
                    return false;
                }
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
            }

            @Override
            public void onReset() {

            }

            @Override
            public void onOffsetChanged(int ptrOffset) {

            }
        });
    }

    @Override
    public String getPageName() {
        // 0 gives im_friends_my, 2 gives follow, and any other value, such as 1, gives
        // im_friends_played.
        return listType == 0 ? "im_friends_my" : (2 == listType ? "follow" : "im_friends_played");
    }

  @Override
    public void onNotify(FrameworkNotification notification) {
        LogFacade.infoObject("IMFriendListFragment onNotify " + notification.name);
        // Both login and logout trigger a full reload: after logout, loadData shows the login
        // prompt; after login, it fetches the first page.
        if ("notify_account_state_changed_logout".equals(notification.name)
            || "notify_account_state_changed_login".equals(notification.name)) {
            loadData(false);
        }
    }
}
