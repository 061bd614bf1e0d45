/*
 * Turns a FloatWindow into a full-screen, dialog-style window. The root view gets a dim backdrop,
 * a key listener, and match-parent layout params with touch modality switched back on. show runs
 * onCreate on the first call only, fades the root in and notifies the show listener. dismiss and
 * cancel act only while the window is showing. cancel goes through dismiss, so the dismiss
 * listener fires before the cancel listener. Back-key and touch cancellation both depend on the
 * two cancel flags, which the setters keep consistent.
 */
package com.renlaro.app.libraries.base.floating;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;

/**
 * A floating window that behaves like a dialog: it can be cancelled, reports show/dismiss/cancel
 * to listeners and fades in when shown.
 */
public class FloatingDialog extends FloatWindow implements DialogInterface, View.OnKeyListener {
    /**
     * The setters keep canceledOnTouchOutside true only while cancelable is also true. shownOnce
     * makes show call onCreate just once per instance.
     */
    private boolean                          cancelable, canceledOnTouchOutside, shownOnce;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnShowListener   showListener;

    /**
     * Held so that a fade still running from an earlier show can be stopped before a new one
     * starts.
     */
    private ViewPropertyAnimator alphaAnimator;

    public FloatingDialog(Context context) {
        super(context);

        setFocusable(true);
        getRootView().setOnKeyListener(this);
        // A mostly transparent black fill across the full-screen root dims whatever lies behind
        // it.
        getRootView().setBackgroundColor(Color.parseColor("#22000000"));
    }

    /**
     * 设置窗口是否可以被关闭
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // Turning cancel off also turns off touch cancel, which keeps the rule that touch cancel
        // implies cancelable.
        if (!cancelable) {
            canceledOnTouchOutside = false;
        }
    }

    /**
     * 设置窗口是否可以被点击外面区域关闭，默认不可关闭，如果调用此方法时指定 true，则会同时将 cancelable 标志设置成 true。
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        if (canceledOnTouchOutside) {
            cancelable = true;
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnShowListener(OnShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    protected ViewGroup.LayoutParams onGenerateLayoutParams(ViewGroup.LayoutParams params) {
        ViewGroup.LayoutParams p = super.onGenerateLayoutParams(params);
        // Forces the root to fill its host whatever the superclass produced, so the backdrop
        // covers everything.
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (p instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) p;
            lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            // Clearing FLAG_NOT_TOUCH_MODAL, which the overlay params in FloatingManager set,
            // makes the window take touches instead of passing them to the window below.
            lp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        getRootView().setLayoutParams(p);
        return p;
    }

    @Override
    protected boolean onRootTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN cancels, so one gesture cancels once, and returning true consumes it.
        if (cancelable && canceledOnTouchOutside && event.getAction() == MotionEvent.ACTION_DOWN) {
            cancel();
            return true;
        }
        return super.onRootTouchEvent(event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting on ACTION_UP alone means the down/up pair of one press cancels once. Subclasses
        // can override isInterceptingBack to stop back from cancelling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (!isInterceptingBack() && cancelable) cancel();
        }
        // Every key reaching the root is consumed, including back when the dialog is not
        // cancelable.
        return true;
    }

    @Override
    public void show() {
        // onCreate gets a null bundle and runs before the first super.show, so subclasses can
        // build content once.
        if (!shownOnce) {
            onCreate(null);
            shownOnce = true;
        }
        if (!isShowing()) {
            if (alphaAnimator != null) {
                alphaAnimator.cancel();
            }
            // Alpha is zeroed before super.show so the window never appears opaque before the 200
            // ms fade to 1.
            getRootView().setAlpha(0);
            super.show();
            alphaAnimator = getRootView().animate().alpha(1.0f).setDuration(200);
            alphaAnimator.start();

            // The listener is called as soon as the fade starts, not when it ends.
            if (showListener != null) {
                showListener.onShow(this);
            }
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();

            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        }
    }

    @Override
    public void cancel() {
        if (isShowing()) {
            // dismiss runs first, so the dismiss listener is notified before the cancel listener.
            dismiss();

            if (cancelListener != null) {
                cancelListener.onCancel(this);
            }
        }
    }

    protected boolean isInterceptingBack() {
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
    }
}
