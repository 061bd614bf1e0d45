package com.renlaro.app.index.ui.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of pages (one view per item, made by an {@link ItemViewFactory}) that turns by itself
 * every few seconds while started, with an optional indicator that follows the page.
 * The pager position is the item's index; auto-play goes back to the first page after the last.
 */
public class Banner extends RelativeLayout {

    /**
     * Page changes; onPageIndexChanged gets the selected item's index and onPageUnselected the
     * page that was left.
     */
    public interface PageListener extends ViewPager.OnPageChangeListener {
        default void onPageIndexChanged(int index) {
        }

        default void onPageUnselected(int position) {
        }
    }

    private static final long AUTO_PLAY_INTERVAL = 4000;

    private final ViewPager viewPager;
    private final List<View> pageViews = new ArrayList<>();
    private ItemViewFactory itemViewFactory;
    private OnPageItemClickListener itemClickListener;
    private PageListener pageListener;
    private BannerPageListener indicator;
    private boolean autoPlay = true;
    private boolean started;
    private boolean switchedBySlide;
    private int selected = -1;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (started && autoPlay && pageViews.size() > 1) {
                switchedBySlide = false;
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pageViews.size(), true);
                postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setClipToPadding(false);
        try {
            // Page turns take the SpeedScroller's fixed time.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, new SpeedScroller(context));
        } catch (Exception ignored) {
            // ViewPager's own scroller stays.
        }
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
                if (indicator != null) {
                    indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    switchedBySlide = true;
                }
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
                if (indicator != null) {
                    indicator.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private void select(int position) {
        int previous = selected;
        selected = position;
        if (pageListener != null) {
            if (previous >= 0 && previous != position && previous < pageViews.size()) {
                pageListener.onPageUnselected(previous);
            }
            pageListener.onPageSelected(position);
            pageListener.onPageIndexChanged(position);
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
            indicator.onPageIndexChanged(position);
        }
    }

    public Banner setItemViewFactory(ItemViewFactory factory) {
        itemViewFactory = factory;
        return this;
    }

    /**
     * Room on the left and right of each page, where the neighbouring pages show.
     */
    public Banner setPadding(int left, int right) {
        viewPager.setPadding(left, 0, right, 0);
        return this;
    }

    public Banner setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
        return this;
    }

    public Banner setPageListener(PageListener listener) {
        pageListener = listener;
        return this;
    }

    public Banner setOnPageItemClickListener(OnPageItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public Banner setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /**
     * The indicator follows the pages; with attach it is placed over the banner at its own
     * layout params, otherwise it already sits elsewhere in the layout.
     */
    public Banner setIndicator(BannerPageListener indicator, boolean attach) {
        if (this.indicator != null && this.indicator.getView().getParent() == this) {
            removeView(this.indicator.getView());
        }
        this.indicator = indicator;
        indicator.setRootBannerView(this);
        if (attach) {
            addView(indicator.getView(), indicator.getParams());
        }
        return this;
    }

    /**
     * Makes one page per item and shows the first.
     */
    @SuppressWarnings("unchecked")
    public Banner setPages(List<?> items) {
        pageViews.clear();
        for (int i = 0; i < items.size(); i++) {
            View view = itemViewFactory.createView(getContext(), i, items.get(i));
            final int index = i;
            view.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onPageItemClick(v, index);
                }
            });
            pageViews.add(view);
        }
        selected = -1;
        switchedBySlide = false;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = pageViews.get(position);
                if (view.getParent() == null) {
                    container.addView(view);
                }
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setOffscreenPageLimit(Math.max(1, pageViews.size()));
        if (!pageViews.isEmpty()) {
            select(0);
        }
        return this;
    }

    public View getPageView(int position) {
        return position >= 0 && position < pageViews.size() ? pageViews.get(position) : null;
    }

    public int getItemCount() {
        return pageViews.size();
    }

    public int getCurrentPager() {
        return viewPager.getCurrentItem();
    }

    /**
     * Turns to a page; the change counts as a click, not a slide.
     */
    public void setCurrentPager(int position) {
        switchedBySlide = false;
        viewPager.setCurrentItem(position, true);
    }

    /**
     * Whether the last page change came from a finger on the pages.
     */
    public boolean isSwitchedBySlide() {
        return switchedBySlide;
    }

    public void start() {
        started = true;
        removeCallbacks(nextPage);
        postDelayed(nextPage, AUTO_PLAY_INTERVAL);
    }

    public void stop() {
        started = false;
        removeCallbacks(nextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(nextPage);
    }
}
