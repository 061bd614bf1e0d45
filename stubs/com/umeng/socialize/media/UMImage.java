// Stand-in for the Umeng social-share SDK (not served): an image to share, by url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
