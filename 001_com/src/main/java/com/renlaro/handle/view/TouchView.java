/*
 * Keeps the state for a touch trail: each point passed to addPoint extends a Path, together with a
 * radius, a fill color and the mouse-track switch. The switch is read from the app config at
 * construction and written back by setMouseTrackSwitch, and onDraw returns early while it is off.
 * clearTrail resets the path so the next point starts a new one, and onSizeChanged moves the
 * current point to the view's center.
 */
package com.renlaro.handle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.renlaro.app.libraries.channel.AppContext;

public class TouchView extends View {

    /**
     * Config key for the mouse-track switch, read in initPaints and written in
     * setMouseTrackSwitch.
     */
    public static final String SP_KEY_MOUSE_TRACK = "sp_open_mouse_track";
    private Path   trailPath;
    private Paint  strokePaint;   // 画笔
    private Paint  fillPaint;     // 画笔
    /**
     * Starts at 20 and is also put back to 20 by addPoint when the defaults are asked for.
     */
    private float  radius = 20;   // 半径
    private float  touchX;
    private float  touchY;
    /**
     * False until the first point after construction or clearTrail; it chooses moveTo or lineTo in
     * addPoint.
     */
    private boolean trailStarted;
    private boolean mouseTrackOn;
    private int    viewWidth;
    private int    viewHeight;

    public TouchView(Context context) {
        super(context);
        initPaints();
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setColor(Color.GREEN);
        trailPath = new Path();

        // 获得鼠标轨迹开关状态 -- 本地sp数据
        mouseTrackOn = AppContext.getInstance().getConfig().getBoolean(SP_KEY_MOUSE_TRACK, false);
    }

    public void setMouseTrackSwitch(boolean open) {
        // 保存开关状态
        AppContext.getInstance().getConfig().put(SP_KEY_MOUSE_TRACK, open);
        this.mouseTrackOn = open;
        postInvalidate();
    }

    public void setRadius(int r) {
        radius = r;
        postInvalidate();
    }

    public void setPaintColor(int color) {
        fillPaint.setColor(color);
    }

    /**
     * Radius and color are reset only when isGetDefaultColor is false: (true, false) gives radius
     * 20 and green, (false, false) gives green with the radius kept, and isGetDefaultColor true
     * leaves both alone.
     */
    public void addPoint(float x, float y, boolean isGetDefaultRadius, boolean isGetDefaultColor) {
        touchX = x;
        touchY = y;
        if (!isGetDefaultColor) {
            if (isGetDefaultRadius) {
                radius = 20;
            }
            fillPaint.setColor(Color.GREEN);
        }

        if (!trailStarted) {
            trailStarted = true;
            trailPath.moveTo(touchX, touchY);
        } else {
            trailPath.lineTo(touchX, touchY);
        }

        postInvalidate();
    }

    public void clearTrail() {
        // After a reset the next addPoint starts a new subpath with moveTo.
        trailPath.reset();
        trailStarted = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mouseTrackOn) {
            return;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // Integer division happens before the float conversion, e.g. a width of 1081 gives touchX
        // = 540.
        touchX = viewWidth / 2;
        touchY = viewHeight / 2;
    }
}
