/*
 * Builds the messaging home page: a toolbar holding a tab strip and two icon items, above a pager
 * with two child pages. onContentViewCreated wires the toolbar, the pager adapter and the tab
 * strip, then registers this fragment as the pager's page-change listener, which onDestroy
 * removes. onNotify opens a one-second window, kept in the topEventPending flag, during which a
 * tap on the icon-less toolbar item opens a further page. Selecting a page toggles the toolbar's
 * bottom line.
 */
package com.renlaro.app.im.home;

import com.renlaro.app.im.R;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.PageRegistration;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.gundamadapter.LazyLoadFragmentPagerAdapter;
import android.support.design.widget.TabLayout;
import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.businessbase.ui.toolbar.ItemSpace;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.businessbase.ui.toolbar.ToolbarItem;
import com.renlaro.app.im.friend.IMFriendFragment;
import com.renlaro.app.im.index.IMIndexFragment;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers for the TOP_EVENT_COMPLETE notification, the only name onNotify reacts to.
 */
@PageRegistration(IMHomeFragment.TOP_EVENT_COMPLETE)
public class IMHomeFragment extends BaseBizRootViewFragment implements ViewPager.OnPageChangeListener {

    public static final String TOP_EVENT_COMPLETE = "notification_im_home_top_event_complete";

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LazyLoadFragmentPagerAdapter pagerAdapter;

    /**
     * True only from a TOP_EVENT_COMPLETE notification until either a tap on the icon-less item or
     * the delayed reset one second later, whichever comes first.
     */
    private boolean topEventPending;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_fragment_home, container, false);
    }

    @Override
    public void onContentViewCreated() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        // The tab strip is inflated with attach set to false, so rootView only supplies layout
        // parameters; the custom toolbar item below places the strip in the toolbar.
        tabLayout = (TabLayout)
            LayoutInflater.from(getContext()).inflate(R.layout.im_tab_layout, (ViewGroup) rootView, false);
        toolbar
            .addItem(new ToolbarItem() {
                @Override
                public View getView() {
                    return tabLayout;
                }

                @Override
                public LinearLayout.LayoutParams getBarLayoutParam() {
                    // Sizes the tab strip to its own content in both directions.
                    return new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                }

                // Left empty, so the tab strip keeps its look whatever transparency the toolbar
                // applies.
                @Override
                public void setTransparent(float percent) {}
            });

        toolbar
            .addItem(new ItemSpace(getContext()))
            // Icon-less item: only reacts shortly after the top event notification arrived
            .addItem(new ItemIcon(getContext(), 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topEventPending) {
                        // The flag is cleared before opening, so one notification opens the page
                        // at most once; a second tap in the same second does nothing.
                        topEventPending = false;
                        getConfig().openPageSimple("com.renlaro.appupdate.TestAfuFragment", null);
                    }
                }
            }))
            .addItem(
                new ItemIcon(getContext(), R.drawable.cg_nav_home_search_icon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageType.searchPage.jump();
                        BizLogBuilder.map("top_search")
                            .putValue("column", "top")
                            .commitAsync();
                    }
                }) {
                @Override
                public LinearLayout.LayoutParams getBarLayoutParam() {
                    // Keeps the base layout params and only adds an 8 dp right margin, converted
                    // to pixels for the screen density (24 px at density 3).
                    LinearLayout.LayoutParams p = super.getBarLayoutParam();
                    p.rightMargin = DensityUtil.dipToPx(getContext(), 8.0F);
                    return p;
                }
            });

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        List<LazyLoadFragmentPagerAdapter.FragmentInfo> fragmentInfoList = new ArrayList<>();

        // Pager order is fixed here: index 0 is the IMIndexFragment page and index 1 the
        // IMFriendFragment page, each passed by class name rather than as an instance.
        fragmentInfoList.add(
            new LazyLoadFragmentPagerAdapter.FragmentInfo("消息", "im_index",
                IMIndexFragment.class.getName(), null));

        fragmentInfoList.add(
            new LazyLoadFragmentPagerAdapter.FragmentInfo("玩伴", "im_friend",
                IMFriendFragment.class.getName(), null));

        pagerAdapter = new LazyLoadFragmentPagerAdapter(this, fragmentInfoList);
        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter, because the tab strip builds its tabs from the pager's current
        // adapter.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onNotify(FrameworkNotification message) {
        if (TOP_EVENT_COMPLETE.equals(message.name)) {
            topEventPending = true;
            // Each notification posts its own reset, so with two notifications 0.6 s apart, the
            // first reset at 1.0 s ends the window the second one opened early.
            AppTaskExecutor.postDelayed(1000L, new Runnable() {
                @Override
                public void run() {
                    topEventPending = false;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes onContentViewCreated ran; viewPager is null otherwise.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // The bottom line shows only on page 0, the IMIndexFragment page, and is hidden on page 1.
        toolbar.setBottomLineVisible(position == 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    protected boolean shouldDispatchToChildren() {
        return true;
    }
}
