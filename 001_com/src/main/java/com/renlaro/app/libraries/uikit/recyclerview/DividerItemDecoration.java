package com.renlaro.app.libraries.uikit.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Adds a gap before each item of a linear or grid list and, when a drawable is given, paints it
 * there. Without a drawable only space is left. The leading and trailing flags and counts decide
 * whether the first and last items also get a gap on their outer side.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int TYPE_GRID = 1;
    private static final int TYPE_LINEAR = 2;
    private int dividerSize = 0;
    /**
     * A true skip flag adds the edge gap. skipLeading and skipTrailing act on the left and right
     * sides, and the OrTop and OrBottom flags act on the top and bottom.
     */
    private boolean skipLeading = false;
    private boolean skipLeadingOrTop = false;
    private boolean skipTrailing = false;
    private boolean skipTrailingOrBottom = false;
    private Drawable divider;
    private int layoutType = -1;
    private int orientation = -1;

    private boolean drawTop = true;
    private boolean drawLeft = true;

    /**
     * Positions below leadingCount get no offset, and neither do positions above state.getItemCount() -
     * trailingCount, unless a matching edge flag is set.
     */
    private int leadingCount = 1;
    private int trailingCount = 1;

    private int left = 0, right = 0, top = 0, bottom = 0;
    private int dividerHeight = 0;
    private int dividerWidth = 0;

    private int spanCount = 1;

    /**
     * Creates a {@link RecyclerView.ItemDecoration} that only leaves space between the items of a
     * {@link RecyclerView}.
     *
     * @param dividerSize The size of the space left between each item in the list.
     */
    public DividerItemDecoration(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} that uses a {@link Drawable} as the
     * divider in a {@link RecyclerView}.
     *
     * @param context    The context.
     * @param drawableId The drawable resource id.
     */
    public DividerItemDecoration(Context context, int drawableId) {
        this(ContextCompat.getDrawable(context, drawableId));
    }

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} that uses the "android:listDivider" attribute as
     * the divider in a {@link RecyclerView}.
     *
     * @param context The context. Cannot be null.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public DividerItemDecoration(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        this.divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} that uses a {@link Drawable} as the
     * divider in a {@link RecyclerView}.
     *
     * @param divider The drawable that will be the divider.
     */
    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} that uses the "android:listDivider" attribute as
     * the divider in a {@link RecyclerView}.
     *
     * @param context The context. Cannot be null.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public DividerItemDecoration(Context context, AttributeSet attrs, boolean skipLeading,
                                 boolean skipTrailing) {
        this(context, attrs);
        this.skipLeading = skipLeading;
        this.skipLeadingOrTop = skipLeading;
        this.skipTrailing = skipTrailing;
        this.skipTrailingOrBottom = skipTrailing;
        applyCounts(skipLeading ? 0 : 1, skipTrailing ? 0 : 1);
    }

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} that uses a {@link Drawable} as the
     * divider in a {@link RecyclerView}.
     *
     * @param context    The context.
     * @param drawableId The drawable resource id.
     */
    public DividerItemDecoration(Context context, int drawableId, boolean skipLeading,
                                 boolean skipTrailing) {
        this(context, drawableId);
        this.skipLeading = skipLeading;
        this.skipLeadingOrTop = skipLeading;
        this.skipTrailing = skipTrailing;
        this.skipTrailingOrBottom = skipTrailing;
        applyCounts(skipLeading ? 0 : 1, skipTrailing ? 0 : 1);
    }

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} that uses a {@link Drawable} as the
     * divider in a {@link RecyclerView}.
     *
     * @param divider The drawable that will be the divider.
     */
    public DividerItemDecoration(Drawable divider, boolean skipLeading, boolean skipTrailing) {
        this(divider);
        this.skipLeading = skipLeading;
        this.skipLeadingOrTop = skipLeading;
        this.skipTrailing = skipTrailing;
        this.skipTrailingOrBottom = skipTrailing;
        applyCounts(skipLeading ? 0 : 1, skipTrailing ? 0 : 1);
    }

    public DividerItemDecoration(Drawable divider, boolean drawTop, boolean drawLeft,
                                 boolean skipLeading,
                                 boolean skipTrailing) {
        this(divider, skipLeading, skipTrailing);
        this.drawTop = drawTop;
        this.drawLeft = drawLeft;

        // An edge can only be added on a side that draws. Turning off top clears both vertical
        // edge flags, and turning off left clears both horizontal ones.
        if (!this.drawTop) {
            skipLeadingOrTop = false;
            skipTrailingOrBottom = false;
        }

        if (!this.drawLeft) {
            this.skipLeading = false;
            this.skipTrailing = false;
        }
    }

    /**
     * Creates a {@link RecyclerView.ItemDecoration} that only leaves space between the items of a
     * {@link RecyclerView}.
     *
     * @param dividerSize The size of the space left between each item in the list.
     */
    public DividerItemDecoration(int dividerSize, boolean skipLeading, boolean skipTrailing) {
        this(dividerSize);
        this.skipLeading = skipLeading;
        this.skipLeadingOrTop = skipLeading;
        this.skipTrailing = skipTrailing;
        this.skipTrailingOrBottom = skipTrailing;
        applyCounts(skipLeading ? 0 : 1, skipTrailing ? 0 : 1);
    }

    /**
     * Creates a {@link RecyclerView.ItemDecoration} that only leaves space between the items of a
     * {@link RecyclerView}.
     *
     * @param dividerSize The size of the space left between each item in the list.
     */
    public DividerItemDecoration(int dividerSize, int leadingCount, int trailingCount) {
        this(dividerSize);
        applyCounts(leadingCount, trailingCount);
    }

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} that uses a {@link Drawable} as the
     * divider in a {@link RecyclerView}.
     *
     * @param divider The drawable that will be the divider.
     */
    public DividerItemDecoration(Drawable divider, int leadingCount, int trailingCount) {
        this(divider);
        applyCounts(leadingCount, trailingCount);
    }

    /**
     * A positive count clears the matching edge flags, so counts and edge flags never both apply
     * at one end. The boolean constructors pass 0 for an edge they keep and 1 otherwise.
     */
    private void applyCounts(int leadingCount, int trailingCount) {
        this.leadingCount = leadingCount;
        this.trailingCount = trailingCount;

        if (this.leadingCount > 0) {
            this.skipLeading = false;
            this.skipLeadingOrTop = false;
        }

        if (this.trailingCount > 0) {
            this.skipTrailing = false;
            this.skipTrailingOrBottom = false;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Position 0 is checked on its own, so it still gets no offset when leadingCount is 0 and
        // no leading flag is set.
        if ((position == 0 || position < leadingCount) && !skipLeading && !skipLeadingOrTop) {
            return;
        }

        // With state.getItemCount() at 10 and trailingCount 2, positions 9 and above return here.
        if (position > state.getItemCount() - trailingCount && !skipTrailing && !skipTrailingOrBottom) {
            return;
        }

        // Detected on first use, when a RecyclerView is at hand, and kept afterwards. A layout
        // manager set later is not looked at again.
        if (layoutType == -1) {
            detectLayoutManager(parent);
        }

        if (layoutType == TYPE_LINEAR) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The gap sits above each item. With a trailing bottom flag, the item at state.getItemCount()
                // - 1 also gets one below it.
                outRect.top = divider != null ? divider.getIntrinsicHeight() : dividerSize;
                if (skipTrailingOrBottom && position == state.getItemCount() - 1) {
                    outRect.bottom = outRect.top;
                }
            } else if (orientation == LinearLayoutManager.HORIZONTAL) {
                outRect.left = divider != null ? divider.getIntrinsicWidth() : dividerSize;
                if (skipTrailing && position == state.getItemCount() - 1) {
                    outRect.right = outRect.left;
                }
            }
        } else if (layoutType == TYPE_GRID) {
            // Read on every call, so a span count changed on the layout manager is picked up.
            spanCount = getSpanCount(parent);

            // add space on top
            if (drawTop) {
                outRect.top = divider != null ? divider.getIntrinsicHeight() : dividerSize;
            } else {
                outRect.top = 0;
            }
            // add space on left
            if (drawLeft) {
                outRect.left = divider != null ? divider.getIntrinsicWidth() : dividerSize;
            } else {
                outRect.left = 0;
            }

            // Items on the top and left edges lose those gaps unless the matching leading flag is
            // set. Which test counts as top depends on orientation.
            if (!skipLeadingOrTop && isTopEdge(parent, position, spanCount)) {
                outRect.top = 0;
            }

            if (!skipLeading && isLeftEdge(parent, position, spanCount)) {
                outRect.left = 0;
            }

            if (skipTrailing && isRightEdge(parent, position, spanCount)) {
                outRect.right = outRect.left;
            }
            // The item at state.getItemCount() - 1 copies its top and left gaps to the bottom and right. This
            // leaves room for the closing divider drawn by drawLastItem.
            if (skipTrailingOrBottom && position == state.getItemCount() - 1) {
                outRect.bottom = outRect.top;
                outRect.right = outRect.left;
            }
        }
    }

    // draws the dividers
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Without a drawable the offsets still leave the gaps, but nothing is painted.
        if (divider == null) {
            super.onDraw(canvas, parent, state);
            return;
        }

        if (layoutType == -1) {
            detectLayoutManager(parent);
        }

        // prepareBounds must come first. It resets the shared bound fields and sets the span
        // count, and the list-wide edges it sets are reused by every linear divider after it.
        prepareBounds(parent);
        drawItems(canvas, parent, state);
        drawLastItem(canvas, parent, state);
    }

    private void prepareBounds(RecyclerView parent) {
        left = 0;
        right = 0;
        top = 0;
        bottom = 0;
        spanCount = 1;

        dividerHeight = divider.getIntrinsicHeight();
        dividerWidth = divider.getIntrinsicWidth();

        if (layoutType == TYPE_LINEAR) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
            } else if (orientation == LinearLayoutManager.HORIZONTAL) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
            }
        } else if (layoutType == TYPE_GRID) {
            spanCount = getSpanCount(parent);
        }
    }

    /**
     * Loops over attached children, so start and the end bound count children, not adapter
     * positions. With 8 children and trailingCount 3, children from leadingCount up to index 5 are
     * drawn.
     */
    private void drawItems(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();

        // with leading dividers enabled, we should draw from the first child
        int start = skipLeading || skipLeadingOrTop ? 0 : leadingCount;

        // the last trailingCount - 1 children get no divider
        for (int i = start; i < childCount - Math.max(trailingCount - 1, 0); i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (layoutType == TYPE_LINEAR) {
                if (orientation == LinearLayoutManager.VERTICAL) {
                    // Fills the gap that getItemOffsets reserved above the child, outside its top
                    // margin.
                    top = child.getTop() - params.topMargin - dividerHeight;
                    bottom = top + dividerHeight;
                    drawDivider(canvas, left, top, right, bottom);
                } else if (orientation == LinearLayoutManager.HORIZONTAL) {
                    left = child.getLeft() - params.leftMargin - dividerWidth;
                    right = left + dividerWidth;
                    drawDivider(canvas, left, top, right, bottom);
                }
            } else if (layoutType == TYPE_GRID) {
                final int position = parent.getChildAdapterPosition(child);

                // draw top
                if (drawTop) {
                    left = child.getLeft() - params.leftMargin - dividerWidth;
                    right = child.getRight() + params.rightMargin;
                    top = child.getTop() - params.topMargin - dividerHeight;
                    bottom = top + dividerHeight;
                    drawDivider(canvas, left, top, right, bottom);
                }

                // draw left
                if (drawLeft) {
                    left = child.getLeft() - params.leftMargin - dividerWidth;
                    right = left + dividerWidth;
                    top = child.getTop() - params.topMargin;
                    bottom = child.getBottom() + params.bottomMargin;
                    drawDivider(canvas, left, top, right, bottom);
                }

                // draw right on the right edge, except for the last item
                if (skipTrailing && isRightEdge(parent, position, spanCount)
                        && position != state.getItemCount() - 1) {
                    left = child.getRight() + params.rightMargin;
                    right = left + dividerWidth;
                    // Reaches up into the top gap as well, except on a top-edge item whose top gap
                    // was removed.
                    top = child.getTop()
                            - params.topMargin
                            - ((skipLeadingOrTop || !isTopEdge(parent, position, spanCount))
                            ? dividerHeight
                            : 0);
                    bottom = child.getBottom() + params.bottomMargin;
                    drawDivider(canvas, left, top, right, bottom);
                }

                // draw bottom on the bottom edge, except for the last item
                if (skipTrailingOrBottom && isBottomEdge(parent, position, spanCount)
                        && position != state.getItemCount() - 1) {
                    left = child.getLeft() - params.leftMargin - dividerWidth;
                    right = child.getRight() + params.rightMargin;
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + dividerHeight;
                    drawDivider(canvas, left, top, right, bottom);
                }
            }
        }
    }

    private void drawLastItem(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();

        if (!skipTrailing && !skipTrailingOrBottom) {
            return;
        }

        if (childCount <= 0) {
            return;
        }

        final View child = parent.getChildAt(childCount - 1);
        final int position = parent.getChildAdapterPosition(child);

        // Only drawn while the child at position state.getItemCount() - 1 is attached and is the last child.
        if (position != state.getItemCount() - 1) {
            return;
        }

        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        if (layoutType == TYPE_LINEAR) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                top = child.getBottom() + params.bottomMargin;
                bottom = top + dividerHeight;
                drawDivider(canvas, left, top, right, bottom);
            } else if (orientation == LinearLayoutManager.HORIZONTAL) {
                left = child.getRight() + params.rightMargin;
                right = left + dividerWidth;
                drawDivider(canvas, left, top, right, bottom);
            }
        } else if (layoutType == TYPE_GRID) {
            if (drawTop) {
                left = child.getLeft() - params.leftMargin - dividerWidth;

                // Extends one divider width past the right, so the bottom line meets the
                // right-hand divider at the corner.
                right = child.getRight() + params.rightMargin + dividerWidth;
                top = child.getBottom() + params.bottomMargin;
                bottom = top + dividerHeight;
                drawDivider(canvas, left, top, right, bottom);
            }
            if (drawLeft) {
                left = child.getRight() + params.rightMargin;
                right = left + dividerWidth;
                top = child.getTop()
                        - params.topMargin
                        - ((skipLeadingOrTop || !isTopEdge(parent, position, spanCount))
                        ? dividerHeight
                        : 0);
                bottom = child.getBottom() + params.bottomMargin;
                drawDivider(canvas, left, top, right, bottom);
            }
        }
    }

    private void drawDivider(Canvas canvas, int left, int top, int right, int bottom) {
        divider.setBounds(left, top, right, bottom);
        divider.draw(canvas);
    }

    public int getDividerSize() {
        // Always the height when a drawable is set, also for horizontal lists whose gaps use the
        // width.
        return divider != null ? divider.getIntrinsicHeight() : dividerSize;
    }

    public boolean isLeadingSkipped() {
        return skipLeading || skipLeadingOrTop;
    }

    private void detectLayoutManager(RecyclerView parent) {
        // GridLayoutManager is tested before LinearLayoutManager because it extends it. Any other
        // layout manager throws.
        if (orientation == -1) {
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                layoutType = TYPE_GRID;
                orientation = ((GridLayoutManager) parent.getLayoutManager()).getOrientation();
            } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                layoutType = TYPE_GRID;
                orientation = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getOrientation();
            } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                layoutType = TYPE_LINEAR;
                orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
            } else {
                throw new IllegalStateException("DividerItemDecoration can only be used with a"
                        + " LinearLayoutManager.");
            }
        }
    }

    private int getSpanCount(RecyclerView parent) {
        // Column count
        int spanCount;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else {
            spanCount = 1;
        }

        return spanCount;
    }

    /**
     * In a horizontal grid rows and columns swap, so the left edge uses the first-row test and the
     * top edge uses the row-start test.
     */
    private boolean isLeftEdge(RecyclerView parent, int pos, int spanCount) {
        return orientation == GridLayoutManager.VERTICAL
                ? isRowStart(parent, pos, spanCount)
                : isTopEdgeOfColumn(parent, pos, spanCount);
    }

    /**
     * Whether the item at pos starts a row of a {@link GridLayoutManager}.
     */
    private boolean isRowStart(RecyclerView parent, int pos, int columnCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean isRowStart = false;

        // Only a GridLayoutManager is handled; a staggered grid always gets false.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            if (pos == 0) return true;

            // Sums gridLayoutManager.getSpanSizeLookup().getSpanSize(i) over every earlier position, so cost grows with pos,
            // and a multiple of columnCount marks a row start. With columnCount 2, values 1, 1, 2
            // sum to 4, so pos 3 starts a row.
            int wholeUnit = 0;
            for (int i = 0; i < pos; i++) {
                wholeUnit += gridLayoutManager.getSpanSizeLookup().getSpanSize(i);
            }

            isRowStart = (wholeUnit % columnCount) == 0;
        }

        return isRowStart;
    }

    private boolean isTopEdge(RecyclerView parent, int pos, int spanCount) {
        return orientation == GridLayoutManager.VERTICAL
                ? isTopEdgeOfColumn(parent, pos, spanCount)
                : isRowStart(parent, pos, spanCount);
    }

    /**
     * For a GridLayoutManager, true when pos fits in the first row. The running sum up to and
     * including pos must not exceed columnCount. With columnCount 3 and values 1, 1 the sum is 2,
     * so pos 1 is on the edge. A staggered grid only checks pos < columnCount.
     */
    private boolean isTopEdgeOfColumn(RecyclerView parent, int pos, int columnCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            if (pos >= columnCount) {
                return false;
            }
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int wholeUnit = 0;
            int weight = 0;
            for (int i = 0; i <= pos; i++) {
                weight = gridLayoutManager.getSpanSizeLookup().getSpanSize(i);
                wholeUnit += weight;
                if (wholeUnit > columnCount) {
                    return false;
                }
            }
            return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return pos < columnCount;
        }
        return false;
    }

    private boolean isRightEdge(RecyclerView parent, int pos, int spanCount) {
        return orientation == GridLayoutManager.VERTICAL
                ? isRowEnd(parent, pos, spanCount)
                : isLastRowEnd(parent, pos, spanCount);
    }

    /**
     * Walks from position 0 and starts a new row whenever the sum reaches columnCount. A value
     * that overflows the row starts the next row with itself, and one equal to columnCount fills a
     * row alone. With columnCount 2 and values 1, 2, 1, position 1 ends a row and positions 0 and
     * 2 do not.
     */
    private boolean isRowEnd(RecyclerView parent, int pos, int columnCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean isRowEnd = false;

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            int wholeUnit = 0;
            for (int i = 0; i <= pos; i++) {
                int weight = gridLayoutManager.getSpanSizeLookup().getSpanSize(i);
                wholeUnit += weight;
                if (wholeUnit == columnCount) {
                    isRowEnd = i == pos;
                    wholeUnit = 0;
                }
                if (wholeUnit > columnCount) {
                    if (weight == columnCount) {
                        isRowEnd = (i == pos);
                        wholeUnit = 0;
                    } else {
                        wholeUnit = weight;
                    }
                }
            }
        }
        return isRowEnd;
    }

    private boolean isBottomEdge(RecyclerView parent, int pos, int spanCount) {
        return orientation == GridLayoutManager.VERTICAL
                ? isLastRowEnd(parent, pos, spanCount)
                : isRowEnd(parent, pos, spanCount);
    }

    /**
     * Walks back from parent.getAdapter().getItemCount() - 1, and pos is true only where the sum first
     * reaches columnCount. Positions below parent.getAdapter().getItemCount() - columnCount return false at
     * once.
     */
    private boolean isLastRowEnd(RecyclerView parent, int pos, int columnCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int itemCount = parent.getAdapter().getItemCount();

        if (layoutManager instanceof GridLayoutManager) {
            if (pos < itemCount - columnCount) {
                return false;
            }
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int wholeUnit = 0;
            int weight = 0;
            for (int i = itemCount - 1; i >= pos; i--) {
                weight = gridLayoutManager.getSpanSizeLookup().getSpanSize(i);
                wholeUnit += weight;
                if (wholeUnit >= columnCount) {
                    return i == pos;
                }
            }
            return columnCount - wholeUnit >= weight;
        }
        return false;
    }
}
