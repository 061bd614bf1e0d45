/*
 * Adds to the pager's page-change callbacks an indicator view and its layout parameters, a link to
 * the owning Banner, and a page-index callback.
 */
package com.renlaro.app.index.ui.view.banner;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 处理指示器
 *
 */

public interface BannerPageListener extends ViewPager.OnPageChangeListener {

    View getView();

    void setRootBannerView(Banner banner);

    RelativeLayout.LayoutParams getParams();

    void onPageIndexChanged(int index);
}
