package com.renlaro.app.index.ui.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.renlaro.app.libraries.channel.DensityUtil;

/**
 * Banner indicator at the bottom centre: one dot per page, the current page drawn as a longer
 * dash.
 */
public class DashPointView extends View implements BannerPageListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int dot;
    private final int dash;
    private final int gap;
    private Banner banner;
    private int current;

    public DashPointView(Context context) {
        super(context);
        dot = DensityUtil.dip2px(context, 4);
        dash = DensityUtil.dip2px(context, 12);
        gap = DensityUtil.dip2px(context, 4);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setRootBannerView(Banner banner) {
        this.banner = banner;
    }

    @Override
    public RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, dot * 4);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    private int count() {
        return banner == null ? 0 : banner.getItemCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = count();
        int width = count == 0 ? 0 : dash + (count - 1) * dot + (count - 1) * gap;
        setMeasuredDimension(width, dot * 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = 0;
        float top = (getHeight() - dot) / 2f;
        for (int i = 0; i < count(); i++) {
            int w = i == current ? dash : dot;
            paint.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            rect.set(x, top, x + w, top + dot);
            canvas.drawRoundRect(rect, dot / 2f, dot / 2f, paint);
            x += w + gap;
        }
    }

    @Override
    public void onPageIndexChanged(int index) {
        current = index;
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
