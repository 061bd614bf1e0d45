/*
 * Invisible filler that takes up leftover toolbar width. Pairs of these are used to push or centre
 * the other items.
 */
package com.renlaro.app.businessbase.ui.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 弹性空白，自动充满工具条
 *
 */
public class ItemSpace extends View implements ToolbarItem {
    public ItemSpace(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LinearLayout.LayoutParams getBarLayoutParam() {
        // Zero width with weight 1 means several spaces share the free width equally; two spaces
        // in a 200px gap get 100px each.
        return new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1f);
    }

    @Override
    public void setTransparent(float factor) {

    }

    @Override
    public View getView() {
        return this;
    }
}
