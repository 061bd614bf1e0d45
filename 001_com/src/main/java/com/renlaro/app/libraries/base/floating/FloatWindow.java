/*
 * Wraps a content view in a private FrameLayout root and asks the shared FloatingManager to add,
 * remove and position that root as a floating overlay. show and dismiss track mShowing, so the
 * onShow and onDismiss hooks run once per change of state. The root's touch methods call
 * overridable hooks whose default is the normal FrameLayout behavior. The class also serves as a
 * FloatView.FloatContainer: the screen size is the bounds, and the position is read from the
 * root's layout params and written through updatePosition.
 */
package com.renlaro.app.libraries.base.floating;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.DensityUtil;

/**
 * Description :
 * <p>
 * 用于创建一个悬浮视图
 * <p>
 * 1.使用setContentView设置视图
 * 2.使用move移动位置/updatePosition设置位置
 * 3.显隐，即show/dismiss
 */
public class FloatWindow implements FloatView.FloatContainer {

    /**
     * Stored in mType and returned by getType; nothing in this class branches on it.
     */
    public static final int TYPE_IN_AND_OUT_APP = 0;// 应用内外都显示
    public static final int TYPE_ONLY_IN_APP = 1;// 只在应用内显示

    protected final Context mContext;
    private final RootLayout mRoot;
    private View mContentView;
    private final int mType;

    /**
     * The shared FloatingManager singleton, which owns attaching and moving the root.
     */
    private final FloatingManager mWindowAnchor;
    private boolean mShowing;
    private boolean mFocusable;
    /**
     * The content's params as given to setContentView; onGenerateLayoutParams copies them onto the
     * root's params.
     */
    private ViewGroup.LayoutParams mLayoutParams;

    public FloatWindow(Context context) {
        this(context, TYPE_IN_AND_OUT_APP);
    }

    public FloatWindow(Context context, int type) {
        mType = type;
        mContext = context;
        mWindowAnchor = FloatingManager.getInstance();
        mRoot = new RootLayout(mContext);
        mRoot.setFocusableInTouchMode(true);
        mRoot.setClickable(true); // 默认消耗事件
    }

    /**
     * 子类可通过设置此布局来设置不同的效果
     */
    public FrameLayout getRootView() {
        return mRoot;
    }

    public int getType() {
        return mType;
    }

    public <T extends View> T findViewById(@IdRes int id) {
        return mRoot.findViewById(id);
    }

    /**
     * Also decides whether onGenerateLayoutParams sets FLAG_NOT_FOCUSABLE.
     */
    public void setFocusable(boolean focusable) {
        mFocusable = focusable;
        mRoot.setFocusable(focusable);
    }

