/*
 * Spaces grid items: each item from leadingOffset on gets a top gap, and the left and right insets
 * split the column spacing evenly.
 */
package com.renlaro.app.libraries.uikit.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;
    private final int leadingOffset;
    private final int totalSpacing;

    public GridSpacingItemDecoration(int spanCount, int spacing) {
        this(spanCount, spacing, 0);
    }

    public GridSpacingItemDecoration(int spanCount, int spacing, int leadingOffset) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.leadingOffset = leadingOffset;
        // Each item's total horizontal inset, in integer math; spanCount 3 and spacing 30 give 20.
        totalSpacing = (spanCount - 1) * spacing / spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

        if (position < leadingOffset) {
            return;
        }

        int column = (position - leadingOffset) % spanCount; // item column

        outRect.top = spacing;
        // Continuing that example, columns 0, 1 and 2 get left 0, 10, 20 and right 20, 10, 0, so
        // neighbouring columns sit 30 apart and the outer edges get no inset.
        outRect.left = column * (spacing / spanCount);
        outRect.right = totalSpacing - outRect.left;
    }
}
