/*
 * Builds a tabbed game picker from the game.room.tabList request, turning each returned tab into a
 * RoomGameIndexFragment page that carries the tab's type and value. A tab of type 0 is kept only
 * when the recent-games request returns at least one game; otherwise it is removed before the
 * pager is built. The fragmentInfos list collects the pages, and addTabFragments hands it to a new
 * LazyLoadFragmentPagerAdapter. The StateView switches to content once the pager is built. It
 * shows an error when the tab request fails or returns no tabs.
 */
package com.renlaro.app.room.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.gardero.netadapter.protocal.model.PageResult;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.gundamadapter.LazyLoadFragmentPagerAdapter;
import com.renlaro.app.businessbase.ui.StateView;
import android.support.design.widget.TabLayout;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.businessbase.ui.toolbar.ToolbarItem;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.room.R;
import com.renlaro.app.room.fragment.gameselect.RoomGameIndexFragment;
import com.renlaro.app.room.fragment.gameselect.pojo.Tab;

import java.util.ArrayList;
import java.util.List;

public class RoomGameSelectFragment extends BaseBizRootViewFragment {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private StateView stateView;

    private ArrayList<Tab> tabs;

    private LazyLoadFragmentPagerAdapter pagerAdapter;


    /**
     * Every fetch fills this one list. addTabFragments appends to it and builds the adapter from
     * its full contents.
     */
    private final List<LazyLoadFragmentPagerAdapter.FragmentInfo> fragmentInfos = new ArrayList<>();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_select, container, false);
    }

    @Override
    public void onContentViewCreated() {
        toolbar = (Toolbar) findView(R.id.tool_bar);
        tabLayout = (TabLayout) findView(R.id.tab_layout);
        viewPager = (ViewPager) findView(R.id.view_pager);
        stateView = (StateView) findView(R.id.state_view);

        addToolbarItem();

        initStateViewListeners();

        Bundle args = getExtras();
        if (args != null) {
            // Throwable is caught so that a bundle that cannot be read only logs, and the page
            // continues as if no tabs were passed.
            try {
                tabs = args.getParcelableArrayList("data");
            } catch (Throwable e) {
                LogFacade.warnObject(e);
            }
        }

        if (tabs != null && tabs.size() > 0) {
            loadTabFragments(fragmentInfos, tabs);
        } else {
            // 请求tab列表
            requestTabs();
        }
    }

    /**
     * Both the error retry and the empty-view button rerun the tab request.
     */
    protected void initStateViewListeners() {
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTabs();
            }
        });
        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTabs();
            }
        });
    }

    /**
     * Fixes the toolbar at transparency 0 and fills it with a custom item whose own setTransparent
     * ignores changes. When getView runs, it replaces the tabLayout field with the TabLayout from
     * this item's layout. Later setupWithViewPager calls therefore drive the toolbar's tab strip,
     * not the one found in the page layout.
     */
    private void addToolbarItem() {
        toolbar.setTransparent(0);
        toolbar.addItem(new ToolbarItem() {
            @Override
            public View getView() {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_toolbar_room_game_select_tablayout, null, false);
                view.findViewById(R.id.nav_back_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back icon uses handleBackPress, the same path as the system back
                        // key.
                        handleBackPress();
                    }
                });

                tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
                return view;
            }

            @Override
            public LinearLayout.LayoutParams getBarLayoutParam() {
                return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }

            @Override
            public void setTransparent(float transparent) {

            }
        });
    }

    private void requestTabs() {
        fetchTabs(fragmentInfos);
    }

    private void loadTabFragments(List<LazyLoadFragmentPagerAdapter.FragmentInfo> fragmentInfos, List<Tab> models) {
        fetchTabs(fragmentInfos);
    }

    /**
     * Replies arrive asynchronously, so nothing is built once the fragment is detached. Each tab
     * becomes a page titled with its name, with type passed as an int and value as the type_id
     * string. With no pages, no adapter is set, although callers still switch to the content
     * state.
     */
    private void addTabFragments(List<LazyLoadFragmentPagerAdapter.FragmentInfo> fragmentInfos, List<Tab> models) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        for (int i = 0; i < models.size(); i++) {
            Bundle bundle = new BundleBuilder()
                    .putInt("type", models.get(i).type)
                    .putString("type_id", String.valueOf(models.get(i).value))
                    .getBundle();
            fragmentInfos.add(new LazyLoadFragmentPagerAdapter.FragmentInfo(models.get(i).name,
                    "game_select_index", RoomGameIndexFragment.class.getName(), bundle));
        }

        if (!fragmentInfos.isEmpty()) {
            pagerAdapter = new LazyLoadFragmentPagerAdapter(this, fragmentInfos);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * data is a copy of the tab list that the type 0 callback may remove from, while the loop
     * walks the original list. Each type 0 tab starts its own recent-games request. If no tab has
     * type 0, the pager is built at once.
     */
    private void fetchTabs(final List<LazyLoadFragmentPagerAdapter.FragmentInfo> fragmentInfos) {
        final List<Tab> data = new ArrayList<>();
        HttpClient.newRequest()
                .setHost(ChannelHost.CORE)
                .setPath("/client/1/game.room.tabList")
                .execute(new DataResultCallback<PageResult<Tab>>() {
                    @Override
                    public void onSuccess(PageResult<Tab> tabPageResult) {
                        // A null result, a null list and an empty list all show the error state
                        // without setting any error text.
                        if (tabPageResult != null && tabPageResult.getList() != null && !tabPageResult.getList().isEmpty()) {
                            final List<Tab> tabs = tabPageResult.getList();
                            data.addAll(tabs);
                            boolean hasRecentTab = false;
                            for (final Tab t : tabs) {
                                // The pager is built inside the recent-games callback for a
                                // type 0 tab, or after this loop when there is no such tab.
                                if (t.type == 0) {
                                    hasRecentTab = true;
                                    fetchRecentGames(new ServiceResultCallback<PageResult<Game>>() {
                                        @Override
                                        public void onSuccess(PageResult<Game> gamePageResult) {
                                            if ((gamePageResult != null && gamePageResult.getList() != null
                                                    && gamePageResult.getList().size() > 0)) {
                                                // 有最近玩过的游戏，保留该tab
                                                addTabFragments(fragmentInfos, data);
                                                stateView.setState(StateView.ContentState.CONTENT);
                                            } else {
                                                // The tab is removed by its own object, so the
                                                // remaining tabs keep their server order.
                                                data.remove(t);
                                                addTabFragments(fragmentInfos, data);
                                                stateView.setState(StateView.ContentState.CONTENT);
                                            }
                                        }

                                        @Override
                                        public void onError(int code, String detailMessage) {
                                            data.remove(t);
                                            addTabFragments(fragmentInfos, data);
                                            stateView.setState(StateView.ContentState.CONTENT);
                                        }
                                    });
                                }
                            }
                            if (!hasRecentTab) {
                                addTabFragments(fragmentInfos, data);
                                stateView.setState(StateView.ContentState.CONTENT);
                            }

                        } else {
                            stateView.setState(StateView.ContentState.ERROR);
                        }

                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // The server message becomes the error text before the error state is
                        // shown.
                        stateView.setErrorTxt(msg);
                        stateView.setState(StateView.ContentState.ERROR);
                    }
                });
    }

    /**
     * Asks for page 1 with size 10, only to learn whether the list is empty. On failure, the
     * server's code and message are dropped, so the caller only sees that the request failed and
     * removes the recent tab.
     */
    private void fetchRecentGames(final ServiceResultCallback<PageResult<Game>> callback) {

        HttpClient.newRequest()
                .setHost(ChannelHost.CORE)
                .setPath("/client/1/game.user.recentGameList")
                .setPage(1, 10)
                .executePaged(new DataResultCallback<PageResult<Game>>() {
                    @Override
                    public void onSuccess(PageResult<Game> data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        callback.onError(0, "");
                    }
                });
    }

}
