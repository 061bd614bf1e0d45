/*
 * Builds image load options from ImageLoadHelper's defaults, with the image_load_error_color
 * resource as the error image; callers chain resize onto the result.
 */
package com.renlaro.app.im.util;

import com.renlaro.app.im.R;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoader;

/**
 * 文件描述： 生成图片加载配置的工具类
 */
public class ImageOptionsUtil {

    public static ImageLoader.ImageOptions getErrorImageOptions() {
        return ImageLoadHelper.getDefaultOptions().error(R.color.image_load_error_color);
    }
}
