package com.renlaro.app.libraries.channel;

import android.content.Context;

/**
 * Entry of the image library (not served): holds the application context and makes load
 * requests. The library's setup calls that need no work here (t, r) do nothing.
 */
public class ImageEngine {
    private static final ImageEngine INSTANCE = new ImageEngine();
    private Context context;

    public static ImageEngine h() {
        return INSTANCE;
    }

    public ImageEngine a(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public Context a() {
        return context;
    }

    public LoadRequest a(String url) {
        return new LoadRequest(context, url);
    }

    /** builds the library after its set-up: nothing to build here */
    public void t() {
    }

    /** the library's bytes pool builder: stands for itself here */
    public ImageEngine r() {
        return this;
    }
}
