/*
 * Draws an on-screen joystick: a pad, plus a knob that follows the finger but stays within the pad
 * radius. It reports the finger's position normalized to -1..1, the angle, the power and an 8-way
 * direction to a JoyStickListener. onMeasure sets the center and radii that draw and onTouchEvent
 * depend on, so it must run before touches are meaningful. An optional inline target sits above
 * the view and is tracked in screen coordinates; sliding into it or releasing on it calls
 * onInlineAction, and the listener's answer on release can hold the knob in place through stayPut.
 * While drag mode is on, touches go to DraggableViewHelper instead of moving the knob, and bitmaps
 * can be loaded from URLs into container arrays that applyLoaded copies back into fields.
 */
package com.renlaro.handle.widget;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renlaro.app.libraries.channel.Draggable;
import com.renlaro.app.libraries.channel.DraggableViewHelper;
import com.renlaro.app.libraries.channel.DragListener;
import com.renlaro.app.libraries.channel.GeometryUtils;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.KeyDrawableHelper;
import com.renlaro.app.libraries.channel.PadWidget;
import com.renlaro.app.libraries.channel.ScaleListener;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.handle.model.BtnParams;

/**
 * The Draggable and PadWidget methods below mostly forward to touchHelper, which owns drag, pinch
 * and click handling while dragging is enabled.
 */
public class JoyStick extends View implements Draggable, PadWidget {

    private JoyStickListener listener;

    private DraggableViewHelper touchHelper;
    //基础参数
    private Paint paint;
    private float viewWidth, viewHeight;
    private float centerX, centerY;
    private float minSize;
    /**
     * Knob position in view coordinates; -1 until the first onMeasure moves it to the center.
     */
    private float knobX = -1f;
    private float knobY = -1f;
    //角度和力量百分比
    private double power = -1f;
    /**
     * The previous angle is passed back into getDirectionAngle on every move, so this value also
     * acts as that call's last known direction.
     */
    private double angle = -1f;
    /**
     * The two radii always add up to minSize / 2, because their percentages add up to 100.
     */
    private float padRadius, buttonRadius;

    private RectF drawRect;
    private Rect visibleRect;
    /**
     * Inline target bounds in screen coordinates, compared with MotionEvent raw coordinates;
     * rebuilt by setRougeOutBtnDistace.
     */
    private Rect rougeOutRect;
    private boolean inlineEnabled = false;
    private String inlineCode = "";
    /**
     * Gap in pixels between the view's top edge and the bottom of the inline target.
     */
    private int rougeOutDistance = 400;
    private Bitmap inlineIcon = null;
    private Bitmap inlineSelectIcon = null;
    //按钮的大小比例
    private int buttonRadiusScale = 40;
    //背景内容
    private Bitmap padBitmap = null;
    private Bitmap padSelectBitmap = null;
    //按钮内容
    private Bitmap buttonBitmap = null;
    private Bitmap buttonSelectBitmap = null;
    /**
     * Arrays handed to loadBitmaps; applyLoaded tells them apart by reference, not by content.
     */
    private Bitmap[] padContainer, buttonContainer, inlineContainer;

    private boolean touching = false;
    private boolean moved = false;
    private boolean inlineHover = false;
    /**
     * inlineHover controls whether the inline target is drawn; inlineActive is true while the
     * finger is inside rougeOutRect, and selects the highlighted icon.
     */
    private boolean inlineActive = false;

    /**
     * Opacity the caller asked for; during a touch the view is forced to fully opaque, and this
     * value is put back on release.
     */
    private float alpha = getAlpha();

    /**
     * Remembered only so onColorsChanged can skip recoloring when the drag state has not changed.
     */
    boolean dragable = false;

    public JoyStick(Context context) {
        super(context);
        init(context, null);
    }

