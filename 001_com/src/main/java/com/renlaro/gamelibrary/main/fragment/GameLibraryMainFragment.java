/*
 * Game library home page with a tabbed pager in the toolbar. initView inflates a TabLayout into
 * the toolbar as a weighted item, adds a search icon that opens search and logs an event, then
 * asks GameLibraryTabLoader for the tab list asynchronously. When the list arrives, a
 * LazyLoadFragmentPagerAdapter is built on it and the tabs are linked to the pager. Until then the
 * pager has no adapter and fragmentInfos stays null. Selecting a later page logs a click event
 * carrying that tab's tag.
 */
package com.renlaro.gamelibrary.main.fragment;

import com.renlaro.app.libraries.channel.R;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.gundamadapter.LazyLoadFragmentPagerAdapter;
import com.renlaro.app.businessbase.ui.TabLayout;
import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.businessbase.ui.toolbar.ToolbarItem;
import com.renlaro.app.libraries.channel.DataCallback;
import com.renlaro.app.libraries.channel.GameLibraryTabLoader;
import com.renlaro.app.libraries.channel.PageRouter;
import com.renlaro.app.stat.Stat;

import java.util.List;

public class GameLibraryMainFragment extends BaseBizRootViewFragment {

    private ViewPager viewPager;
    private LazyLoadFragmentPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Null until the tab loader succeeds; onPageSelected checks for null before reading any tag.
     */
    private List<LazyLoadFragmentPagerAdapter.FragmentInfo> fragmentInfos;
    private Toolbar toolbar;
    private GameLibraryTabLoader fragmentLoader;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_library_main, container, false);
    }

    @Override
    public void initView() {
        fragmentLoader = new GameLibraryTabLoader();

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // rootView is passed as parent only so the layout params resolve; attachToRoot is false
        // because the toolbar item hosts the view.
        tabLayout =
            (TabLayout)LayoutInflater.from(getContext())
                .inflate(R.layout.game_library_tab_layout, (ViewGroup) rootView, false);
        toolbar.addItem(new ToolbarItem() {
            @Override
            public View getView() {
                return tabLayout;
            }

            @Override
            public LinearLayout.LayoutParams getBarLayoutParam() {
                // Zero width with weight 1 gives the tabs all toolbar width left after the other
                // items.
                return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            }

            @Override
            public void setTransparent(float transparent) {
            }
        });

        toolbar.addItem(new ItemIcon(getContext(), R.drawable.cg_nav_home_search_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.SEARCH.navigate();
                // Logs the search tap with column "top" right after starting navigation.
                Stat.event("top_search").put("column", "top").commit();
            }
        }));

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // If loading fails, the callback does nothing: the pager keeps no adapter and no tabs
        // appear.
        fragmentLoader.loadTabs(new DataCallback<List<LazyLoadFragmentPagerAdapter.FragmentInfo>, Void>() {
            @Override
            public void onSuccess(List<LazyLoadFragmentPagerAdapter.FragmentInfo> aVoid, Void aVoid2) {
                fragmentInfos = aVoid;
                pagerAdapter = new LazyLoadFragmentPagerAdapter(GameLibraryMainFragment.this, fragmentInfos);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
            }

            @Override
            public void onFailure(String errorCode, String message) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Because of position > 0, selecting the first tab logs nothing; only later tabs
                // send their tag.
                if (fragmentInfos != null && position < fragmentInfos.size() && position > 0) {
                    Stat.event("btn_click").put("column", "game_lib_nav").put("element", fragmentInfos.get(position).tag).commit();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected boolean isImmersive() {
        return true;
    }

    @Override
    public String getPageName() {
        return "game_lib";
    }
}
