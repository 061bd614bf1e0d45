/*
 * Scales each page by its distance from the pager's centre, so the centred page is full size and
 * pages one or more positions away shrink to scale (0.85 unless the constructor sets it). The X
 * pivot moves toward the page's inner edge, so shrunken neighbours stay close to the centre page.
 */
package com.renlaro.app.index.ui.view.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 两侧页面按比例缩小的切换效果
 *
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    private static final float DEFAULT_MIN_SCALE = 0.5f;
    private float scale = 0.85f;

    public ScalePageTransformer() {

    }

    public ScalePageTransformer(float scale) {
        this.scale = scale;
    }

    @Override
    public void transformPage(View view, float position) {
        int width = view.getWidth();
        view.setPivotY(view.getHeight() / 2);
        view.setPivotX(width / 2);
        if (position < -1) {
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setPivotX(width);
        } else if (position <= 1) {
            if (position < 0) {
                // Left-side pages grow linearly toward full size as they approach centre. For
                // example, with scale 0.85 and position -0.5 the factor is 0.85 + 0.15 × 0.5 =
                // 0.925.
                float scaleFactor = scale + (1 - scale) * (1 + position);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                // The pivot runs from mid-width at position 0 to the right edge at -1, which is
                // the edge facing the centre page.
                view.setPivotX(width * (0.5f + 0.5f * (-position)));
            } else {
                float scaleFactor = scale + (1 - scale) * (1 - position);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                // The pivot runs from mid-width at position 0 to the left edge at 1, mirroring the
                // left-side case.
                view.setPivotX(width * 0.5f * (1 - position));
            }
        } else {
            view.setPivotX(0);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
