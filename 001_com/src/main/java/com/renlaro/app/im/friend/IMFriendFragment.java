/*
 * Friends page with two tabs, each an IMFriendListFragment told which list to show through a
 * "type" argument of 0 or 1. The two fragments go into a LazyLoadFragmentPagerAdapter, the
 * ViewPager gets that adapter, and the TabLayout is then linked to the pager. Coming to the
 * foreground and going to the background each send a page_view event carrying this page's name.
 */
package com.renlaro.app.im.friend;

import com.renlaro.app.im.R;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.gundamadapter.LazyLoadFragmentPagerAdapter;
import android.support.design.widget.TabLayout;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.ArrayList;
import java.util.List;

public class IMFriendFragment extends BaseBizRootViewFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LazyLoadFragmentPagerAdapter pagerAdapter;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_fragment_friend, container, false);
    }

    @Override
    public void onContentViewCreated() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        List<LazyLoadFragmentPagerAdapter.FragmentInfo> fragments = new ArrayList<>();
        // Each child reads this int as its listType, which picks its list, its page name and its
        // row layout.
        Bundle myFriends = new BundleBuilder().putInt("type", 0).getBundle();
        Bundle playFriends = new BundleBuilder().putInt("type", 1).getBundle();

        fragments.add(new LazyLoadFragmentPagerAdapter.FragmentInfo("", "im_friend_my",
            IMFriendListFragment.class.getName(), myFriends));
        fragments.add(new LazyLoadFragmentPagerAdapter.FragmentInfo("", "im_friend_play",
            IMFriendListFragment.class.getName(), playFriends));

        pagerAdapter = new LazyLoadFragmentPagerAdapter(this, fragments);

        viewPager.setAdapter(pagerAdapter);
        // The tabs are filled from the pager's adapter, which gives one tab per FragmentInfo
        // above.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onForeground() {
        super.onForeground();

        // The page name is sent under ac_page on entry and under page_exit on exit, so both events
        // carry "im_friends".
        BizLogBuilder.map("page_view")
            .putValue("ac_page", getPageName())
            .commitAsync();
    }

    @Override
    protected void onBackground() {
        super.onBackground();

        BizLogBuilder.map("page_view")
            .putValue("page_exit", getPageName())
            .commitAsync();
    }

    @Override
    public boolean isLoggable() {
        return false;
    }

    @Override
    public String getPageName() {
        return "im_friends";
    }

    @Override
    protected boolean shouldDispatchToChildren() {
        return true;
    }
}
