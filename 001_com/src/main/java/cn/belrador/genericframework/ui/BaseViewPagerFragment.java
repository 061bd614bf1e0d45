/*
 * Abstract fragment that shows a ViewPager of child fragments supplied by the subclass through
 * getFragment, getPageCount and getTabTitle. The pager is built once, on the first onCreateView,
 * and the same instance is returned on later calls, so its adapter and pages survive view
 * recreation.
 */
package cn.belrador.genericframework.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.libraries.channel.SequenceGenerator;

public abstract class BaseViewPagerFragment extends BaseFragment {

    private static final int DEFAULT_PAGE_LIMIT = 1;

    protected ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (pager == null) {
            setupPager(inflater);
        } else {
            // Pager has been created before. Just removed from previous container.
            ViewGroup parent = (ViewGroup) pager.getParent();
            // A view can have only one parent, so a reused pager is first removed from its old
            // container before being returned.
            if (parent != null) parent.removeView(pager);
        }
        return pager;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setClickable(true);
    }

    private View setupPager(LayoutInflater inflater) {
        // Create concrete view pager.
        pager = createViewPager(inflater);

        // The adapter uses the child fragment manager, so pages are nested under this fragment.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                BaseFragment fragment = BaseViewPagerFragment.this.getFragment(position);
                // Each page gets this fragment's navigator, so its onCreate skips the framework
                // registration.
                fragment.setConfig(getConfig());
                return fragment;
            }

            @Override
            public int getCount() {
                return BaseViewPagerFragment.this.getPageCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return BaseViewPagerFragment.this.getTabTitle(position);
            }
        });
        return pager;
    }

    public ViewPager createViewPager(LayoutInflater inflater) {
        ViewPager pager = new ViewPager(inflater.getContext());
        // The adapter places page fragments into the pager by its id, so the pager needs a
        // generated one.
        pager.setId(SequenceGenerator.next());
        return pager;
    }

    public void setPreloadEnabled(boolean enabled) {
        if (enabled) {
            // Needs the pager, so it works only after onCreateView. With 5 pages, true keeps up to
            // 5 pages alive on each side of the current one; false keeps 1.
            pager.setOffscreenPageLimit(getPageCount());
        } else {
            pager.setOffscreenPageLimit(DEFAULT_PAGE_LIMIT);
        }
    }

    public abstract BaseFragment getFragment(int position);

    public abstract int getPageCount();

    public abstract CharSequence getTabTitle(int position);

}
