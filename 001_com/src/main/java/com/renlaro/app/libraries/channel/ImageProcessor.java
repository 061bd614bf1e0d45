package com.renlaro.app.libraries.channel;

import android.graphics.Bitmap;

/**
 * Changes a loaded bitmap before it is shown, e.g. a blur.
 */
public interface ImageProcessor {
    Bitmap process(Bitmap source);
}
