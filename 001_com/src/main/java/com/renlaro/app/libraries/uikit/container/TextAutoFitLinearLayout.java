/*
 * Keeps one TextView child, chosen by the position attribute, from crowding out its siblings along
 * the width: after a normal LinearLayout measure it adds up the widths and side margins of the
 * other visible children and, if the TextView is wider than what remains inside the padding,
 * measures it again at that narrower width. The other children are tracked in otherViews, filled
 * from onFinishInflate and addView and trimmed by the remove overrides.
 */
package com.renlaro.app.libraries.uikit.container;

import com.renlaro.app.libraries.uikit.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.util.ArrayList;

public class TextAutoFitLinearLayout extends LinearLayout {

    /**
     * Child index of the TextView to fit; 0 unless the position attribute sets it.
     */
    private int position;

    private TextView fitTextView;

    private ArrayList<View> otherViews = new ArrayList<>();

    public TextAutoFitLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    public TextAutoFitLinearLayout(Context context) {
        this(context, null);
    }

    public TextAutoFitLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TextAutoFitLinearLayout,
                defStyleAttr, -1);
        position = array.getInt(R.styleable.TextAutoFitLinearLayout_position, 0);
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        // Runs once every inflated child has been added, so getChildAt(position) can see them.
        collectChildViews();
        super.onFinishInflate();
    }

    private void collectChildViews() {
        // An index outside the children makes getChildAt return null, so fitTextView stays null
        // and no fitting happens.
        if (getChildAt(position) instanceof TextView) {
            fitTextView = (TextView) getChildAt(position);
        }

        final int N = getChildCount();
        if (N > 1) {
            for (int i = 0; i < N; i++) {
                if (i != position) {
                    if (!otherViews.contains(getChildAt(i))) {
                        otherViews.add(getChildAt(i));
                    }
                }
            }
        }

        // During inflation addView runs while fitTextView is still null, so the TextView was put
        // into otherViews as well; this takes it back out.
        if (fitTextView != null) {
            otherViews.remove(fitTextView);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child != fitTextView) {
            if (!otherViews.contains(child)) {
                otherViews.add(child);
            }
        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        // removeView, removeViewAt and removeAllViews keep otherViews in step with the children.
        otherViews.remove(view);
    }

    @Override
    public void removeViewAt(int index) {
        // Taken before removal, since afterwards the index refers to a different child or none.
        View child = getChildAt(index);
        super.removeViewAt(index);
        otherViews.remove(child);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        otherViews.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 一次以自适应完整widthMeasureSpec来measure，得到的是最长文本的宽度
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 需要计算出非TextView的控件的宽度，用来在remeasure的时候提供给TextView
        int measuredWidth = getMeasuredWidth();
        int otherViewMeasureWidth = 0;
        for (View child : otherViews) {
            // Re-measured with the layout's own specs so each width reflects the child alone; GONE
            // and INVISIBLE children are still measured but add 0.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int width = 0;
            if (child.getVisibility() == View.VISIBLE) {
                width = child.getMeasuredWidth() +
                        ((MarginLayoutParams) child.getLayoutParams()).leftMargin +
                        ((MarginLayoutParams) child.getLayoutParams()).rightMargin;
            }
            otherViewMeasureWidth += width;
        }

        // 剩余可供TextView使用的宽度
        int availableTextViewWidth = measuredWidth - getPaddingLeft() - getPaddingRight() -
                otherViewMeasureWidth;

        if (fitTextView != null) {
            // 超过可用宽度，remeasure
            int textViewWidth = fitTextView.getMeasuredWidth();
            int maxTextViewWidth = availableTextViewWidth -
                    ((MarginLayoutParams) fitTextView.getLayoutParams()).leftMargin -
                    ((MarginLayoutParams) fitTextView.getLayoutParams()).rightMargin;
            if (textViewWidth > maxTextViewWidth) {
                // Example: measured width 300, padding 10 and 10, other children 100 and no text
                // margins give a limit of 180; a 240-wide text gets a spec of exactly 200, and
                // measureChild subtracts the 20 of padding, leaving the TextView 180.
                int widthMeasureSpec0 = MeasureSpec.makeMeasureSpec(
                        maxTextViewWidth + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY);
                measureChild(fitTextView, widthMeasureSpec0, heightMeasureSpec);
            }
        }
    }
}
