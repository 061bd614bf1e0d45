/*
 * An edit text that lets one outside listener see each key-down event before the
 * CustomMenuEditText base class does. If the listener returns true the event is consumed;
 * otherwise the normal key handling runs.
 */
package com.renlaro.app.im.hybridarticle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.renlaro.app.libraries.uikit.CustomMenuEditText;

public class ObservableEditText extends CustomMenuEditText {
    public ObservableEditText(Context context) {
        super(context);
    }

    public ObservableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnKeyDownListener keyDownListener;

    public void setOnKeyDownListener(OnKeyDownListener listener) {
        this.keyDownListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A missing listener, or one that returns false, falls through to the superclass. Only a
        // true return stops the default key handling.
        if (keyDownListener != null && keyDownListener.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnKeyDownListener {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }
}
