package com.taobao.phenix.compat.effects;

import android.content.Context;
import android.graphics.Bitmap;

import com.renlaro.app.libraries.channel.ImageProcessor;

/**
 * Stand-in for the image library's blur effect (not served): a coarse blur made by shrinking the
 * bitmap by the radius and scaling it back with filtering.
 */
public class a implements ImageProcessor {
    private final int radius;

    public a(Context context, int radius) {
        this.radius = Math.max(1, radius);
    }

    @Override
    public Bitmap process(Bitmap source) {
        int w = Math.max(1, source.getWidth() / radius);
        int h = Math.max(1, source.getHeight() / radius);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
