package com.renlaro.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtils {

    /**
     * True when any pixel is not pure black, that is the frame shows a picture.
     */
    public static boolean isColorful(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int pixel : row) {
                if ((pixel & 0x00FFFFFF) != (Color.BLACK & 0x00FFFFFF)) {
                    return true;
                }
            }
        }
        return false;
    }
}
