/*
 * Shows a bottom sheet with two tabs of help-request lists and, above them, a "my seek help" entry
 * that appears only when a request of the user's own is found. onCreate reads the ids from the
 * extras. onSheetViewCreated then finds the views, builds the tabs and starts the fetch, so the
 * ids are already set when the tab arguments are built. The two scroll checks ask the page
 * currently shown. They return true while the pager is being swiped sideways; otherwise they
 * return whether that page's RecyclerView can still scroll in the asked direction.
 */
package com.renlaro.app.socialgroup.seekhelp.ui;

import com.renlaro.app.socialgroup.R;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaro.app.businessbase.gundamadapter.BaseBizBottomSheetFragment;
import com.renlaro.app.businessbase.gundamadapter.LazyLoadFragmentPagerAdapter;
import android.support.design.widget.TabLayout;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.socialgroup.seekhelp.model.api.SeekHelpApi;
import com.renlaro.app.socialgroup.seekhelp.model.entity.MySeekHelp;
import com.renlaro.app.socialgroup.seekhelp.ui.fragment.SeekHelpListFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Both tabs host SeekHelpListFragment, which is why the scroll checks can cast whatever page is
 * current to that class.
 */
public class SeekHelpListBottomSheetDialog extends BaseBizBottomSheetFragment {

    private TabLayout tabLayout;
    private TextView mySeekHelpView;
    private ViewPager viewPager;

    /**
     * Tab order is insertion order: index 0 is the type 1 list and index 1 is the type 2 list.
     */
    private final List<LazyLoadFragmentPagerAdapter.FragmentInfo> fragmentInfos = new ArrayList<>();
    private LazyLoadFragmentPagerAdapter pagerAdapter;
    private long socialGroupId;
    private long gameId;
    private boolean isWorldSocialGroup;

    @Override
    protected View createSheetContent(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_tab_seekhelp, parent, false);
    }

    @Override
    protected boolean isContentScrolled() {
        // The adapter returns a loader wrapper. getLoadedFragment can be null until that page has
        // actually been created, which the null check below covers. This lookup needs
        // pagerAdapter, which only initTabs sets.
        SeekHelpListFragment fragment = (SeekHelpListFragment) ((LazyLoadFragmentPagerAdapter.LoaderFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).getLoadedFragment();
        // A sideways swipe in progress counts as scrolled, whatever the list position.
        if (isPagerBeingDragged()) {
            return true;
        }
        if (fragment != null && fragment.getRecyclerView() != null) {
            // canScrollVertically(-1) is true when the list is not at its top, that is, when it
            // can still move up.
            return fragment.getRecyclerView().canScrollVertically(-1);
        }
        // No loaded page or no list yet reads as not scrolled.
        return false;
    }

    @Override
    protected boolean canDragDown() {
        // Same checks as isContentScrolled, but for the downward direction (positive value).
        SeekHelpListFragment fragment = (SeekHelpListFragment) ((LazyLoadFragmentPagerAdapter.LoaderFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).getLoadedFragment();
        if (isPagerBeingDragged()) {
            return true;
        }
        if (fragment != null && fragment.getRecyclerView() != null) {
            // Direction 1 asks whether the list can still move toward its bottom.
            return fragment.getRecyclerView().canScrollVertically(1);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getExtras();
        // 社群id
        socialGroupId = BundleUtils.getLong(bundle, "socialGroupId");
        // 游戏id
        gameId = BundleUtils.getLong(bundle, "gameId");
        // 是否大世界社群
        isWorldSocialGroup = BundleUtils.getBoolean(bundle, "is_world_social_group", false);
    }

    @Override
    protected void onSheetViewCreated(Bundle savedInstanceState) {
        super.onSheetViewCreated(savedInstanceState);
        tabLayout = (TabLayout) findView(R.id.tab_layout);
        mySeekHelpView = (TextView) findView(R.id.tv_my_seekhelp);
        viewPager = (ViewPager) findView(R.id.view_pager);
        initTabs();
        loadMySeekHelp();
    }

    // Reads ViewPager's private drag flag via reflection
    private boolean isPagerBeingDragged() {
        try {
            // mIsBeingDragged is a private ViewPager field. If the lookup or cast throws, the
            // error is logged and the method falls through to false, so a swipe then goes
            // undetected.
            Field field = viewPager.getClass().getDeclaredField("mIsBeingDragged");
            field.setAccessible(true);
            return (boolean) field.get(viewPager);
        } catch (Exception e) {
            LogFacade.errorObject(e);
        }
        return false;
    }

    private void initTabs() {
        // If the fragment is detached, no adapter is built and the pager stays empty.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        // The bundle keys "type", "gameId" and "is_world_social_group" are exactly the ones
        // SeekHelpListFragment.onCreate reads. socialGroupId is not passed on.
        final LazyLoadFragmentPagerAdapter.FragmentInfo fragmentInfo0 = new LazyLoadFragmentPagerAdapter.FragmentInfo(
            "最新", "seek_help_new",
            SeekHelpListFragment.class.getName(),
            new BundleBuilder()
                .putInt("type", 1)
                .putLong("gameId", gameId)
                .putBoolean("is_world_social_group", isWorldSocialGroup)
                .getBundle()
        );
        fragmentInfos.add(fragmentInfo0);
        final LazyLoadFragmentPagerAdapter.FragmentInfo fragmentInfo1 = new LazyLoadFragmentPagerAdapter.FragmentInfo(
            "精选", "seek_help_recommend",
            SeekHelpListFragment.class.getName(),
            new BundleBuilder()
                .putInt("type", 2)
                .putLong("gameId", gameId)
                .putBoolean("is_world_social_group", isWorldSocialGroup)
                .getBundle()
        );
        fragmentInfos.add(fragmentInfo1);
        // Always true at this point, because two entries were just added.
        if (!fragmentInfos.isEmpty()) {
            pagerAdapter = new LazyLoadFragmentPagerAdapter(SeekHelpListBottomSheetDialog.this, fragmentInfos);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    private void loadMySeekHelp() {
        // The entry stays hidden and unclickable until the fetch succeeds. INVISIBLE keeps its
        // layout space, so the tabs do not shift when it appears.
        mySeekHelpView.setClickable(false);
        mySeekHelpView.setVisibility(View.INVISIBLE);
        SeekHelpApi.fetchMySeekHelps(gameId, new DataResultCallback<MySeekHelp>() {
            @Override
            public void onSuccess(final MySeekHelp result) {
                // The entry is shown only when the result carries a msg and its status is below 2.
                // Any other result goes through the failure path.
                if (result.msg != null && result.msg.status < 2) {
                    mySeekHelpView.setClickable(true);
                    mySeekHelpView.setVisibility(View.VISIBLE);
                    mySeekHelpView.setOnClickListener(v -> {
                        if (result.msg != null) {
                            // The click opens the detail dialog for this game with the fetched
                            // request's id.
                            MySeekHelpDialog.open(gameId, result.msg.id);
                        }
                    });
                } else {
                    // This reuses the failure handler with empty codes, so "nothing to show" and
                    // "request failed" hide the entry the same way.
                    this.onFailure("", "");
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                mySeekHelpView.setClickable(false);
                mySeekHelpView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void onCloseClick(View v) {
        dismissSheet();
    }

    @Override
    public void onContentViewCreated() {
        // The close icon is wired here rather than in onSheetViewCreated. Tapping it dismisses the
        // whole sheet.
        findView(R.id.nav_close_icon).setOnClickListener(this::onCloseClick);
    }
}
