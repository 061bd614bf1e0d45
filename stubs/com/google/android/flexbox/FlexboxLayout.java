// Stand-in for flexbox's FlexboxLayout (com.google.android.flexbox, served only on androidx, not on the
// support library the app uses): lays its children out in a row (left to right, or right to left for
// ROW_REVERSE), starting a new line when WRAP is set and the row is full, items and lines at the start,
// with the divider drawable's size as a gap between items when SHOW_DIVIDER_MIDDLE is set. Only the
// members the app calls.
package com.google.android.flexbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlexboxLayout extends ViewGroup {

    public static final int SHOW_DIVIDER_NONE = 0;
    public static final int SHOW_DIVIDER_MIDDLE = 1 << 1;

    private int flexWrap = FlexWrap.NOWRAP;
    private int flexDirection = FlexDirection.ROW;
    private int alignItems = AlignItems.FLEX_START;
    private int alignContent = AlignContent.FLEX_START;
    private Drawable dividerDrawable;
    private int showDivider = SHOW_DIVIDER_NONE;

    public FlexboxLayout(Context context) {
        this(context, null);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public int getFlexDirection() {
        return flexDirection;
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    public void setAlignContent(int alignContent) {
        this.alignContent = alignContent;
        requestLayout();
    }

    public void setDividerDrawable(Drawable divider) {
        this.dividerDrawable = divider;
        requestLayout();
    }

    public void setShowDivider(int showDivider) {
        this.showDivider = showDivider;
        requestLayout();
    }

    private int gapX() {
        return (showDivider & SHOW_DIVIDER_MIDDLE) != 0 && dividerDrawable != null ? Math.max(0, dividerDrawable.getIntrinsicWidth()) : 0;
    }

    private int gapY() {
        return (showDivider & SHOW_DIVIDER_MIDDLE) != 0 && dividerDrawable != null ? Math.max(0, dividerDrawable.getIntrinsicHeight()) : 0;
    }

    /** Places the children (when layout is true) and returns {width, height} of the content. */
    private int[] arrange(int maxWidth, boolean layout) {
        int inner = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && flexWrap == FlexWrap.WRAP && x + gapX() + w > inner) {
                y += lineHeight + gapY();
                x = 0;
                lineHeight = 0;
            }
            int left = x == 0 ? 0 : x + gapX();
            if (layout) {
                int l = flexDirection == FlexDirection.ROW_REVERSE ? inner - left - w : left;
                int cl = getPaddingLeft() + l + lp.leftMargin;
                int ct = getPaddingTop() + y + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            }
            x = left + w;
            lineHeight = Math.max(lineHeight, h);
            width = Math.max(width, x);
        }
        return new int[] {width + getPaddingLeft() + getPaddingRight(), y + lineHeight + getPaddingTop() + getPaddingBottom()};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int[] size = arrange(maxWidth, false);
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
