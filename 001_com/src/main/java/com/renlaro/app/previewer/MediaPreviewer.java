/*
 * Full-screen pager that previews a list of PreViewItem images and videos, with its pages cast to
 * ImageDetailFragment. The static open methods put the items, the start page and, optionally, the
 * packed screen positions of the source views into a Bundle. They then navigate to the route,
 * attaching an IResultListener. onContentViewCreated reads the Bundle back, builds the adapter and
 * adds a page-change listener that backgrounds the old page and shows, wires and foregrounds the
 * new one. The back key goes to the current page's fragment.
 */
package com.renlaro.app.previewer;

import com.renlaro.app.businessbase.R;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import cn.belrador.genericframework.basic.IResultListener;

import com.alexvasilkov.gestures.animation.ViewPosition;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.dialog.ListDialog;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.videoloader.view.VideoFullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPreviewer extends BaseBizRootViewFragment {

    /**
     * Route that every open method navigates to.
     */
    private static final Navigation.PageRoute ROUTE = new Navigation.PageRoute("picpreviewer", "图片列表浏览器", MediaPreviewer.class.getName());
    /**
     * Bundle keys shared with callers; ImageDetailFragment puts KEY_SAVE_STATUS and KEY_SAVE_PATH
     * in its result after a save.
     */
    public static final String KEY_ITEM_LIST = "pic_item_list";
    public static final String KEY_ITEM_VIEWPOS = "pic_item_viewpos";
    public static final String KEY_CURRENT_POS = "pic_list_current_pos";
    public static final String KEY_SAVE_STATUS = "pic_save_status";
    public static final String KEY_SAVE_PATH = "pic_save_path";
    public static final String KEY_SAVE_POS = "pic_save_pos";

    /**
     * Wraps v in a one-element list, so only one source position is packed.
     */
    public static void openFromView(ArrayList<PreViewItem> items, int currentPage, View v, IResultListener resultListener) {
        List<View> viewList = new ArrayList<>();
        viewList.add(v);
        openFromViews(items, currentPage, viewList, resultListener);
    }

    public static void openFromViews(ArrayList<PreViewItem> items, int currentPage, List<? extends View> itemViews, IResultListener resultListener) {
        ArrayList<String> imageViewPos = new ArrayList<>();
        // Packs each view's on-screen position in order and stops at the first null view, e.g. [a,
        // null, c] packs only a.
        for (View view : itemViews) {
            if (view == null) {
                break;
            }
            imageViewPos.add(ViewPosition.from(view).pack());
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_ITEM_LIST, items);
        bundle.putInt(KEY_CURRENT_POS, currentPage);
        bundle.putStringArrayList(KEY_ITEM_VIEWPOS, imageViewPos);

        // The result listener is attached to the navigation action before jumping.
        Navigation.Action action = ROUTE.createActionWithParams(bundle);
        action.setResultListener(resultListener);
        action.jumpTo();
    }

    /**
     * Opens without source views, so KEY_ITEM_VIEWPOS is absent and viewPositions reads back as
     * null in onContentViewCreated.
     */
    public static void openAt(ArrayList<PreViewItem> items, int currentPage, IResultListener resultListener) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_ITEM_LIST, items);
        bundle.putInt(KEY_CURRENT_POS, currentPage);

        Navigation.Action action = ROUTE.createActionWithParams(bundle);
        action.setResultListener(resultListener);
        action.jumpTo();
    }

    public static void open(ArrayList<PreViewItem> items, int currentPage) {
        openAt(items, currentPage, null);
    }

    /**
     * 打开图片列表预览
     *
     * @param imgUrls        String列表
     * @param currentPage    起始图片页
     * @param imageViewPos   来源view列表
     */
    @Deprecated
    public static void openUrlsFromViews(String[] imgUrls, int currentPage, List<? extends View> imageViewPos, IResultListener resultListener) {
        // Each url becomes a non-rotated image item that uses the url as its own cover.
        ArrayList<PreViewItem> previewItems = new ArrayList<>(imgUrls.length);
        for (int i = 0; i < imgUrls.length; i++) {
            previewItems.add(new PreViewItem(0, false, imgUrls[i], imgUrls[i]));
        }
        openFromViews(previewItems, currentPage, imageViewPos, resultListener);
    }

    /**
     * 打开图片列表预览
     *
     * @param imgUrls        String列表
     * @param currentPage    起始图片页
     */
    @Deprecated
    public static void openUrls(List<String> imgUrls, int currentPage, IResultListener resultListener) {
        // Converts the list to an array and opens without source views.
        openUrlsAt(imgUrls.toArray(new String[imgUrls.size()]), currentPage, resultListener);
    }

    /**
     * 打开图片列表预览
     *
     * @param imgUrls String列表
     */
    @Deprecated
    public static void openUrlsAt(String[] imgUrls, int page, IResultListener listener) {
        ArrayList<PreViewItem> previewItems = new ArrayList<>(imgUrls.length);
        for (int i = 0; i < imgUrls.length; i++) {
            previewItems.add(new PreViewItem(0, false, imgUrls[i], imgUrls[i]));
        }
        openAt(previewItems, page, listener);
    }

    private FrameLayout container;
    private PreviewPagerAdapter adapter;
    private ViewPager pager;
    /**
     * Packed source positions from the extras; null when the previewer was opened without views.
     */
    private ArrayList<String> viewPositions = new ArrayList<>();
    /**
     * Fade-in for the whole container, started once the pager is set up.
     */
    private AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
    private Map<Integer, VideoFullLayout> videoViews;
    private ListDialog saveDialog;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new FrameLayout replaces the passed container and becomes the root; its black
        // background starts opaque, and ImageDetailFragment fades this same background through the
        // pager's parent.
        container = new FrameLayout(getContext());
        this.container = (FrameLayout) container;
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setBackgroundResource(R.color.black);
        container.getBackground().setAlpha(255);

        ViewPager pager = new ViewPager(getContext());
        pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // 15dp gap between pages, e.g. density 3 gives 45px.
        pager.setPageMargin((int) (15 * density));
        container.addView(pager);
        this.pager = pager;

        return container;
    }

    @Override
    public void onContentViewCreated() {
        // Reads what the open methods stored; a missing or empty list leaves the screen at once.
        final ArrayList<PreViewItem> items = getExtras().getParcelableArrayList(KEY_ITEM_LIST);
        final int current = getExtras().getInt(KEY_CURRENT_POS, 0);
        viewPositions = getExtras().getStringArrayList(KEY_ITEM_VIEWPOS);
        if (items == null || items.size() == 0) {
            Navigation.goBack();
            return;
        }

        videoViews = new HashMap<>();
        pager.setId(R.id.recycler_view);
        // Keeps every page alive while swiping, so a page returned to stays ready; e.g. 8 items
        // allow up to 8 retained pages on each side.
        pager.setOffscreenPageLimit(items.size());
        adapter = new PreviewPagerAdapter(getChildFragmentManager(), items, pager, viewPositions, current);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Current item as last seen during scrolling; onPageSelected treats it as the page
            // being left.
            int currentPage = current;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPage = pager.getCurrentItem();
            }

            // Backgrounds the page recorded in currentPage, which pauses a playing video there,
            // then gives the newly current page its exit target, the pager and onForeground.
            @Override
            public void onPageSelected(int position) {
                ((ImageDetailFragment) adapter.getItem(currentPage)).onBackground();
                ImageDetailFragment fragment = ((ImageDetailFragment) adapter.getItem(pager.getCurrentItem()));
                fragment.showPage(pager.getCurrentItem());
                fragment.setViewPager(pager);
                fragment.onForeground();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setCurrentItem(current);

        // reset allows a fresh start, and fillAfter keeps the container at full alpha after the
        // 300 ms fade.
        fadeIn.reset();
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);
        this.container.startAnimation(fadeIn);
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
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Delegates to the current page, which either runs its exit animation or navigates back.
     */
    @Override
    public void handleBackPress() {
        ((ImageDetailFragment) adapter.getItem(pager.getCurrentItem())).handleBackPress();
    }

    @Override
    public Class getFragmentClass() {
        return null;
    }

}
