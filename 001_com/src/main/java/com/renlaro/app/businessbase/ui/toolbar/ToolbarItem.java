package com.renlaro.app.businessbase.ui.toolbar;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Toolbar 条目，一个条目定制化开发
 *
 */
public interface ToolbarItem {

    /**
     * Layout params in toolbar
     *
     * @return Toolbar layout params
     */
    LinearLayout.LayoutParams getBarLayoutParam();

    /**
     * set toolbar transparent
     */
    void setTransparent(float factor);

    /**
     * Get self view
     *
     * @return Current view
     */
    View getView();
}
