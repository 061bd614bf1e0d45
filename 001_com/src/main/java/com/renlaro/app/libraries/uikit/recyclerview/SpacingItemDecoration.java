/*
 * Puts the same inset on every side of every item, horizontal on left and right and vertical on
 * top and bottom.
 */
package com.renlaro.app.libraries.uikit.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int verticalSpacing;
    private int horizontalSpacing;

    public SpacingItemDecoration(int horizontal, int vertical) {
        this.verticalSpacing = vertical;
        this.horizontalSpacing = horizontal;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Applied to each item, so two neighbouring items are separated by twice the value:
        // vertical 8 leaves 16 between stacked rows.
        outRect.set(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
    }

    // draws nothing
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }
}
