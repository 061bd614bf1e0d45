/*
 * Turns touches on a four-way pad into direction ratios and an angle, presses the matching arrow
 * images, and reports each touch to a DirectionListener. onMeasure must run before touches are
 * read, because it sets the center and radius that onTouchEvent uses. onInterceptTouchEvent keeps
 * every touch at this layout, so the arrow views are pressed only through updatePressedState.
 * While dragging is enabled, touches go to a DraggableViewHelper instead and no direction is
 * reported. setParams sets built-in arrow and background images, may later replace them with
 * asynchronously loaded images, and sets the labels.
 */
package com.renlaro.handle.widget;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.Draggable;
import com.renlaro.app.libraries.channel.DragListener;
import com.renlaro.app.libraries.channel.DraggableViewHelper;
import com.renlaro.app.libraries.channel.GeometryUtils;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.KeyDrawableHelper;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PadWidget;
import com.renlaro.app.libraries.channel.ScaleListener;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.handle.model.BtnParams;

/**
 * 支持拖动的方向按钮组
 */
public class DirectionKey extends RelativeLayout implements Draggable, PadWidget {

    private static final String TAG = "DirectionKey";

    private ImageView upButton;
    private ImageView downButton;
    private ImageView leftButton;
    private ImageView rightButton;
    private FrameLayout upLayout;
    private FrameLayout rightLayout;
    private FrameLayout downLayout;
    private FrameLayout leftLayout;
    private TextView upDesc;
    private TextView downDesc;
    private TextView leftDesc;
    private TextView rightDesc;
    /**
     * Measured size, center and clamp radius are set in onMeasure and read by onTouchEvent, and
     * they stay zero until the first measure.
     */
    private int viewWidth;
    private int viewHeight;
    private float centerX;
    private float centerY;
    private float maxRadius;
    private DirectionListener listener;

    private DraggableViewHelper dragHelper;
    /**
     * This is the offset from center, as a fraction of half the view size, that an axis must pass
     * to count. updatePressedState compares it against ratios that are only -1, 0 or 1, where it
     * simply tests for nonzero.
     */
    private final float threshold = 0.4f;
    /**
     * Holds the last reported angle between move events and is passed back into getDirectionAngle.
     * It is reset to 0 on up or cancel.
     */
    private double angle = 0;
    private final float scaleFactor = 1.4f;
    int statePressed = android.R.attr.state_pressed;
    int stateSelected = android.R.attr.state_selected;
    /**
     * Records the activation state last applied by onColorsChanged, so a repeated call with the
     * same flag returns early.
     */
    boolean isActive = false;

    /**
     * Receives every touch handled outside drag mode. action is the raw MotionEvent action, and
     * index comes from getDirectionIndex applied to the angle cut to an int. The ratios are only
     * ever -1, 0 or 1, and a positive y means downward.
     */
    public interface DirectionListener {

        /**
         * @param xRatio 取值范围[-1 ,1]
         * @param yRatio 取值范围[-1 ,1]
         */
        void onDirectionChanged(DirectionKey view, int action, float xRatio, float yRatio, double angle, int index);
    }

    public DirectionKey(Context context) {
        super(context);
        initViews();
    }

