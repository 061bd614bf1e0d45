/*
 * Callback that receives the clicked page view and that page's index.
 */
package com.renlaro.app.index.ui.view.banner;

import android.view.View;

/**
 * 页面条目点击
 *
 */

public interface OnPageItemClickListener {

    void onPageItemClick(View view, int index);
}
