/*
 * Builds rectangle drawables filled with one colour whose alpha fades toward a chosen edge, using
 * one or two axes. Up to ten built drawables are kept in an LRU cache keyed by colour, colour
 * count and gravity. Callers always get a mutated copy made from the cached drawable's constant
 * state, so changing one result leaves the cache and other results unaffected.
 */
package com.renlaro.app.libraries.channel;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.LruCache;
import android.view.Gravity;

/**
 * 快速创建多个颜色，且均贴合边缘的渐变图形.
 */
public class GradientDrawableFactory {
    private static final LruCache<Integer, Drawable> drawableCache = new LruCache<>(10);

    private GradientDrawableFactory() {
    }

    /**
     * 获取一个包含其它立体颜色的渐变Drawable
     *
     * @param color        基本色
     * @param colorForSize 包含的颜色数量，最少为2
     * @param gravity      边缘对齐的方向。
     * @return 渐变的图形。
     */
    public static Drawable getGradientDrawable(final int color, final int colorForSize, int gravity) {
        // Folds the three arguments into one int key, using 31 as the multiplier.
        int cacheKey = 31 * (31 * color + colorForSize) + gravity;
        Drawable cached = drawableCache.get(cacheKey);
        if (cached != null) {
            return cached.getConstantState().newDrawable().mutate();
        }

        final int size = Math.max(colorForSize, 2);
        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        final int[] colors = new int[size];
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);
        for (int i = 0; i < size; i++) {
            // factor runs from 0 to 1 and is cubed, so alpha rises slowly at first, then sharply.
            // Example with size 3 and alpha 255: factors 0, 0.5 and 1 cube to 0, 0.125 and 1,
            // giving alphas 0, 31 and 255.
            float factor = i * 1f / (size - 1);
            float fixedFactor = Math.max(0, Math.min((float) Math.pow((double) factor, 3), 1));
            colors[i] = Color.argb((int) (a * fixedFactor), r, g, b);
        }

        final float startX, endX, startY, endY;
        // For LEFT the gradient runs from x = width to x = 0, so the first, transparent colour
        // sits at the right and the opaque end at the left edge. RIGHT mirrors this. Any other
        // horizontal gravity sets both ends to 0, so there is no horizontal change.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                startX = 1f;
                endX = 0f;
                break;
            case Gravity.RIGHT:
                startX = 0f;
                endX = 1f;
                break;
            default:
                startX = 0;
                endX = 0;
        }

        // TOP and BOTTOM work the same way on the vertical axis, making the colour opaque at the
        // named edge.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                startY = 1f;
                endY = 0f;
                break;
            case Gravity.BOTTOM:
                startY = 0f;
                endY = 1f;
                break;
            default:
                startY = 0;
                endY = 0;
        }

        // The shader is rebuilt from the drawable's current size on each resize, so the gradient
        // always spans the full bounds.
        paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(width * startX, height * startY,
                    width * endX, height * endY,
                    colors, null, Shader.TileMode.CLAMP);
            }
        });

        // The cached drawable is kept as a template; every caller gets its own copy.
        drawableCache.put(cacheKey, paintDrawable);
        return paintDrawable.getConstantState().newDrawable().mutate();
    }
}
