/*
 * Wraps ImageLoader with shared default options and computes display sizes for images by aspect
 * ratio. The pixel constants are computed once at class load from dp values through AppContext's
 * application, so that must be set before the class is first used. calcSize picks a width per
 * shape and clamps height up to minHeight for wide images and down to maxHeight for very tall
 * ones.
 */
package com.renlaro.app.libraries.channel;

import android.widget.ImageView;

import com.renlaro.app.businessbase.R;
import com.renlaro.app.libraries.imageload.ImageLoader;

/**
 * 图片资源的加载
 */
public class ImageLoadHelper {

    /**
     * 普通竖图与长图的宽高比分界
     */
    private static final float wideRatio = 0.5625F;

    /**
     * 计算最小、最大显示高度用的比例
     */
    private static final float phoneRatio = 0.4090909F;

    /**
     * 宽图的显示宽度，180dp
     */
    private static final int largeWidth = DensityUtil.dpToPx(AppContext.getInstance().getApplication(), 180.0F);

    /**
     * 正方形图或尺寸未知时的显示边长，160dp
     */
    private static final int mediumSize = DensityUtil.dpToPx(AppContext.getInstance().getApplication(), 160.0F);

    /**
     * 普通竖图的显示宽度，160dp
     */
    private static final int mediumWidth = DensityUtil.dpToPx(AppContext.getInstance().getApplication(), 160.0F);

    /**
     * 长图的显示宽度，100dp
     */
    private static final int smallWidth = DensityUtil.dpToPx(AppContext.getInstance().getApplication(), 100.0F);

    /**
     * 宽图的最小显示高度
     */
    private static final int minHeight = (int) (largeWidth * phoneRatio);

    /**
     * 长图的最大显示高度
     */
    private static final int maxHeight = (int) (smallWidth / phoneRatio);

    /**
     * Fades in and shows the placeholder colour both while loading and on error.
     */
    private static final ImageLoader.ImageOptions defaultOptions = new ImageLoader.ImageOptions()
        .fadeIn(true)
        .placeholder(R.color.image_load_placeholder_color)
        .error(R.color.image_load_placeholder_color);

    /**
     * Returns copy() of defaultOptions instead of the static instance; loadImage(ImageView,
     * String) and loadRounded both start from this result.
     */
    public static ImageLoader.ImageOptions getDefaultOptions() {
        return defaultOptions.copy();
    }

    public static void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, getDefaultOptions());
    }

    public static void loadImage(ImageView imageView, String url, ImageLoader.ImageOptions options) {
        ImageLoader.load(imageView, url, options);
    }

    public static void loadRounded(ImageView imageView, String url) {
        loadImage(imageView, url, getDefaultOptions().circle(true));
    }

    public static void preloadImage(String url, ImageLoader.LoadCallback callback) {
        // With no callback, the options passed to ImageLoader.load are null.
        ImageLoader.load(url, callback == null ? null : new ImageLoader.ImageOptions().callback(callback));
    }

    public static void preloadImage(String url, ImageLoader.ImageOptions options) {
        ImageLoader.load(url, options);
    }

    public static int[] calcSize(int width, int height) {
        return calcSize(width, height, false);
    }

    //计算图片的显示比例大小
    public static int[] calcSize(int width, int height, boolean shrink) {
        int scaleWidth, scaleHeight;
        // Zero or negative width or height falls through to a mediumSize square.
        if (width > 0 && height > 0) {
            final float ratio = width * 1.0F / height;
            // Assuming 3 px per dp, largeWidth is 540 and minHeight is 220: a 1000x200 image
            // (ratio 5) gives 540x108, which is raised to 540x220.
            if (ratio > 1) {
                //如果是宽图，目标宽度尽量为　largeWidth
                scaleWidth = largeWidth;
                scaleHeight = (int) (scaleWidth / ratio);

                //如果高度值不足最小高度值，重新设定以最小高度为准
                if (scaleHeight < minHeight) {
                    scaleHeight = minHeight;
                }
            } else if (ratio == 1) {
                //如果为正方形图，则图片的高宽以mediumSize为准
                scaleWidth = mediumSize;
                scaleHeight = mediumSize;
            } else {
                //长图或者普通图，按照不同的比例设置尽量宽度
                if (ratio >= wideRatio) {
                    // At 3 px per dp, a 600x800 image (ratio 0.75, at least 9:16) gives 480x640
                    // with no clamp.
                    scaleWidth = mediumWidth;
                    scaleHeight = (int) (scaleWidth / ratio);
                } else {
                    // At 3 px per dp, smallWidth is 300 and maxHeight is 733: a 500x2000 image
                    // (ratio 0.25) gives 300x1200, cut to 300x733 with the width unchanged.
                    scaleWidth = smallWidth;
                    scaleHeight = (int) (scaleWidth / ratio);

                    //如果长图高度值超出最大高度的限制，重新设定以最大高度为准
                    if (scaleHeight > maxHeight) {
                        scaleHeight = maxHeight;
                    }
                }
            }
        } else {
            scaleWidth = mediumSize;
            scaleHeight = mediumSize;
        }

        //需要缩小时按80%显示
        if (shrink) {
            // Both sides scale to 80% and truncate, e.g. 540x220 becomes 432x176.
            scaleWidth = (int) (scaleWidth * 0.8);
            scaleHeight = (int) (scaleHeight * 0.8);
        }

        // Index 0 is the width, index 1 the height.
        return new int[] {
            scaleWidth, scaleHeight
        };
    }
}
