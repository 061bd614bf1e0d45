/*
 * Image helpers: a sampled average luminance of a bitmap, and saving a bitmap to a path or File
 * with a chosen format and quality. A failed write deletes the partial file, and errors are logged
 * through LogFacade.
 */
package com.renlaro.app.libraries.channel;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图像相关工具类
 */

public class BitmapUtils {


    /**
     * 计算图像的平均亮度
     */
    public static int getAverageLuminance(Bitmap img) {
        if (img == null || img.isRecycled()) {
            return 0;
        }

        int w = img.getWidth();
        int h = img.getHeight();

        // The step grows with width so large images read fewer pixels. Width 800 gives step 4, so
        // an 800x600 image reads 200x150 = 30,000 pixels instead of 480,000. The same step applies
        // to rows and columns, and widths up to 250 read every pixel.
        int sampling = 1;

        if (w > 1000) {
            sampling = 5;
        } else if (w > 750) {
            sampling = 4;
        } else if (w > 500) {
            sampling = 3;
        } else if (w > 250) {
            sampling = 2;
        }

        long sum = 0;
        long count = 0;

        for (int i = 0; i < w; i += sampling) {
            for (int j = 0; j < h; j += sampling) {
                int color = img.getPixel(i, j);

                // Weighted gray 0.3R + 0.59G + 0.11B, truncated to an int from 0 to 255; pure red
                // (255,0,0) gives 76.
                int gray = (int) (Color.red(color) * 0.3f + Color.green(color) * 0.59f + Color.blue(color) * 0.11f);

                sum += gray;
                count++;
            }
        }

        // Integer mean over the sampled pixels, truncated.
        return (int) (sum / count);
    }


    public static boolean saveBitmapToPath(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format) {
        if (!TextUtils.isEmpty(path)) {
            File desFile = new File(path);
            return saveBitmapToFile(bitmap, desFile, quality, format);
        } else {
            return false;
        }
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, File desFile, int quality, Bitmap.CompressFormat format) {
        if (desFile == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        // Any existing file is removed first, so a failed save leaves no file behind.
        desFile.delete();

        File parent = desFile.getParentFile();
        // A bare name such as "a.png" has no parent component and returns false.
        if (parent == null) {
            return false;
        }

        // The result of mkdirs is not checked; if the directory can't be made, opening the stream
        // throws FileNotFoundException, which is logged.
        parent.mkdirs();

        OutputStream out = null;
        try {
            out = new FileOutputStream(desFile);

            // True only when compress reports success; the finally block still closes the stream
            // before returning.
            if (bitmap.compress(format, quality, out)) {
                return true;
            }
        } catch (FileNotFoundException e) {
            LogFacade.errorObject(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogFacade.errorObject(e);
                }
            }
        }

        // Reached when compress returns false or the file can't be opened; removes any partial
        // output.
        desFile.delete();

        return false;
    }
}
