/*
 * Draws a joystick as a pad with a knob and turns touches into stick input for a StickListener.
 * The caller passes each MotionEvent to handleTouch together with the view that received it. The
 * knob follows the finger but stays within the pad radius. Each call reports raw finger deltas,
 * touch offsets normalized to [-1, 1], an angle and a power from GeometryUtils, and a direction
 * derived from them. onMeasure sets the center and radii that drawing and touch handling both rely
 * on, so the view must be measured before touches are handled. On release the knob recenters,
 * unless stayPut is set.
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
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renlaro.app.libraries.channel.DraggableViewHelper;
import com.renlaro.app.libraries.channel.GeometryUtils;

/**
 * StickBtn是一个摇杆控件
 * <p>
 * Use {@link #handleTouch(MotionEvent, View)} to pass the MotionEvents to {@link StickBtn} to
 * update.
 */
public class StickBtn extends View {

    /**
     * Reused by draw for both the pad rectangle and the knob rectangle.
     */
    private RectF bounds;
    private float padRadius;
    private float buttonRadius;
    private int padColor;
    private int buttonColor;
    private boolean stayPut;

    // 上一次触摸的原始坐标
    private float tempRawX = 0.0f;
    private float tempRawY = 0.0f;
    /**
     * -1 until the first touch. Each move passes the previous value to GeometryUtils.
     */
    private double angle = -1.0f;
    private double power = -1.0f;

    /**
     * Knob radius as a percent of half the diameter; the pad gets the rest. It is kept within 25
     * to 50 when set through attributes or setButtonRadiusScale, and takes effect at the next
     * measure.
     */
    private int buttonRadiusPercent = 40;

    private Bitmap padBitmap = null;
    private Bitmap padPressedBitmap = null;
    private Bitmap buttonBitmap = null;
    private Bitmap buttonPressedBitmap = null;
    // 按下与抬起
    private boolean pressed = false;

    private DraggableViewHelper dragHelper;

    private Paint fillPaint;
    private Paint textPaint;
    private float width = 0.0f;
    private float height = 0.0f;
    private float diameter = 0.0f;
    private float centerX = 0.0f;
    private float centerY = 0.0f;
    private float knobX = -1.0f;
    private float knobY = -1.0f;
    private StickListener listener;

    /**
     * Alpha shown while the stick is not touched. Touching forces full opacity, and release
     * restores this value.
     */
    private float baseAlpha = getAlpha();

    /**
     * Only stored and returned by this class.
     */
    public static enum RouletteMode {
        JOYSTICK,
        JOYSTICK_FAKEMOUSE,
        MOUSE
    }