    public JoyStick(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public JoyStick(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    public void onColorsChanged(int dragBg, int textColor, boolean dragable) {
        // Only a change in the drag flag triggers recoloring, so repeated calls with the same flag
        // leave the pad bitmaps untouched; the knob bitmaps are never recolored here.
        if (dragable == this.dragable) {
            return;
        }
        this.dragable = dragable;
        KeyDrawableHelper.replaceBitmapColors(getContext(), padBitmap, dragBg, textColor, dragable);
        KeyDrawableHelper.replaceBitmapColors(getContext(), padSelectBitmap, dragBg, textColor, dragable);
    }

    private int padColor;
    private int buttonColor;
    /**
     * When true on release, the knob is left where it was instead of returning to center; every
     * new ACTION_DOWN clears it.
     */
    private boolean stayPut;

    private void init(Context context, AttributeSet attrs) {
        touchHelper = new DraggableViewHelper(this);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        drawRect = new RectF();
        rougeOutRect = new Rect();
        visibleRect = new Rect();

        padColor = Color.WHITE;
        buttonColor = Color.RED;
        //读取配置
        if (null != attrs) {
            // Colors default to white pad and red knob; the knob share defaults to 45 percent and
            // is clamped to 25..50, so the pad always keeps at least half of the radius.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JoyStick);
            if (typedArray != null) {
                padColor = typedArray.getColor(R.styleable.JoyStick_padColor, Color.WHITE);
                buttonColor = typedArray.getColor(R.styleable.JoyStick_buttonColor, Color.RED);
                stayPut = typedArray.getBoolean(R.styleable.JoyStick_stayPut, false);
                buttonRadiusScale = typedArray.getInt(R.styleable.JoyStick_percentage, 45);
                if (buttonRadiusScale > 50) {
                    buttonRadiusScale = 50;
                }
                if (buttonRadiusScale < 25) {
                    buttonRadiusScale = 25;
                }

                int bg = typedArray.getResourceId(R.styleable.JoyStick_backgroundDrawable, -1);
                int bgSelect = typedArray.getResourceId(R.styleable.JoyStick_backgroundSelectDrawable, -1);
                int btn = typedArray.getResourceId(R.styleable.JoyStick_buttonDrawable, -1);
                // getResourceId returns -1 when the attribute is absent, so only positive ids are
                // decoded; selected knob art is not read from attributes and stays null here.
                if (bg > 0) {
                    padBitmap = BitmapFactory.decodeResource(getResources(), bg);
                }
                if (bgSelect > 0) {
                    padSelectBitmap = BitmapFactory.decodeResource(getResources(), bgSelect);
                }
                if (btn > 0) {
                    buttonBitmap = BitmapFactory.decodeResource(getResources(), btn);
                }
                typedArray.recycle();
            }
        } else {
            // Views built without XML attributes get the bundled pad and knob drawables, including
            // their selected variants.
            setPadBackground(R.drawable.cloudgame_joystick_bk, R.drawable.cloudgame_joystick_select_bk);
            setButtonDrawable(R.drawable.cloudgame_joy_stick_bar, R.drawable.cloudgame_joy_stick_bar_select);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        minSize = Math.min(viewWidth, viewHeight);

        // Remeasuring during a touch must not snap the knob back to center under the finger.
        if (!touching) {
            knobX = centerX;
            knobY = centerY;
        }

        // Example: a 200x300 view gives minSize 200; with scale 40 buttonRadius is 100 * 0.4 = 40
        // and padRadius is 100 * 0.6 = 60.
        buttonRadius = minSize / 2 * (buttonRadiusScale / 100f);
        padRadius = minSize / 2 * ((100 - buttonRadiusScale) / 100f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The inline rect depends on the view's screen position and buttonRadius, so it is rebuilt
        // after every layout pass.
        setRougeOutBtnDistace(rougeOutDistance);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (canvas == null) {
            return;
        }

        //底盘
        if (padBitmap == null) {
            paint.setColor(padColor);
            canvas.drawCircle(centerX, centerY, padRadius, paint);
        } else {
            // The pad bitmap is stretched into a centered square of side minSize, so it also
            // covers the knob's travel beyond padRadius.
            float half = minSize / 2;
            drawRect.set(centerX - half, centerY - half, centerX + half, centerY + half);
            Bitmap bp = padBitmap;
            if (touching && padSelectBitmap != null) {
                bp = padSelectBitmap;
                //按当前角度旋转选中状态的底盘
                Bitmap rotateBitmap = Bitmap.createBitmap(bp.getWidth(), bp.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(rotateBitmap);

                Matrix matrix = new Matrix();
                matrix.postTranslate(-rotateBitmap.getWidth() / 2, -rotateBitmap.getHeight() / 2);
                matrix.postRotate((float) angle);
                matrix.postTranslate(rotateBitmap.getWidth() / 2, rotateBitmap.getHeight() / 2);
                canvas1.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas1.drawBitmap(bp, matrix, null);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(rotateBitmap, null, drawRect, null);
                matrix.reset();
                rotateBitmap.recycle();
            } else {
                canvas.drawBitmap(bp, null, drawRect, null);
            }
        }

        //按钮
        if (buttonBitmap == null) {
            paint.setColor(buttonColor);
            canvas.drawCircle(knobX, knobY, buttonRadius, paint);
        } else {
            // The knob bitmap fills a square of side 2 * buttonRadius centered on the knob
            // position.
            drawRect.set(knobX - buttonRadius, knobY - buttonRadius, knobX + buttonRadius, knobY + buttonRadius);
            if (touching && buttonSelectBitmap != null) {
                canvas.drawBitmap(buttonSelectBitmap, null, drawRect, null);
            } else {
                canvas.drawBitmap(buttonBitmap, null, drawRect, null);
            }
        }

        if (inlineEnabled && inlineHover) {
            // The target's radius is half of rougeOutRect's integer width, so an odd width such as
            // 81 gives 40. It is drawn at negative y, above the view's top edge, which mirrors the
            // screen rect in local coordinates.
            float inlineRadius = rougeOutRect.width() / 2;
            drawRect.set(centerX - inlineRadius, -rougeOutDistance - 2 * inlineRadius, centerX + inlineRadius, -rougeOutDistance);
            if (inlineActive) {
                if (inlineSelectIcon == null) {
                    paint.setColor(buttonColor);
                    canvas.drawCircle(centerX, -rougeOutDistance - inlineRadius, inlineRadius, paint);
                } else {
                    canvas.drawBitmap(inlineSelectIcon, null, drawRect, null);
                }
            } else {
                if (inlineIcon == null) {
                    paint.setColor(padColor);
                    canvas.drawCircle(centerX, -rougeOutDistance - inlineRadius, inlineRadius, paint);
                } else {
                    canvas.drawBitmap(inlineIcon, null, drawRect, null);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In drag mode the inline target is shown while the finger is down, so its position is
        // visible while the view is moved, and every event goes to the drag helper.
        if (isDragEnabled()) {
            if (inlineEnabled) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inlineHover = true;
                    postInvalidate();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    inlineHover = false;
                    postInvalidate();
                }
            }
            touchHelper.onTouchEvent(event);
            return true;
        }
        // A new press always starts free; only a release on the inline target can set stayPut
        // again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            stayPut = false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    moved = true;
                    // The inline target is shown only when the raw finger point has left the
                    // view's visible screen rect through the top edge.
                    if (getGlobalVisibleRect(visibleRect)) {
                        inlineHover = !isInside(visibleRect, event.getRawX(), event.getRawY());
                        if (inlineHover) {
                            inlineHover = event.getRawY() < visibleRect.top;
                        }
                    }
                    // Entering the target fires event 0 once and leaving fires ACTION_OUTSIDE
                    // once; inlineActive stops repeated calls while the finger stays on one side.
                    if (isInside(rougeOutRect, event.getRawX(), event.getRawY())) {
                        if (!inlineActive) {
                            if (listener != null) {
                                listener.onInlineAction(this, 0, inlineCode);
                            }
                        }
                        inlineActive = true;
                    } else {
                        if (inlineActive) {
                            if (listener != null) {
                                listener.onInlineAction(this, MotionEvent.ACTION_OUTSIDE, inlineCode);
                            }
                        }
                        inlineActive = false;
                    }
                }

                // Calls super.setAlpha directly so the stored alpha field keeps the caller's value
                // for restoring later.
                super.setAlpha(1f);

                touching = true;
                knobX = event.getX();
                knobY = event.getY();
                // Knob is clamped to the pad circle: center (100,100), padRadius 60 and a touch at
                // (200,100) give distance 100, so the knob lands at (160,100).
                float distance = (float) Math.sqrt((knobX - centerX) * (knobX - centerX) + (knobY - centerY) * (knobY - centerY));
                if (distance > padRadius) {
                    knobX = (knobX - centerX) * padRadius / distance + centerX;
                    knobY = (knobY - centerY) * padRadius / distance + centerY;
                }
                // Knob and radius are truncated to int before computing angle and power.
                angle = GeometryUtils.getDirectionAngle((int) knobX, (int) knobY, centerX, centerY, (int) angle);
                power = GeometryUtils.getDistancePercent((int) knobX, (int) knobY, centerX, centerY, (int) padRadius);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A release inside the inline target fires event 1, and the listener's return
                // value decides whether the knob stays held.
                if (inlineActive) {
                    if (listener != null) {
                        stayPut = listener.onInlineAction(this, 1, inlineCode);
                    }
                    inlineActive = false;
                }
                inlineHover = false;
                // Without stayPut the stick resets: knob to center, angle and power to 0, so
                // getDirection reports 0, and the saved alpha is restored.
                if (!stayPut) {
                    moved = false;
                    touching = false;
                    knobX = centerX;
                    knobY = centerY;
                    angle = 0;
                    power = 0;
                    setAlpha(alpha);
                } else {
                    // When held, the method returns before onJoyStickMoved, so the listener gets
                    // no release report and keeps the last values.
                    postInvalidate();
                    return true;
                }
                break;
            default:
                //其他事件不移动摇杆，只回调当前状态
                if (listener != null) {
                    listener.onJoyStickMoved(this, event.getAction(), 0, 0, angle, power, getDirection());
                }
                return true;
        }

        // x and y come from the raw finger position, not the clamped knob: each is limited to the
        // view bounds, then scaled around the center. Example: width 200 and x 150 give (150 -
        // 100) / 100 = 0.5; above the center y is negative.
        float rx = 0;
        float ry = 0;
        if (touching) {
            postInvalidate();
            rx = event.getX();
            if (rx < 0) {
                rx = 0;
            } else if (rx > viewWidth) {
                rx = viewWidth;
            }
            ry = event.getY();
            if (ry < 0) {
                ry = 0;
            } else if (ry > viewHeight) {
                ry = viewHeight;
            }
            rx = (rx - centerX) / centerX;
            ry = (ry - centerY) / centerY;

            if (rx > 1.0f) {
                rx = 1.0f;
            } else if (rx < -1.0f) {
                rx = -1.0f;
            }
            if (ry > 1.0f) {
                ry = 1.0f;
            } else if (ry < -1.0f) {
                ry = -1.0f;
            }
        } else {
            postInvalidate();
        }

        // After a reset release, the listener gets 0 for x, y, angle and power.
        if (listener != null) {
            listener.onJoyStickMoved(this, event.getAction(), rx, ry, angle, power, getDirection());
        }
        return true;
    }

    @Override
    public boolean isDragEnabled() {
        return touchHelper.isEnabled();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public void setDragable(boolean dragable) {
        touchHelper.setEnabled(dragable);
    }

    @Override
    public void setDragListener(DragListener dragListener) {
        touchHelper.setDragCallback(dragListener);
    }

    @Override
    public void setScaleListener(ScaleListener pinchListener) {
        touchHelper.setPinchCallback(pinchListener);
    }

    @Override
    public void setClickListener(OnClickListener clickListener) {
        touchHelper.setClickListener(clickListener);
    }

    private int rangeWidth, rangeHeight;

    @Override
    public void setRangeMove(int width, int height) {
        rangeWidth = width;
        rangeHeight = height;
        // With the inline target on, the top drag bound is lowered by the target's distance plus
        // its height, so the target stays inside the allowed range.
        if (inlineEnabled && rougeOutRect != null) {
            touchHelper.setBounds(0, rougeOutDistance + rougeOutRect.height(), rangeWidth, rangeHeight);
        } else {
            touchHelper.setBounds(0, 0, rangeWidth, rangeHeight);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        // During a touch the new value is only stored; onTouchEvent applies it on release.
        if (!touching) {
            super.setAlpha(alpha);
        }
    }

    public void setPadColor(int padColor) {
        this.padColor = padColor;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setListener(JoyStickListener listener) {
        this.listener = listener;
    }

    public double getPower() {
        return power;
    }

    public double getAngle() {
        return angle;
    }

    /**
     * Returns the same value as getAngle, with no conversion.
     */
    public double getAngleDegrees() {
        return angle;
    }

    public void setStayPut(boolean stayPut) {
        this.stayPut = stayPut;
    }

    public boolean isTouching() {
        return touching;
    }

    /**
     * @return true 如果摇杆移动过
     */
    public boolean isMoved() {
        return moved;
    }

    /**
     * Return direction. There is 8 direction and a middle (no movement).
     *
     * @return int of direction where :
     * <ul>
     *     <li>0 :middle (stop)</li>
     *     <li>1 :direction up</li>
     *     <li>2 : direction up-right</li>
     *     <li>3 : direction right</li>
     *     <li>4 : direction down-right</li>
     *     <li>5 : direction down</li>
     *     <li>6 : direction down-left</li>
     *     <li>7 : direction left</li>
     *     <li>8 : direction up-left</li>
     * </ul>
     */
    public int getDirection() {
        // Converts angle to a clockwise compass bearing from up, then shifts it 22 degrees so each
        // 45 degree sector is centered on its direction. Examples: angle 90 gives 0, 22 / 45 + 1 =
        // 1 (up); angle 0 gives 90, then 3 (right); angle -90 gives 180, then 5 (down); angle 180
        // gives 270, then 7 (left).
        int ret = 0;
        // Only the exact reset state of zero power and zero angle counts as the middle.
        if (getPower() == 0 && getAngle() == 0) {
            return ret;
        }
        int degrees = 0;

        if (getAngle() <= 0) {
            degrees = (int) (90 + (getAngle() * -1));
        } else {
            if (getAngle() <= 90) {//在第一象限
                degrees = (int) (90 - getAngle());
            } else {//在第二象限
                degrees = (int) (360 - (getAngle() - 90));
            }
        }
        degrees += 22;

        ret = degrees / 45 + 1;

        // Bearings of 338 and above give 9, which wraps to 1 (up); for example angle 100 gives
        // 350, and 372 / 45 + 1 = 9.
        ret = ret > 8 ? 1 : ret;

        return ret;
    }

    public void setButtonRadiusScale(int scale) {
        // Clamped to 25..50 like the XML attribute; the radii pick up the change only at the next
        // onMeasure.
        this.buttonRadiusScale = scale;
        if (buttonRadiusScale > 50) {
            buttonRadiusScale = 50;
        }
        if (buttonRadiusScale < 25) {
            buttonRadiusScale = 25;
        }
    }

    public void setPadBackground(int bg, int selected) {
        // Decodes both resources but does not redraw; setPadBackgroundInvalid adds the invalidate.
        padBitmap = BitmapFactory.decodeResource(getResources(), bg);
        padSelectBitmap = BitmapFactory.decodeResource(getResources(), selected);
    }

    public void setButtonDrawable(int bg, int selected) {
        buttonBitmap = BitmapFactory.decodeResource(getResources(), bg);
        buttonSelectBitmap = BitmapFactory.decodeResource(getResources(), selected);
    }

    public void applyParams(BtnParams params) {
        // Index 0 is read directly, so getIconPath and getBgPath must return non-empty arrays
        // here.
        if (params.getIconPath()[0] != null) {
            setButtonUrls(params.getIconPath());
        }
        if (params.getBgPath()[0] != null) {
            setPadBackgroundUrls(params.getBgPath());
        }
        if (params.getInlineCodes() != null) {
            // Any non-null code array turns the target on with its first code. Index 1 of the
            // offset coordinates becomes the distance, but rougeOutRect keeps its old position
            // until the next layout.
            inlineCode = params.getInlineCodes()[0];
            inlineEnabled = true;
            if (params.getInlineIconPath() != null) {
                // The container starts as a snapshot of the current icons, so a slot with no URL
                // keeps its existing bitmap.
                loadBitmaps(params.getInlineIconPath(), inlineContainer = new Bitmap[]{inlineIcon, inlineSelectIcon});
            }
            if (params.getInlineOffCoordinates() != null) {
                rougeOutDistance = params.getInlineOffCoordinates()[1];
            }
        } else {
            inlineEnabled = false;
        }
    }

    public void setPadBackgroundUrls(String[] urls) {
        loadBitmaps(urls, padContainer = new Bitmap[]{padBitmap, padSelectBitmap});
    }

    public void setButtonUrls(String[] urls) {
        loadBitmaps(urls, buttonContainer = new Bitmap[]{buttonBitmap, buttonSelectBitmap});
    }

    /**
     * Loads at most the first two URLs, each asynchronously into its own slot. Only BitmapDrawable
     * results are kept, failures are ignored, and each success pushes the whole container into the
     * fields.
     */
    private void loadBitmaps(String[] urls, Bitmap[] container) {
        if (urls == null || urls.length <= 0) {
            return;
        }
        ImageLoadHelper.preloadImage(urls[0], new ImageLoader.LoadCallback() {
            @Override
            public void onSuccess(String url, Drawable drawable) {
                if (drawable == null) {
                    return;
                }
                if (drawable instanceof BitmapDrawable) {
                    container[0] = ((BitmapDrawable) drawable).getBitmap();
                    applyLoaded(container);
                }
            }

            @Override
            public void onFailure(String url, Exception e) {

            }
        });
        if (urls.length > 1) {
            ImageLoadHelper.preloadImage(urls[1], new ImageLoader.LoadCallback() {
                @Override
                public void onSuccess(String url, Drawable drawable) {
                    if (drawable == null) {
                        return;
                    }
                    if (drawable instanceof BitmapDrawable) {
                        container[1] = ((BitmapDrawable) drawable).getBitmap();
                        applyLoaded(container);
                    }
                }

                @Override
                public void onFailure(String url, Exception e) {

                }
            });
        }
    }

    private void applyLoaded(Bitmap[] container) {
        // Matched by reference: if a later setter replaced the container before a load finished,
        // the old array matches no branch and its result is dropped.
        if (container == padContainer) {
            padBitmap = container[0];
            padSelectBitmap = container[1];
        } else if (container == buttonContainer) {
            buttonBitmap = container[0];
            buttonSelectBitmap = container[1];
        } else if (container == inlineContainer) {
            inlineIcon = container[0];
            inlineSelectIcon = container[1];
        }
        postInvalidate();
    }

    public void setPadBackgroundInvalid(int bg, int selected) {
        setPadBackground(bg, selected);
        invalidate();
    }

    public void setButtonDrawableInvalid(int bg) {
        // The selected knob image is always the bundled default; only the normal one can be
        // changed here.
        setButtonDrawable(bg, R.drawable.cloudgame_joy_stick_bar_select);
        invalidate();
    }

    //摇杆浮窗出现的位置，distance 为浮窗底边到视图顶部的距离
    public void setRougeOutBtnDistace(int distance) {
        this.rougeOutDistance = distance;
        // Example: view top at screen y 800, distance 400 and buttonRadius 40 give a target
        // spanning y 320..400, 80 pixels wide and centered on the view's horizontal center.
        int[] scrPosition = new int[2];
        getLocationOnScreen(scrPosition);
        rougeOutRect.left = (int) (centerX - buttonRadius) + scrPosition[0];
        rougeOutRect.right = (int) (centerX + buttonRadius) + scrPosition[0];

        rougeOutRect.top = (int) (-buttonRadius * 2) + (scrPosition[1] - rougeOutDistance);
        rougeOutRect.bottom = scrPosition[1] - rougeOutDistance;
        // Reapplies the drag bounds so the top limit follows the new target distance.
        if (rangeWidth > 0 && rangeHeight > 0) {
            setRangeMove(rangeWidth, rangeHeight);
        }
    }

    /**
     * 确定坐标x,y是否在该范围内。
     *
     * @param rect 范围
     * @param x    x坐标
     * @param y    y坐标
     * @return 是否在范围内
     */
    private boolean isInside(Rect rect, float x, float y) {
        if (rect == null) {
            return false;
        }
        // Edges are inclusive on all four sides.
        return y >= rect.top && y <= rect.bottom && x >= rect.left && x <= rect.right;
    }

    /**
     * onInlineAction events are 0 on entering the target, ACTION_OUTSIDE on leaving and 1 on
     * release; the return value is used only for the release, where it sets stayPut.
     */
    public interface JoyStickListener {
        void onJoyStickMoved(JoyStick joyStick, int event, float xPercent, float yPercent, double angle, double power, int direction);

        boolean onInlineAction(JoyStick joyStick, int event, String code);
    }
}
