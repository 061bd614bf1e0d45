/*
 * Helpers for custom ViewGroups: adjusting MeasureSpecs for padding and margins, measuring a child
 * from its LayoutParams, clamping a desired size to a spec, and computing a child's layout
 * rectangles. Margins are read only when the child's LayoutParams are MarginLayoutParams; any
 * other LayoutParams count as zero margins.
 */
package com.renlaro.app.libraries.channel;

import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

/**
 * 测量的工具类
 */
public final class MeasureUtils {
  private MeasureUtils() {
  }

  /**
   * Keeps the mode and never lets the size go below zero: AT_MOST 100 with padding 120 becomes
   * AT_MOST 0.
   */
  public static int subtractPadding(int measureSpec, int padding) {
    int mode = MeasureSpec.getMode(measureSpec);
    return MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(measureSpec) - padding), mode);
  }

  public static int getChildMeasureSpec(int parentMeasureSpec, int size, int padding) {
    int dimension = Math.max(MeasureSpec.getSize(parentMeasureSpec) - padding, 0);
    // Example: a parent spec of EXACTLY 500 with padding 20 gives EXACTLY 480 for MATCH_PARENT and
    // AT_MOST 480 for WRAP_CONTENT.
    if (size == LayoutParams.MATCH_PARENT) {
      return MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY);
    } else if (size == LayoutParams.WRAP_CONTENT) {
      int mode = MeasureSpec.getMode(parentMeasureSpec);
      // Child wants to wrap content, but we don't know how big it wants to be. Make
      // sure it doesn't get bigger than the parent, or itself if the parent is unconstrained.
      if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
        return MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.AT_MOST);
      } else {
        return MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.UNSPECIFIED);
      }
    }
    // A fixed pixel size is used as it is, without subtracting the padding or applying any limit
    // from the parent.
    return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
  }

  /**
   * The child must already have LayoutParams, because lp.width is read without a null check.
   * Margins are passed to getChildMeasureSpec as padding.
   */
  public static void measureChild(View childView, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
    LayoutParams lp = childView.getLayoutParams();
    int leftMargin = 0;
    int rightMargin = 0;
    int topMargin = 0;
    int bottomMargin = 0;
    if (lp instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) lp;
      leftMargin = layoutParams.leftMargin;
      rightMargin = layoutParams.rightMargin;

      topMargin = layoutParams.topMargin;
      bottomMargin = layoutParams.bottomMargin;
    }
    int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, lp.width, leftMargin + rightMargin);
    int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, lp.height, topMargin + bottomMargin);
    childView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
  }

  /**
   * Examples: size 400 with AT_MOST 300 returns 300; EXACTLY 300 returns 300 whatever the size;
   * UNSPECIFIED returns 400.
   */
  public static int clampToMeasureSpec(int size, int measureSpec) {
    int mode = MeasureSpec.getMode(measureSpec);
    int maxSize = MeasureSpec.getSize(measureSpec);
    if (mode == MeasureSpec.AT_MOST) {
      return Math.min(maxSize, size);
    } else if (mode == MeasureSpec.EXACTLY) {
      return maxSize;
    } else {
      return size;
    }
  }

  /**
   * Only meaningful after the view has been measured, since it starts from getMeasuredWidth.
   */
  public static int getMeasuredWidthWithMargins(View v) {
    int width = v.getMeasuredWidth();
    LayoutParams layoutParams = v.getLayoutParams();
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
      width += marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
    }
    return width;
  }

  public static int getMeasuredHeightWithMargins(View v) {
    int height = v.getMeasuredHeight();
    LayoutParams layoutParams = v.getLayoutParams();
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
      height += marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
    }
    return height;
  }

  /**
   * Overwrites both caller-owned rectangles: bounds is where the view itself goes, and
   * measuredBounds also covers its margins. Example: padding 10, left margin 5, measured width 100
   * and right margin 8 give bounds 15 to 115 and measuredBounds 10 to 123.
   */
  public static void layoutChild(View view, int paddingWidth, int paddingHeight, Rect bounds, Rect measuredBounds) {
    LayoutParams layoutParams = view.getLayoutParams();
    measuredBounds.left = paddingWidth;
    measuredBounds.top = paddingHeight;
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
      bounds.left = paddingWidth + marginLayoutParams.leftMargin;
      bounds.top = paddingHeight + marginLayoutParams.topMargin;
      bounds.right = bounds.left + view.getMeasuredWidth();
      bounds.bottom = bounds.top + view.getMeasuredHeight();
      measuredBounds.right = bounds.right + marginLayoutParams.rightMargin;
      measuredBounds.bottom = bounds.bottom + marginLayoutParams.bottomMargin;
    } else {
      bounds.left = paddingWidth;
      bounds.top = paddingHeight;
      bounds.right = bounds.left + view.getMeasuredWidth();
      bounds.bottom = bounds.top + view.getMeasuredHeight();
      measuredBounds.right = bounds.right;
      measuredBounds.bottom = bounds.bottom;
    }
  }
}
