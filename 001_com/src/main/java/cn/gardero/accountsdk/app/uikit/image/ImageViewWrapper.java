/*
 * Thin base over AppCompatImageView that adds a setImageUri hook taking a URI string and an
 * ImageLoader listener, shared by subclasses such as ARoundImageView along with the two
 * XML-inflation constructors.
 */
package cn.gardero.accountsdk.app.uikit.image;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cn.gardero.accountsdk.app.callback.ImageLoader;

public class ImageViewWrapper extends AppCompatImageView {
    public ImageViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUri(String imgUri, ImageLoader.ImageLoadListener listener) {
    }
}
