/*
 * Shows a two-page pager with a follow tab and a fans tab for one target user, both backed by
 * FansAndFollowChildListFragment and told apart by the "type" argument. onContentViewCreated looks
 * up the views and runs initToolbar, which adds the custom toolbar layout, wires the back icon and
 * then builds the pager adapter in initTabs. Only after that does it read the "tab_tag" extra to
 * choose the starting page. The order matters: findTabIndex returns -1 while pagerAdapter is still
 * null.
 */
package com.renlaro.app.mine.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.gundamadapter.LazyLoadFragmentPagerAdapter;
import android.support.design.widget.TabLayout;
import com.renlaro.app.businessbase.ui.toolbar.ItemCustomLayout;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.R;
import com.renlaro.app.mine.ui.sub.FansAndFollowChildListFragment;

import java.util.ArrayList;
import java.util.List;

public class FansAndFollowListFragment extends BaseBizRootViewFragment {
    private TabLayout tabLayout;

    private ViewPager viewPager;

    private Toolbar toolbar;

    private LazyLoadFragmentPagerAdapter pagerAdapter;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cg_fragment_layout_mine_fans_follow_listpage, container, false);
    }

    @Override
    public void onContentViewCreated() {
        toolbar = (Toolbar) findView(R.id.tool_bar);
        viewPager = (ViewPager) findView(R.id.view_pager);
        initToolbar();

        // A "follow" tag selects page 0 and "fans" selects page 1; a missing or unknown tag leaves
        // the pager on its first page.
        String tab = BundleUtils.getString(getExtras(), "tab_tag");
        if (findTabIndex(tab) >= 0) {
            viewPager.setCurrentItem(findTabIndex(tab));
        }
    }

    private void initToolbar() {
        toolbar.setTransparent(0);
        // Added before the back icon and the tab layout are looked up below.
        toolbar.addItem(new ItemCustomLayout(getContext(), R.layout.view_toolbar_tablayout));
        toolbar.findViewById(R.id.nav_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });

        initTabs();
    }

    private void initTabs() {
        tabLayout = (TabLayout) findView(R.id.tab_layout);

        // The same id goes into both child tabs' arguments unchanged.
        long targetUserId = BundleUtils.getLong(getExtras(), "target_userId");

        List<LazyLoadFragmentPagerAdapter.FragmentInfo> tabList = new ArrayList<>();
        // The tags "follow" and "fans" are what findTabIndex matches against; type 0 marks the
        // follow list and type 1 the fans list.
        tabList.add(new LazyLoadFragmentPagerAdapter.FragmentInfo(
            "关注",
            "follow",
            FansAndFollowChildListFragment.class.getName(),
            new BundleBuilder().putLong("target_userId", targetUserId).putInt("type", 0).getBundle()));

        tabList.add(new LazyLoadFragmentPagerAdapter.FragmentInfo(
            "粉丝",
            "fans",
            FansAndFollowChildListFragment.class.getName(),
            new BundleBuilder().putLong("target_userId", targetUserId).putInt("type", 1).getBundle()));

        // Both entries are added just above, so this check always passes here.
        if (!tabList.isEmpty()) {
            pagerAdapter = new LazyLoadFragmentPagerAdapter(this, tabList);
            viewPager.setAdapter(pagerAdapter);
            // Links the tab strip to the pager so that tab selection and page swipes stay in step.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    /**
     * A linear search for the first page whose tag equals the given tag; a null adapter, an empty
     * tag or no match returns -1, and null page info entries are skipped.
     */
    private int findTabIndex(String tag) {
        if (pagerAdapter != null && !TextUtils.isEmpty(tag)) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                LazyLoadFragmentPagerAdapter.FragmentInfo fragmentInfo = pagerAdapter.getFragmentInfo(i);
                if (fragmentInfo != null && tag.equals(fragmentInfo.tag)) {
                    return i;
                }
            }
        }

        return -1;
    }
}
