/*
 * Defines a pluggable image loader. isAvailable reports whether the implementation can be used.
 * Each load or preload call takes a context, a placeholder resource, an error resource or a
 * placeholder drawable, a target ImageView and a Uri or URL string.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * 图片加载接口
 */
public interface ImageLoadAdapter {

    boolean isAvailable();

    void loadImage(Context context, int placeHolderId, int errorId, ImageView imageView, Uri uri);

    void loadImageWithPlaceholder(Context context, int placeHolderId, Drawable placeDrawable, ImageView imageView, Uri uri);

    void loadImageFromUrl(Context context, int placeHolderId, Drawable placeDrawable, ImageView imageView, String imageUrl);

    void preloadImage(Context context, int placeHolderId, int errorId, ImageView imageView, Uri uri);

    void preloadImageWithPlaceholder(Context context, int placeHolderId, Drawable placeDrawable, ImageView imageView, Uri uri);

}
