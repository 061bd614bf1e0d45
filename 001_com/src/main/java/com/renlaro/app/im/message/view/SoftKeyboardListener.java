/*
 * Detects the soft keyboard showing and hiding by reading the decor view's visible display frame
 * on each global layout pass. The first nonzero visible height seen becomes the closed-keyboard
 * baseline. Each later change of height is compared with that baseline and reported through the
 * callback, with the difference as the keyboard height. The listening flag keeps start and stop
 * from adding or removing the listener twice.
 */
package com.renlaro.app.im.message.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private boolean                 listening         = false;
    private View                    decorView;
    // 键盘收起时的可见高度
    private int                     fullHeight;
    // 回调
    private KeyboardStateCallback   callback;
    // 上次的可见高度
    private int                     lastVisibleHeight;

    public SoftKeyboardListener(Activity activity) {
        // With a null activity, decorView stays null and both startListening and stopListening do
        // nothing.
        if (activity == null) {
            return;
        }
        decorView = activity.getWindow().getDecorView();
    }

    public void stopListening() {
        if (!listening || decorView == null) {
            return;
        }
        listening = false;
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void startListening() {
        if (listening || decorView == null) {
            return;
        }
        listening = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private View getContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Override
    public void onGlobalLayout() {
        // 计算当前可见区域的高度
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);

        int visibleHeight = r.bottom - r.top;
        if (visibleHeight == 0) {             // 可见高度为0时忽略
            return;
        }

        boolean heightChange = false;
        // Example: the first pass reads 2000, which is stored as both the baseline and the last
        // height, and no callback is made. A later 1200 reports shown with height 800, and a
        // return to 2000 reports hidden with height 0.
        if (lastVisibleHeight == 0) {
            lastVisibleHeight = visibleHeight;
            fullHeight = visibleHeight;
            heightChange = false;
        } else if (lastVisibleHeight != visibleHeight) {
            lastVisibleHeight = visibleHeight;
            heightChange = true;
        }

        if (heightChange) {
            // Any height that differs from the baseline counts as shown. The callback fires only
            // when the height differs from the previous pass.
            boolean isShow = !(fullHeight == visibleHeight);
            int keyboardHeight = isShow ? (fullHeight - visibleHeight) : 0;
            if (callback != null) {
                callback.onKeyboardChanged(isShow, keyboardHeight);
            }
        }
    }

    public void setCallback(KeyboardStateCallback callback) {
        this.callback = callback;
    }

    public void release() {

    }

    public interface KeyboardStateCallback {

        /**
         * 键盘的显示/隐藏变化
         *
         * @param isShow 是否显示
         * @param keyboardHeight 键盘高度
         */
        void onKeyboardChanged(boolean isShow, int keyboardHeight);
    }
}