    public DirectionKey(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DirectionKey(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflates the pad layout into this view and caches the arrows, their frames and their labels,
     * with the labels hidden until setDescriptionState shows them. The drag helper is created
     * here, so every Draggable method depends on a constructor having run.
     */
    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.cloudgame_directionkey, this, true);
        upLayout = (FrameLayout) root.findViewById(R.id.cloudgame_button_up_layout);
        downLayout = (FrameLayout) root.findViewById(R.id.cloudgame_button_down_layout);
        leftLayout = (FrameLayout) root.findViewById(R.id.cloudgame_button_left_layout);
        rightLayout = (FrameLayout) root.findViewById(R.id.cloudgame_button_right_layout);
        downButton = (ImageView) root.findViewById(R.id.cloudgame_button_down);
        upButton = (ImageView) root.findViewById(R.id.cloudgame_button_up);
        leftButton = (ImageView) root.findViewById(R.id.cloudgame_button_left);
        rightButton = (ImageView) root.findViewById(R.id.cloudgame_button_right);
        upDesc = (TextView) root.findViewById(R.id.cloudgame_button_up_desc);
        downDesc = (TextView) root.findViewById(R.id.cloudgame_button_down_desc);
        leftDesc = (TextView) root.findViewById(R.id.cloudgame_button_left_desc);
        rightDesc = (TextView) root.findViewById(R.id.cloudgame_button_right_desc);

        upDesc.setVisibility(GONE);
        downDesc.setVisibility(GONE);
        leftDesc.setVisibility(GONE);
        rightDesc.setVisibility(GONE);

        downButton.setClickable(true);
        upButton.setClickable(true);
        leftButton.setClickable(true);
        rightButton.setClickable(true);

        dragHelper = new DraggableViewHelper(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes come from the measure specs, not from the measured result. A 200 by 160 spec gives
        // a center of (100, 80) and a maxRadius of 100, which is half the width even when the
        // height differs.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        maxRadius = viewWidth / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In drag mode every event goes to the helper and is consumed, so neither the direction
        // nor the pressed state changes.
        if ( this.isDragEnabled() ) {
            dragHelper.onTouchEvent(event);
            return true;
        }

        LogFacade.debugObject(TAG, "event:" + event.getAction());
        float xRatio = 0;  //[-1,1] 正负表示方向
        float yRatio = 0;  //[-1,1]
        switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // A touch outside the maxRadius circle is pulled back onto it. This clamped point
                // only feeds the angle, while the ratios below use the raw event position.
                float dist = (float) Math.sqrt((x - centerX) * (x - centerX)
                        + (y - centerY) * (y - centerY));
                if ( dist > maxRadius ) { //计算应该绘制的点的位置
                    x = (x - centerX) * maxRadius / dist + centerX;
                    y = (y - centerY) * maxRadius / dist + centerY;
                }
                // Offsets map the position to the range [-1, 1] from center to edge. For example,
                // width 200, centerX 100 and x 190 give (190 - 100) / 200 * 2 = 0.9.
                float xOffset = (event.getX() - centerX) / (float) viewWidth * 2;
                float yOffset = (event.getY() - centerY) / (float) viewHeight * 2;
                // An axis counts once its offset passes 0.4, except in the 0.4–0.5 band while the
                // other axis is past 0.5, which keeps near-straight touches from reading as
                // diagonal. For example, xOffset 0.45 with yOffset 0.7 gives xRatio 0 and yRatio
                // 1, which is straight down.
                if ( Math.abs(xOffset) > threshold && !(Math.abs(xOffset) < 0.5 && Math.abs(yOffset) > 0.5) ) {
                    if ( xOffset > 0 ) {
                        xRatio = 1;
                    } else {
                        xRatio = -1;
                    }
                } else {
                    xRatio = 0;
                }
                if ( Math.abs(yOffset) > threshold && !(Math.abs(yOffset) < 0.5 && Math.abs(xOffset) > 0.5) ) {
                    if ( yOffset > 0 ) {
                        yRatio = 1;
                    } else {
                        yRatio = -1;
                    }
                } else {
                    yRatio = 0;
                }

                //处理斜角时的单向移动
                if ( Math.abs(xRatio) > 0 && Math.abs(yRatio) > 0 && isInsideButtons(event.getRawX(), event.getRawY()) ) {
                    if ( Math.abs(xRatio) >= Math.abs(yRatio) ) {
                        yRatio = 0;
                    } else {
                        xRatio = 0;
                    }
                }
                angle = GeometryUtils.getDirectionAngle((int) x, (int) y, centerX, centerY, (int) angle);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On up or cancel the ratios stay 0 and the angle resets, so every arrow is
                // released and the listener gets a final zero report. Any other action also
                // reports zero ratios but keeps the last angle.
                angle = 0;
                break;
        }

        updatePressedState(xRatio, yRatio);

        if ( listener != null ) {
            listener.onDirectionChanged(this, event.getAction(), xRatio, yRatio, angle, GeometryUtils.getDirectionIndex((int) angle));
        }
        return true;
    }

    /**
     * Takes every touch away from the child arrows so that onTouchEvent here sees the whole
     * gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Presses at most one arrow per axis, never two opposite ones. Both arrows on an axis are
     * released when its ratio does not exceed the threshold.
     */
    private void updatePressedState(float xRatio, float yRatio) {
        if ( Math.abs(xRatio) > threshold ) {
            if ( xRatio > 0 ) {
                rightButton.setPressed(true);
                leftButton.setPressed(false);
            } else {
                leftButton.setPressed(true);
                rightButton.setPressed(false);
            }
        } else {
            leftButton.setPressed(false);
            rightButton.setPressed(false);
        }
        if ( Math.abs(yRatio) > threshold ) {
            if ( yRatio > 0 ) {
                downButton.setPressed(true);
                upButton.setPressed(false);
            } else {
                upButton.setPressed(true);
                downButton.setPressed(false);
            }
        } else {
            upButton.setPressed(false);
            downButton.setPressed(false);
        }
    }

