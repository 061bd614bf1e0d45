/*
 * Blends two packed ARGB integers for animations through one shared instance, mixing color
 * channels after a 2.2 power curve and mixing alpha directly.
 */
package com.renlaro.app.libraries.channel;

import android.animation.TypeEvaluator;
import android.support.annotation.RestrictTo;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ColorEvaluator implements TypeEvaluator {

    private static final ColorEvaluator M_INSTANCE = new ColorEvaluator();

    public static ColorEvaluator getInstance() {
        return M_INSTANCE;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Any start or end value that isn't an Integer throws ClassCastException; each channel
        // comes out by shift and 0xff mask and is scaled to 0..1.
        float startA = ((Integer)startValue >> 24 & 0xff) / 255.0F;
        float endA = ((Integer)endValue >> 24 & 0xff) / 255.0F;

        float startR = (float)Math.pow(((Integer)startValue >> 16 & 0xff) / 255.0F, 2.2);
        float startG = (float)Math.pow(((Integer)startValue >> 8 & 0xff) / 255.0F, 2.2);
        float startB = (float)Math.pow(((Integer)startValue & 0xff) / 255.0F, 2.2);

        float endR = (float)Math.pow(((Integer)endValue >> 16 & 0xff) / 255.0F, 2.2);
        float endG = (float)Math.pow(((Integer)endValue >> 8 & 0xff) / 255.0F, 2.2);
        float endB = (float)Math.pow(((Integer)endValue & 0xff) / 255.0F, 2.2);

        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        // Re-encodes the mix: black to white at fraction 0.5 gives r of 0.5, which becomes about
        // 0.73 and then rounds to 186 (0xBA).
        r = (float)Math.pow(r, 1.0F / 2.2);
        g = (float)Math.pow(g, 1.0F / 2.2);
        b = (float)Math.pow(b, 1.0F / 2.2);

        // With fractions in 0..1, each channel stays within 0..255 before it is shifted into
        // place.
        return Math.round(a * 255.0F) << 24
            | Math.round(r * 255.0F) << 16
            | Math.round(g * 255.0F) << 8
            | Math.round(b * 255.0F);
    }
}
