/*
 * Builds one image-detail fragment per preview item and serves them to a ViewPager through a
 * state-saving fragment adapter. The constructor attaches the adapter to the pager, then
 * setPreviewItems builds the page list. Each page receives its URL, the whole item list, its
 * index, the pager, the titles and the source type. A rebuild replaces the list, and because every
 * page reports POSITION_NONE, the pager drops and recreates all pages.
 */
package com.renlaro.app.previewer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * 图片预览界面ViewPager适配器
 */
public class PreviewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> titles;
    private int sourceType;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;

    public PreviewPagerAdapter(FragmentManager fm, ArrayList<PreViewItem> list, ViewPager viewPager, ArrayList<String> titles, int sourceType) {
        super(fm);
        this.viewPager = viewPager;
        // The field initializer has already set fragments to an empty list, so any page count read
        // during setAdapter is zero.
        this.viewPager.setAdapter(this);
        this.titles = titles;
        this.sourceType = sourceType;
        setPreviewItems(list);
    }

    public void setPreviewItems(ArrayList<PreViewItem> list) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (int i = 0, len = list.size(); i < len; i++) {
            ImageDetailFragment fragment = ImageDetailFragment.newInstance(list.get(i).getUrl(), list, i);
            fragment.setViewPager(viewPager);
            fragment.setUrls(titles, sourceType);
            fragments.add(fragment);
        }
        replaceFragments(fragments);
    }

    private void replaceFragments(ArrayList<Fragment> fragments) {
        if (this.fragments != null) {
            this.fragments.clear();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