    public void setListener(DirectionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isDragEnabled() {
        return dragHelper.isEnabled();
    }

    @Override
    public void setDragable(boolean dragable) {
        dragHelper.setEnabled(dragable);
    }

    @Override
    public void setDragListener(DragListener dragListener) {
        dragHelper.setDragCallback(dragListener);
    }

    @Override
    public void setScaleListener(ScaleListener scaleListener) {
        dragHelper.setPinchCallback(scaleListener);
    }

    @Override
    public void setClickListener(OnClickListener listener) {
        dragHelper.setClickListener(listener);
    }

    @Override
    public void setRangeMove(int width, int height) {
        dragHelper.setBounds(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setDescriptionState(boolean visible) {
        upDesc.setVisibility(visible ? VISIBLE : GONE);
        downDesc.setVisibility(visible ? VISIBLE : GONE);
        leftDesc.setVisibility(visible ? VISIBLE : GONE);
        rightDesc.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置方向按钮文本描述，顺序为上下左右
     */
    public void setDescription(String[] descs) {
        // An array with fewer than four entries leaves the current labels unchanged, and entries
        // after the fourth are ignored.
        if ( descs == null || descs.length < 4 ) {
            return;
        }
        upDesc.setText(descs[0]);
        downDesc.setText(descs[1]);
        leftDesc.setText(descs[2]);
        rightDesc.setText(descs[3]);
    }

    /**
     * The built-in images and background chosen by getM() apply at once. Remote icons and a remote
     * background replace them later, and only if those loads succeed.
     */
    public void setParams(BtnParams btnParams) {

        if ( btnParams.getM() == 1 ) {
            //使用WASD方向icon+键盘摇杆背景
            downButton.setImageResource(R.drawable.cloudgame_btn_shizi_s_selector);
            upButton.setImageResource(R.drawable.cloudgame_btn_shizi_w_selector);
            leftButton.setImageResource(R.drawable.cloudgame_btn_shizi_a_selector);
            rightButton.setImageResource(R.drawable.cloudgame_btn_shizi_d_selector);
            setBackgroundResource(R.drawable.kb_rocker_bg);
        } else {
            downButton.setImageResource(R.drawable.cloudgame_btn_shizi_down_selector);
            upButton.setImageResource(R.drawable.cloudgame_btn_shizi_up_selector);
            leftButton.setImageResource(R.drawable.cloudgame_btn_shizi_left_selector);
            rightButton.setImageResource(R.drawable.cloudgame_btn_shizi_right_selector);
            setBackground(null);
        }
        // More than three paths pass this check, but setButtonUrls acts only on exactly four or
        // eight, so any other length keeps the built-in images.
        if ( btnParams.getIconPath() != null && btnParams.getIconPath().length > 3 ) {
            setButtonUrls(btnParams.getIconPath());
        }
        if ( btnParams.getBgPath() != null && btnParams.getBgPath().length > 0 ) {
            // Only the first background path is loaded, and only a BitmapDrawable result is
            // applied. On failure the background set above stays.
            ImageLoadHelper.preloadImage(btnParams.getBgPath()[0], new ImageLoader.LoadCallback() {

                @Override
                public void onSuccess(String url, Drawable resource) {
                    if ( resource == null ) return;
                    if ( resource instanceof BitmapDrawable ) {
                        getLayoutParams();
                        setBackground(resource);
                    }
                }

                @Override
                public void onFailure(String url, Exception exception) {

                }
            });
        }
        if ( !TextUtils.isEmpty(btnParams.getDescription()) ) {
            // The text is split on commas into the up, down, left and right labels, so "a,b,c,d"
            // puts a on up. Fewer than four parts change nothing.
            setDescription(btnParams.getDescription().split(","));
        }
    }

    /**
     * With eight entries, the first four are normal images and the last four are the matching
     * pressed images, both in up, down, left, right order. With four entries only normal images
     * are set.
     */
    public void setButtonUrls(String[] buttonUrls) {
        if ( buttonUrls == null ) {
            return;
        }
        if ( buttonUrls.length == 8 ) {
            loadButtonImage(upButton, buttonUrls[0], buttonUrls[4]);
            loadButtonImage(downButton, buttonUrls[1], buttonUrls[5]);
            loadButtonImage(leftButton, buttonUrls[2], buttonUrls[6]);
            loadButtonImage(rightButton, buttonUrls[3], buttonUrls[7]);
        } else if ( buttonUrls.length == 4 ) {
            loadButtonImage(upButton, buttonUrls[0], null);
            loadButtonImage(downButton, buttonUrls[1], null);
            loadButtonImage(leftButton, buttonUrls[2], null);
            loadButtonImage(rightButton, buttonUrls[3], null);
        }
    }

    /**
     * Both loads fill one StateListDrawable, which uses the first added entry whose states match.
     * The normal image, applied only if it is a BitmapDrawable, covers any non-pressed state, and
     * the pressed image covers pressed and selected. The pressed image is fetched only when a
     * normal URL exists, and either successful load shows the drawable on the button.
     */
    private void loadButtonImage(final ImageView button, String normalUrl, String pressedUrl) {
        if ( !TextUtils.isEmpty(normalUrl) ) {
            final StateListDrawable stateDrawable = new StateListDrawable();
            ImageLoadHelper.preloadImage(normalUrl, new ImageLoader.LoadCallback() {

                @Override
                public void onSuccess(String url, Drawable resource) {
                    if ( resource == null ) return;
                    if ( resource instanceof BitmapDrawable ) {
                        stateDrawable.addState(new int[]{-statePressed}, resource);
                        getLayoutParams();
                        button.setBackground(null);
                        button.setImageDrawable(stateDrawable);
                    }
                }

                @Override
                public void onFailure(String url, Exception exception) {

                }
            });
            if ( !TextUtils.isEmpty(pressedUrl) ) {
                ImageLoadHelper.preloadImage(pressedUrl, new ImageLoader.LoadCallback() {

                    @Override
                    public void onSuccess(String url, Drawable resource) {
                        if ( resource == null ) return;
                        stateDrawable.addState(new int[]{statePressed}, resource);
                        stateDrawable.addState(new int[]{stateSelected}, resource);
                        button.setImageDrawable(stateDrawable);
                    }

                    @Override
                    public void onFailure(String url, Exception exception) {

                    }
                });
            }
        }
    }

    /**
     * 判断点是否同时落在两个相邻的方向按钮上
     */
    private boolean isInsideButtons(float rawX, float rawY) {
        // These must be raw screen coordinates, because isPointInView compares them against each
        // view's on-screen location. Opposite pairs are never checked.
        if ( (isPointInView(downButton, rawX, rawY) && isPointInView(leftButton, rawX, rawY))
                || (isPointInView(downButton, rawX, rawY) && isPointInView(rightButton, rawX, rawY))
                || (isPointInView(upButton, rawX, rawY) && isPointInView(leftButton, rawX, rawY))
                || (isPointInView(upButton, rawX, rawY) && isPointInView(rightButton, rawX, rawY)) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Performs a hit test with inclusive edges against the view's screen position and measured
     * size, and a null view never contains the point. For example, a 40 by 40 view at (50, 300)
     * contains (90, 340) but not (91, 340).
     */
    private boolean isPointInView(View view, float rawX, float rawY) {
        int location[] = {0, 0};
        if ( view != null ) {
            view.getLocationOnScreen(location);
        } else {
            return false;
        }
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if ( rawY >= top && rawY <= bottom && rawX >= left && rawX <= right ) {
            return true;
        }
        return false;
    }

    @Override
    public void onColorsChanged(int parentWidth, int parentHeight, boolean activated) {
        if ( activated == isActive ) return;
        // Only arrow backgrounds that are a StateListDrawable or a BitmapDrawable get recolored,
        // and isActive changes only when one of them does. A failure on a StateListDrawable is
        // logged, and the loop continues.
        ImageView[] buttons = new ImageView[]{upButton, downButton, leftButton, rightButton};
        for ( ImageView button : buttons ) {
            if ( button.getBackground() instanceof StateListDrawable ) {
                StateListDrawable drawable = (StateListDrawable) button.getBackground();
                try {
                    KeyDrawableHelper.replaceStateListColors(getContext(), drawable, parentWidth, parentHeight, activated);
                    isActive = activated;
                } catch ( Throwable e ) {
                    LogFacade.warnObject(e);
                }
            } else if ( button.getBackground() instanceof BitmapDrawable ) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) button.getBackground();
                KeyDrawableHelper.replaceDrawableColors(getContext(), bitmapDrawable, parentWidth, parentHeight, activated);
                isActive = activated;
            }
        }

    }
}
