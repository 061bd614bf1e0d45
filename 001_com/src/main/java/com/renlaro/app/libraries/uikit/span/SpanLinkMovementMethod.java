/*
 * Touch handler for TextViews that tracks one pressed ClickableTextSpan across a gesture. Down
 * presses and selects the span, moving off it or cancelling releases it, and up releases and
 * clicks the span under the finger. A single lazily created instance is shared, and its pressed
 * flag is also reset by ClickableTextSpan 100ms after a click.
 */
package com.renlaro.app.libraries.uikit.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 跟踪被按下的 ClickableTextSpan，抬起、移出或取消时恢复其按下状态
 */
public class SpanLinkMovementMethod extends LinkMovementMethod {

    private static SpanLinkMovementMethod instance;
    private boolean pressed;
    private ClickableTextSpan pressedSpan;

    public static SpanLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new SpanLinkMovementMethod();
        }

        return instance;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // The span clicked is whichever one lies under the finger at release, looked up afresh,
        // and not necessarily the one pressed on down.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            pressedSpan = findClickableSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(false, widget);
                pressedSpan.onClick(widget);
                // This stays true after the click until ClickableTextSpan's delayed reset clears
                // it.
                pressed = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = findClickableSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true, widget);
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
                pressed = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ClickableTextSpan span = findClickableSpan(widget, buffer, event);
            // A move within the same span keeps it pressed; leaving it, or moving onto another
            // span, releases it for the rest of the gesture.
            if (pressedSpan != null && span != pressedSpan) {
                pressedSpan.setPressed(false, widget);
                pressedSpan = null;
                Selection.removeSelection(buffer);
                pressed = false;
            }
        } else {
            if (pressedSpan != null) {
                pressedSpan.setPressed(false, widget);
                super.onTouchEvent(widget, buffer, event);
            }

            pressedSpan = null;
            Selection.removeSelection(buffer);
            pressed = false;
        }

        // Every event is consumed, even when no span was hit.
        return true;
    }

    private ClickableTextSpan findClickableSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Turns view coordinates into layout coordinates by removing padding and adding scroll.
        // For example, x=50 with 16px left padding and scrollX 0 gives 34.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // Only ClickableTextSpan is looked up, so other clickable spans are ignored; when spans
        // overlap, the first one returned wins.
        ClickableTextSpan[] link = buffer.getSpans(off, off, ClickableTextSpan.class);
        ClickableTextSpan touchedSpan = null;
        if (link.length > 0) {
            touchedSpan = link[0];
        }

        return touchedSpan;
    }

}
