package com.renlaro.app.libraries.uikit.ptr;

import android.view.animation.Interpolator;

/**
 * Slow at both ends, fast in the middle (a half cosine).
 */
public class EaseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0) + 0.5f;
    }
}
