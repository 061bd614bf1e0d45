/*
 * Shows an unread badge that is either a number or a plain dot, picking a normal or small layout
 * from the smallStyle attribute. initView inflates that layout into this FrameLayout and keeps
 * references to both children. setNum then controls the visibility of the whole view and of each
 * child.
 */
package com.renlaro.app.libraries.uikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.LogFacade;

public class RedPointView extends FrameLayout {

    /**
     * Shown in place of the number for any count above 99.
     */
    private static final String OVERFLOW_TEXT = "···";

    TextView countView;
    View     redDotView;

    public RedPointView(@NonNull Context context) {
        super(context);
        initView(null);
    }

    public RedPointView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public RedPointView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RedPointView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        boolean isSmall = false;
        // When attrs is null, as from the single-argument constructor, the flag keeps its default
        // of false.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.RedPointView, 0, 0);
        try {
            isSmall = a.getBoolean(R.styleable.RedPointView_smallStyle, false);
        } catch (Exception e) {
            LogFacade.warnObject(e);
        } finally {
            // The TypedArray is recycled in finally so it is returned even if reading the flag
            // fails.
            a.recycle();
        }
        LayoutInflater.from(getContext())
            .inflate(isSmall ? R.layout.view_red_point_small : R.layout.view_red_point, this, true);
        countView = findViewById(R.id.tv_count);
        redDotView = findViewById(R.id.v_red_dot);
    }

    public void setNum(int num, boolean showCount) {
        // A count of zero or less hides the whole badge. With showCount, the number is shown and
        // the dot hidden: 5 shows "5", 99 shows "99" and 100 shows the overflow text. Without
        // showCount, only the dot is shown.
        if (num > 0) {
            setVisibility(View.VISIBLE);

            if (showCount) {
                countView.setVisibility(View.VISIBLE);
                redDotView.setVisibility(View.GONE);
                if (num > 99) {
                    countView.setText(OVERFLOW_TEXT);
                } else {
                    countView.setText(String.valueOf(num));
                }
            } else {
                countView.setVisibility(View.GONE);
                redDotView.setVisibility(View.VISIBLE);
            }
        } else {
            setVisibility(View.GONE);
        }
    }
}