    /**
     * Changes and returns the same object it receives: it copies the content's size, margins and
     * gravity, then turns MATCH_PARENT into pixels. Example: screen width 1080 with left and right
     * margins of 20 gives a width of 1040.
     */
    protected ViewGroup.LayoutParams onGenerateLayoutParams(ViewGroup.LayoutParams original) {
        ViewGroup.LayoutParams result = original;
        if (mLayoutParams != null) {
            result.width = mLayoutParams.width;
            result.height = mLayoutParams.height;
            if ((mLayoutParams instanceof ViewGroup.MarginLayoutParams)
                && (result instanceof ViewGroup.MarginLayoutParams)) {
                ViewGroup.MarginLayoutParams a = (ViewGroup.MarginLayoutParams) mLayoutParams;
                ViewGroup.MarginLayoutParams b = (ViewGroup.MarginLayoutParams) result;
                b.leftMargin = a.leftMargin;
                b.rightMargin = a.rightMargin;
                b.topMargin = a.topMargin;
                b.bottomMargin = a.bottomMargin;
            }
            // The gravity is copied only from FrameLayout params, into either a FrameLayout or a
            // window params object.
            if (mLayoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams a = (FrameLayout.LayoutParams) mLayoutParams;
                if (result instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) result).gravity = a.gravity;
                } else if (result instanceof WindowManager.LayoutParams) {
                    ((WindowManager.LayoutParams) result).gravity = a.gravity;
                }
            }
        }
        if (result.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            int width = DensityUtil.getScreenWidth();
            if (result instanceof ViewGroup.MarginLayoutParams) {
                width = width - ((ViewGroup.MarginLayoutParams) result).leftMargin
                    - ((ViewGroup.MarginLayoutParams) result).rightMargin;
            }
            result.width = width;
        }
        if (result.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            int height = DensityUtil.getScreenHeight();
            if (result instanceof ViewGroup.MarginLayoutParams) {
                height = height - ((ViewGroup.MarginLayoutParams) result).topMargin
                    - ((ViewGroup.MarginLayoutParams) result).bottomMargin;
            }
            result.height = height;
        }
        if (result instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) result;
            // 根据是否可获取焦点设置 FLAG_NOT_FOCUSABLE
            if (mFocusable) {
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            } else {
                wlp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
        }
        return result;
    }

    public void setContentView(@LayoutRes int layoutId) {
        setContentView(LayoutInflater.from(mContext).inflate(layoutId, mRoot, false));
    }

    public void setContentView(View view) {
        setContentView(view, view == null ? null : view.getLayoutParams());
    }

    /**
     * Setting the same view again does nothing. The view is detached from any old parent first,
     * because a view can have only one parent. With null params, the content fills the root;
     * otherwise only its width and height are used here, centered, and its margins reach the root
     * through onGenerateLayoutParams.
     */
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (view == mContentView) {
            return;
        }

        mContentView = view;
        mRoot.removeAllViews();
        if (mContentView != null) {
            ViewParent parent = mContentView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }

            mLayoutParams = params;
            int width = params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.width;
            int height = params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.height;
            mRoot.addView(view, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        }
    }

    public ViewGroup.LayoutParams getContentLayoutParams() {
        return mLayoutParams;
    }

    public View getContentView() {
        return mContentView;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * 定点移动此视图
     */
    public void updatePosition(int x, int y) {
        mWindowAnchor.updateAnchorPosition(this, x, y);
    }

    /**
     * Checks margin params before window params. The result is [0,0] when the root has no params
     * yet, for example before it has been shown.
     */
    public int[] currentPosition() {
        int[] rect = new int[2];
        ViewGroup.LayoutParams layoutParams = mRoot.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            rect[0] = params.leftMargin;
            rect[1] = params.topMargin;
        } else if (layoutParams instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams params = ((WindowManager.LayoutParams) layoutParams);
            rect[0] = params.x;
            rect[1] = params.y;
        }
        return rect;
    }

    /**
     * Moves by a relative offset. Example: at (100,200), move(10,-5) updates the position to
     * (110,195).
     */
    public void move(int offsetX, int offsetY) {
        int[] xy = currentPosition();
        updatePosition(xy[0] + offsetX, xy[1] + offsetY);
    }

    /**
     * 显示控件视图
     */
    public void show() {
        // The root is added only on the first show. It is brought to the front on every call, so a
        // repeated show raises it above its siblings.
        if (!mShowing) {
            mWindowAnchor.addFloating(this);
            mShowing = true;
            dispatchShow();
        }
        mRoot.bringToFront(); //显示的时候要放在最顶端

        if (mFocusable) {
            mRoot.requestFocus();
        }
    }

    /**
     * 隐藏控件视图
     */
    @Deprecated
    public void hide() {
        dismiss();
    }

    public void dismiss() {
        // Called even when the window is not showing; onDismiss runs only when it actually closes.
        mWindowAnchor.removeFloating(this);
        if (mShowing) {
            mShowing = false;
            dispatchDismiss();
        }
    }

    private void dispatchShow() {
        onShow();
    }

    private void dispatchDismiss() {
        onDismiss();
    }

    /**
     * 根布局的触摸事件，返回是否消耗事件
     */
    protected boolean onRootTouchEvent(MotionEvent event) {
        return mRoot.superTouchEvent(event);
    }

    protected boolean onInterceptRootTouchEvent(MotionEvent event) {
        return mRoot.superInterceptTouchEvent(event);
    }

    protected boolean dispatchRootTouchEvent(MotionEvent event) {
        return mRoot.superDispatchTouchEvent(event);
    }

    /**
     * 是否能显示在目前的Activity之上
     *
     * @param activity 目前的Activity
     * @return true if 可以显示Window在Activity上
     */
    protected boolean canShowOverActivity(Activity activity) {
        return true;
    }

    // 用来生命周期回调
    protected void onShow() {

    }

    protected void onDismiss() {

    }

    /**
     * An inner class, so its touch overrides can call the outer window's hooks, while the super*
     * methods expose the FrameLayout behavior that the overrides hide.
     */
    private class RootLayout extends FrameLayout {

        public RootLayout(@NonNull Context context) {
            super(context);
        }

        public boolean superTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }

        public boolean superInterceptTouchEvent(MotionEvent event) {
            return super.onInterceptTouchEvent(event);
        }

        public boolean superDispatchTouchEvent(MotionEvent event) {
            return super.dispatchTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return onRootTouchEvent(event);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return onInterceptRootTouchEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            return dispatchRootTouchEvent(event);
        }
    }

    /**
     * Ignores floatView and moves the whole window, so a FloatView used as content drags the
     * window itself.
     */
    @Override
    public void changePosition(FloatView floatView, int x, int y) {
        updatePosition(x, y);
    }

    @Override
    public int getWidth() {
        return DensityUtil.getScreenWidth();
    }

    @Override
    public int getHeight() {
        return DensityUtil.getScreenHeight();
    }

    @Override
    public float[] getPosition(FloatView floatView) {
        int[] pos = currentPosition();
        return new float[]{(float) pos[0], (float) pos[1]};
    }

}
