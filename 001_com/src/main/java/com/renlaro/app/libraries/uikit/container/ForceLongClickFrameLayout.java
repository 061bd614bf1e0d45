/*
 * Runs each touch event through a LongPressHelper before normal FrameLayout dispatch, so holding a
 * press still on the container calls its performLongClick even when children take the touches.
 */
package com.renlaro.app.libraries.uikit.container;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 自行检测长按并强制触发 performLongClick 的 FrameLayout。
 */
public class ForceLongClickFrameLayout extends FrameLayout {

    private final LongPressHelper longPressHelper;

    {
        longPressHelper = new LongPressHelper(this);
    }

    public ForceLongClickFrameLayout(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setLongClickable(false);
    }

    public ForceLongClickFrameLayout(final Context context) {
        this(context, null, 0);
    }

    public ForceLongClickFrameLayout(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Any argument leaves the flag false, which keeps the framework's own long-press timer off so
     * long presses come from the helper's timer instead.
     */
    @Override
    public void setLongClickable(final boolean longClickable) {
        super.setLongClickable(false);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // True means this UP or CANCEL ended a long press that already fired; it is withheld from
        // the children so they see no completed tap.
        if (longPressHelper.handleTouch(ev)) {
            return true;
        } else {
            super.dispatchTouchEvent(ev);
            return true;
        }
    }

    @Override
    public void cancelLongPress() {
        // Also drops the helper's pending timer, so cancelling here stops the forced long click
        // too.
        super.cancelLongPress();
        longPressHelper.cancelPendingLongPress();
    }
}
