/*
 * Draws outlined text by keeping a second, detached TextView built from the same attributes and
 * drawing it with a thick stroke underneath this view's own text. Layout params, text, measuring
 * and layout are copied to that view step by step, so both render the same glyphs in the same
 * place. Each draw re-applies the stroke settings before drawing.
 */
package com.renlaro.app.libraries.uikit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.DensityUtil;

@SuppressLint("AppCompatCustomView")
public class StrokeTextView extends TextView {

    /**
     * This view is never added to a parent; it is only measured, laid out and drawn by hand
     * through this view's overrides.
     */
    private TextView strokeView = null;

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeView = new TextView(context, attrs, defStyleAttr);
    }

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        strokeView.setLayoutParams(params);
        super.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence viewText = strokeView.getText();
        // The text is copied over only when it differs, and a redraw is queued so the outline
        // follows text set after the last draw.
        if (viewText == null || !viewText.equals(getText())) {
            strokeView.setText(getText());
            postInvalidate();
        }
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // It gets the same bounds as this view, and because it is drawn onto this view's canvas
        // its text lines up with the text drawn on top.
        strokeView.layout(left, top, right, bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        applyStroke();
        // The outline is drawn first so super.onDraw paints the normal text over it, leaving only
        // the stroke's border visible around each glyph.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    public void applyStroke() {
        TextPaint strokeViewPaint = strokeView.getPaint();
        // FILL_AND_STROKE with a 2dp width widens each glyph by the stroke. The outline colour is
        // fixed and gravity is copied each time so the alignment matches this view's.
        strokeViewPaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 2f));
        strokeViewPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokeView.setTextColor(Color.parseColor("#661E202D"));
        strokeView.setGravity(getGravity());
    }
}
