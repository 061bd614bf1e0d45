package cn.gardero.accountsdk.app.callback;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * 对于图片的加载功能，sdk不做实现
 * App方根据需求，对功能提供支持
 *
 */
public interface ImageLoader {

    /**
     * 加载图片的bitmap
     */
    void loadImage(String uri, int desiredWidth, int desiredHeight, ImageLoadListener listener);

    /**
     * 显示图片
     */
    void displayImage(String uri, ImageView imageView, ImageLoadListener listener);

    // 图片加载的回调
    interface ImageLoadListener {
        // 表示加载成功图片
        void onLoadComplete(String uri, View view, Bitmap loadedBitmap);

        // 失败的时候，errorMsg为失败类型的描述
        void onLoadFailed(String uri, View view, String errorMsg);
    }
}
