package com.renlaro.app.main.view.bottomnavigation;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The badge view of a tab: shows a text badge as text, or draws a shape badge over itself.
 */
public class BadgeTextView extends TextView {

    private ShapeBadgeItem shapeBadgeItem;

    public BadgeTextView(Context context) {
        super(context);
    }

    void clearPrevious() {
        shapeBadgeItem = null;
        setText(null);
        setBackgroundDrawable(null);
        setDimens(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    void setShapeBadgeItem(ShapeBadgeItem item) {
        this.shapeBadgeItem = item;
        redraw();
    }

    void setDimens(int height, int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        params.width = width;
        setLayoutParams(params);
    }

    void redraw() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shapeBadgeItem != null) {
            shapeBadgeItem.draw(canvas);
        }
    }
}
