/*
 * Wraps the support ViewPager so paging can be switched on and off at runtime and so exceptions
 * thrown by its touch handling are logged instead of crashing the app.
 */
package com.renlaro.app.libraries.uikit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renlaro.app.libraries.channel.LogFacade;

public class BaseViewPager extends ViewPager {

    /**
     * While false, both touch overrides return false, so the pager neither swipes nor intercepts
     * touches meant for its child pages.
     */
    private boolean scrollEnabled = true;

    public BaseViewPager(@NonNull Context context) {
        super(context);
    }

    public BaseViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.scrollEnabled) {
            try {
                // Any exception from the pager's own touch handling is logged and the event is
                // reported as unconsumed.
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                LogFacade.errorObject(e);
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.scrollEnabled) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                LogFacade.errorObject(e);
                return false;
            }
        }
        return false;
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setEnableScroll(boolean flag) {
        this.scrollEnabled = flag;
    }
}
