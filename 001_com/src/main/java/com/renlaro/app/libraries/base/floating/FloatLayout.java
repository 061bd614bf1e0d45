/*
 * Hosts one floating child view and moves itself by handing its top-left corner to a
 * PositionUpdater, rather than by laying itself out. dispatchTouchEvent turns raw finger positions
 * into that corner while the user drags. It treats a release within 200 ms of the press as a tap,
 * and after a drag it snaps to the nearer side edge. snapToEdge records the chosen side in
 * onLeftSide, which hideToEdge and restoreFromEdge use to push the view partly off screen or bring
 * it back. Every position change passes through applyPosition, which clamps to the screen only
 * when overScreen is false.
 */
package com.renlaro.app.libraries.base.floating;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.DensityUtil;

/**
 * a custom layout that represents a floating view.
 * <p>
 * support the following:
 * <p>
 * => screen adaptation. <p>
 * => draggable by touch.<p>
 * => hide to the nearest edge.<p>
 * => restore from the edge state.<p>
 *
 */
public class FloatLayout extends FrameLayout implements FloatBehavior {
    // 悬浮窗隐藏在边缘时，超出的间距
    private static final float HIDE_MARGIN_DP = 34.5f;
    private static final int FLAG_DEFAULT = 1;
    private final PositionUpdater positionUpdater;
    private final int statusBarHeight;
    /**
     * Press and release times; their difference decides whether a release counts as a tap.
     */
    private long downTime;
    private long upTime;
    /**
     * Finger position inside the view at ACTION_DOWN. It is subtracted from the raw screen
     * coordinates so the view does not jump to put its corner under the finger.
     */
    private float downX;
    private float downY;
    // 悬浮窗左上角的坐标
    private int posX;
    private int posY;
    /**
     * When true, the default, applyPosition passes coordinates through unclamped, so the view may
     * sit partly off screen.
     */
    private boolean overScreen;

    //本次触摸是否发生了拖动
    private boolean dragged = false;
    private View.OnClickListener clickListener;
    private OnFloatTapListener tapListener;
    private boolean onLeftSide;

    public FloatLayout(Context context, PositionUpdater positionUpdater) {
        super(context);
        overScreen = true;
        onLeftSide = false;
        statusBarHeight = DensityUtil.getStatusBarHeight();
        this.positionUpdater = positionUpdater;
        setClipChildren(false);
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
        applyPosition();
    }

    public void setOverScreen(boolean isOverScreen) {
        overScreen = isOverScreen;
    }

    private void applyPosition() {

        // Clamping uses the first child's size and is skipped while there is no child. Example:
        // with screen width 1080 and child width 200, a posX of 950 becomes 880.
        if (!overScreen && getChildAt(0) != null) {
            View child = getChildAt(0);
            //x轴
            if (posX < 0) {
                posX = 0;
            }
            if (posX > DensityUtil.getScreenWidth() - child.getWidth()) {
                posX = DensityUtil.getScreenWidth() - child.getWidth();
            }
            //y轴
            if (posY < 0) {
                posY = 0;
            }
            if (posY > DensityUtil.getScreenHeight() - child.getHeight()) {
                posY = DensityUtil.getScreenHeight() - child.getHeight();
            }
        }

        positionUpdater.updatePosition(posX, posY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 手指相对屏幕的坐标，event.getRawX() 要与按下时手指在悬浮窗内的位置 downX
        // 一起使用才能确定悬浮窗左上角的位置。
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        float offsetX = 0;
        float offsetY = 0;
        switch (event.getAction()) {
            // Returning true without calling super keeps this gesture's later events coming here,
            // but children never see the down event.
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_UP:

                upTime = System.currentTimeMillis();
                // A release less than 200 ms after the press fires both listeners, whether or not
                // the finger moved. The tap coordinates are relative to this view.
                if (upTime - downTime < 200) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                    if (tapListener != null) {
                        tapListener.onTap(event.getX(), event.getY(), this);
                    }
                }

                if (dragged) {
                    snapToEdge();
                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                offsetX = event.getX();
                offsetY = event.getY();
                if (positionUpdater != null) {
                    // Movement counts as a drag only when the finger has moved more than one pixel
                    // on both axes from the down point. Example: a raw x of 500 with downX 40
                    // gives posX 460.
                    if (Math.abs(downX - offsetX) > 1 && Math.abs(downY - offsetY) > 1) {

                        posX = (int) (x - downX);
                        posY = (int) (y - downY);
                        applyPosition();
                        dragged = true;
                        // Consuming the move keeps the child from receiving it while dragging.
                        return true;
                    }
                }
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    public boolean isOnLeftSide() {
        return onLeftSide;
    }

    private void snapToEdge() {

        Point outSize = DensityUtil.getScreenSize(getContext());
        // The view's centre decides the side. Example: with screen width 1080 and view width 200,
        // posX 300 puts the centre at 400, below 540, so posX becomes 0 on the left. posX 500 puts
        // the centre at 600, so posX becomes 880 on the right.
        if ((posX + getWidth() / 2) < (outSize.x / 2f)) {
            onLeftSide = true;
            posX = 0;
        } else {
            onLeftSide = false;
            posX = outSize.x - getWidth();
        }
        //处于状态栏
        if (posY < 0) {
            posY = 0;
        }
        // The lowest allowed top also subtracts the status bar height, so the view stays that far
        // above the screen bottom.
        if (posY > outSize.y - getHeight() - statusBarHeight) {
            posY = outSize.y - getHeight() - statusBarHeight;
        }

        applyPosition();
    }

    /**
     * 隐藏至边缘
     */
    @Override
    public void hideToEdge() {
        // On the left the view is pushed margin pixels past the left edge. On the right it shifts
        // right by margin from its current position, which after a snap leaves margin pixels past
        // the right edge.
        int margin = DensityUtil.dp2px(getContext(), HIDE_MARGIN_DP);
        if (onLeftSide) {
            posX = -margin;
        } else {
            posX = posX + margin;
        }
        applyPosition();
    }

    @Override
    public void restoreFromEdge() {
        if (onLeftSide) {
            posX = 0;
        } else {
            // The right-edge position is recomputed from the current screen width rather than
            // taken from the earlier snap.
            posX = DensityUtil.getScreenSize(getContext()).x - getWidth();
        }
        applyPosition();
    }

    public void setFloatClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setFloatTapListener(OnFloatTapListener listener) {
        tapListener = listener;
    }

    public void setView(View view) {
        removeAllViews();
        // Earlier content is removed first, because applyPosition clamps using child 0 only.
        addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        applyPosition();
        // The snap is deferred through the message queue rather than run in this call, since
        // snapToEdge reads getWidth and getHeight of this layout.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                snapToEdge();
            }
        }, 1);
    }

    /**
     * 悬浮窗点击监听
     */
    public interface OnFloatTapListener {
        void onTap(float floatX, float floatY, View floatView);
    }
}