    public StickBtn(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public StickBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public StickBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * With XML attributes, the colors, stayPut, the knob percent (default 45) and up to three
     * bitmaps come from the JoyStick styleable. A missing resource id leaves that bitmap null, so
     * a colored circle is drawn instead, and the pressed knob bitmap is not read from attributes.
     * Without attributes, the default stick drawables are used for both the normal and the pressed
     * looks.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        dragHelper = new DraggableViewHelper(this);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        bounds = new RectF();
        padColor = Color.WHITE;
        buttonColor = Color.RED;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JoyStick);
            if (a != null) {
                padColor = a.getColor(R.styleable.JoyStick_padColor, Color.WHITE);
                buttonColor = a.getColor(R.styleable.JoyStick_buttonColor, Color.RED);
                stayPut = a.getBoolean(R.styleable.JoyStick_stayPut, false);

                buttonRadiusPercent = a.getInt(R.styleable.JoyStick_percentage, 45);
                if (buttonRadiusPercent > 50) {
                    buttonRadiusPercent = 50;
                }
                if (buttonRadiusPercent < 25) {
                    buttonRadiusPercent = 25;
                }

                int padId = a.getResourceId(R.styleable.JoyStick_backgroundDrawable, -1);
                int padAmId = a.getResourceId(R.styleable.JoyStick_backgroundSelectDrawable, -1);
                int buttonId = a.getResourceId(R.styleable.JoyStick_buttonDrawable, -1);

                if (padId > 0) {
                    padBitmap = BitmapFactory.decodeResource(this.getResources(), padId);
                }
                if (padAmId > 0) {
                    padPressedBitmap = BitmapFactory.decodeResource(this.getResources(), padAmId);
                }
                if (buttonId > 0) {
                    buttonBitmap = BitmapFactory.decodeResource(this.getResources(), buttonId);
                }

                a.recycle();
            }
        } else {
            setPadBackground(R.drawable.cloudgame_stick_bg, R.drawable.cloudgame_stick_bg);

            setButtonDrawable(R.drawable.cloudgame_stick_button_bg, R.drawable.cloudgame_stick_button_bg);

        }
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(8.0f);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Uses the spec sizes rather than the measured result. Example: a 200x240 view gives diameter
     * 200 and center (100, 120). With percent 40, the knob radius is 40 and the pad radius is 60,
     * so a knob pushed to the pad edge just reaches the view's edge. The knob is recentered only
     * when the stick is not pressed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        centerX = width / 2;
        centerY = height / 2;
        diameter = Math.min(width, height);

        if (!pressed) {
            knobX = centerX;
            knobY = centerY;
        }
        buttonRadius = diameter / 2 * ((float) buttonRadiusPercent / 100);
        padRadius = diameter / 2 * ((float) (100 - buttonRadiusPercent) / 100);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * A pad bitmap fills the whole diameter, while the colored fallback circle uses only
     * padRadius.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (canvas == null) {
            return;
        }

        if (padBitmap == null) {
            fillPaint.setColor(padColor);
            canvas.drawCircle(centerX, centerY, padRadius, fillPaint);
        } else {
            float radius = diameter / 2;
            bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            Bitmap bitmap = padBitmap;
            // While pressed, the pressed pad image is rotated by the current angle about its
            // center into a temporary bitmap, drawn scaled to bounds, then recycled. A new bitmap
            // is therefore allocated on every pressed frame.
            if (pressed && padPressedBitmap != null) {
                bitmap = Bitmap.createBitmap(padPressedBitmap.getWidth(),
                        padPressedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                Matrix matrix = new Matrix();
                matrix.postTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
                matrix.postRotate((float) angle);
                matrix.postTranslate(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                c.drawBitmap(padPressedBitmap, matrix, null);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(bitmap, null, bounds, null);
                matrix.reset();
                bitmap.recycle();
            } else {
                canvas.drawBitmap(bitmap, null, bounds, null);
            }
        }

        if (buttonBitmap == null) {
            fillPaint.setColor(buttonColor);
            canvas.drawCircle(knobX, knobY, buttonRadius, fillPaint);
        } else {
            Paint p = new Paint();
            // 153 of 255 draws the knob image at about 60% opacity.
            p.setAlpha(153);
            bounds.set(knobX - buttonRadius, knobY - buttonRadius, knobX + buttonRadius,
                    knobY + buttonRadius);
            if (pressed && buttonPressedBitmap != null) {
                canvas.drawBitmap(buttonPressedBitmap, null, bounds, p);
            } else {
                canvas.drawBitmap(buttonBitmap, null, bounds, p);
            }
            // Text is drawn only over a knob bitmap, at 50px. The baseline is moved down by half
            // the font height minus its bottom, which centers the text vertically on the knob.
            if (!TextUtils.isEmpty(text)) {
                textPaint.setTextSize(50);
                textPaint.setColor(getContext().getColor(R.color.color_main_blue));
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
                float b = bounds.centerY() + baseline;
                canvas.drawText(text, bounds.centerX(), b, textPaint);
            }
        }
    }

    /**
     * 处理触摸事件，更新摇杆位置并通知监听器
     *
     * @param event 触摸事件
     * @param view  接收事件的View，用于换算坐标
     * @return 始终返回true
     */
    public boolean handleTouch(MotionEvent event, View view) {
        float deltaX;
        float deltaY = 0.0f;
        float normalizedX;
        float normalizedY;

        // ACTION_DOWN records the raw position and then runs the MOVE code. UP and CANCEL run on
        // into default, so every release is reported with zero deltas and zero normalized offsets.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            tempRawX = event.getRawX();
            tempRawY = event.getRawY();
        case MotionEvent.ACTION_MOVE: {
            super.setAlpha(1.0f);
            pressed = true;

            // Moves the event into this view's coordinates by the difference of both views' left
            // and top. Those are parent-relative, so the two views need the same parent.
            knobX = (event.getX() + (view.getLeft() - this.getLeft()));
            knobY = (event.getY() + (view.getTop() - this.getTop()));
            float distance = (float) Math.sqrt((knobX - centerX) * (knobX - centerX) + (knobY - centerY)
                    * (knobY - centerY));
            // Example: with center (100, 100) and pad radius 60, a touch at (200, 100) is 100
            // away, so the knob is pulled back to (160, 100).
            if (distance > padRadius) {
                knobX = centerX + (knobX - centerX) * padRadius / distance;
                knobY = centerY + (knobY - centerY) * padRadius / distance;
            }

            // Normalized values use the touch clamped to the view, not the clamped knob. In a
            // 200px-wide view, a touch at x 200 gives 1 although the knob stops at 160.
            float x = (event.getX() + (view.getLeft() - this.getLeft()));
            if (x < 0.0f) {
                x = 0.0f;
            } else if (x > width) {
                x = width;
            }

            float y = (event.getY() + (view.getTop() - this.getTop()));
            if (y < 0.0f) {
                y = 0.0f;
            } else if (y > height) {
                y = height;
            }

            normalizedX = (x - centerX) / centerX;
            normalizedY = (y - centerY) / centerY;

            if (normalizedX > 1) {
                normalizedX = 1.0f;
            } else if (normalizedX < -1) {
                normalizedX = -1.0f;
            }

            if (normalizedY > 1) {
                normalizedY = 1.0f;
            } else if (normalizedY < -1) {
                normalizedY = -1.0f;
            }

            // 重新计算角度
            angle = GeometryUtils
                    .getDirectionAngle((int) knobX, (int) knobY, centerX, centerY,
                            (int) angle);

            power = GeometryUtils
                    .getDistancePercent((int) knobX, (int) knobY, (double) centerX, (double) centerY,
                            (int) (padRadius));
            // On ACTION_DOWN the stored raw position was just set, so the first delta is 0. A
            // stored raw x or y of 0 counts as no previous touch, and only deltaX is zeroed for
            // it.
            if (tempRawX > 0.0f && tempRawY > 0.0f) {
                // 计算摇杆移动的X增量
                deltaX = event.getRawX() - tempRawX;
                // 计算摇杆移动的Y增量
                deltaY = event.getRawY() - tempRawY;
            } else {
                deltaX = 0.0f;
            }

            postInvalidate();
            tempRawX = event.getRawX();
            tempRawY = event.getRawY();

        }
        break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
            // With stayPut, the knob, angle and power stay where the finger left them, and the
            // view stays fully opaque.
            if (!stayPut) {
                super.setAlpha(baseAlpha);
                pressed = false;

                knobX = centerX;
                knobY = centerY;
                // Zero angle and power make getDirection report 0.
                angle = 0.0f;
                power = 0.0f;
                tempRawX = 0;
                tempRawY = 0;
                postInvalidate();
            }
        }
        default:
            deltaX = 0;
            deltaY = 0;
            normalizedX = 0;
            normalizedY = 0;
            break;

        }
        // The listener gets the action unchanged, so CANCEL is passed through as CANCEL.
        if (listener != null) {
            listener
                    .onStickMoved(this, event.getAction(), deltaX, deltaY, normalizedX, normalizedY, angle, power,
                            getDirection());
        }

        return true;
    }

    /**
     * A value set while pressed is stored and applied on release.
     */
    @Override
    public void setAlpha(float alpha) {
        baseAlpha = alpha;
        if (!pressed) {
            super.setAlpha(alpha);
        }
    }

    public void setListener(StickListener l) {
        listener = l;
    }

    public interface StickListener {

        /**
         * Monitors for when the StickBtn is moved, or if it is interacted with.
         *
         * @param stick       This joystick view.
         * @param action      MotionEvent action.
         * @param deltaX      增量x，手指移动距离
         * @param deltaY      增量y，手指移动距离
         * @param normalizedX Horizontal offset of the touch from the center, in [-1, 1].
         * @param normalizedY Vertical offset of the touch from the center, in [-1, 1].
         * @param angle       Angle (in degrees) that the StickBtn is being pushed.
         * @param power       How far the StickBtn is being pushed.
         * @param direction   One of eight directions, 0 when not pushed.
         */
        void onStickMoved(StickBtn stick, int action, float deltaX, float deltaY, float normalizedX,
                          float normalizedY, double angle, double power, int direction);
    }

    public double getPower() {
        return power;
    }

    public double getAngle() {
        return angle;
    }

    // 按角度划分为1~8共八个方向，未推动时返回0
    public int getDirection() {
        // Example: angle 90 gives degree 0, and 0 + 22 gives direction 1. Angle 0 gives 90, and
        // 112 / 45 = 2 gives direction 3. Angle 180 gives 270, and 292 / 45 = 6 gives direction 7.
        // Adding 22 centers each 45-degree sector, and a sum of 360 or more yields 9, which wraps
        // to 1.
        if (getPower() == 0 && getAngle() == 0) {
            return 0;
        }
        int degree = 0;
        if (getAngle() <= 0) {
            degree = (int) (90 + -1 * getAngle());
        } else if (getAngle() > 0) {
            if (getAngle() <= 90.0) {
                degree = (int) (90 - getAngle());
            } else {
                degree = (int) (360 - (getAngle() - 90));
            }
        }
        degree = degree + 22;
        int result = degree / 45 + 1;
        return result > 8 ? 1 : result;
    }

    /**
     * Example: 60 is stored as 50 and 10 as 25. The radii change only at the next onMeasure.
     */
    public void setButtonRadiusScale(int percentage) {
        this.buttonRadiusPercent = percentage;
        if (buttonRadiusPercent > 50) {
            buttonRadiusPercent = 50;
        }
        if (buttonRadiusPercent < 25) {
            buttonRadiusPercent = 25;
        }
    }

    /**
     * Setting the background of the StickBtn using two bitmaps, one for default look, one
     * for moving.
     *
     * @param resId         drawable ID, that is loaded as the default background.
     * @param selectedResId drawable ID, that is loaded when the user is actively moving the
     *                      StickBtn
     */
    public void setPadBackground(int resId, int selectedResId) {
        // If decoding fails the result is null, and draw then uses the colored pad circle or the
        // unrotated normal image.
        padBitmap = BitmapFactory.decodeResource(this.getResources(), resId);
        padPressedBitmap = BitmapFactory.decodeResource(this.getResources(), selectedResId);
    }

    /**
     * Setting the button image of the StickBtn using two bitmaps, one for default
     * look, one for when the StickBtn is moving.
     *
     * @param resId         drawable ID, that is loaded as the button image of the StickBtn
     * @param selectedResId drawable ID, that is loaded as the image of the moving StickBtn
     *                      button.
     */
    public void setButtonDrawable(int resId, int selectedResId) {
        buttonBitmap = BitmapFactory.decodeResource(this.getResources(), resId);
        buttonPressedBitmap = BitmapFactory.decodeResource(this.getResources(), selectedResId);
    }

    /**
     * 设置摇杆图片
     */
    public void setButtonDrawable(Bitmap buttonDrawable, Bitmap selectedDrawable) {
        // The given bitmaps are stored as they are, so the caller keeps shared references to them.
        buttonBitmap = buttonDrawable;
        buttonPressedBitmap = selectedDrawable;
    }

    /**
     * Drawn only over the knob bitmap. setText does not invalidate, so a new value shows on the
     * next redraw.
     */
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Stored for callers; no code in this class reads it.
     */
    private RouletteMode rouletteMode;

    public void setRouletteMode(RouletteMode mode) {
        rouletteMode = mode;
    }

    public RouletteMode getRouletteMode() {
        return rouletteMode;
    }
}
