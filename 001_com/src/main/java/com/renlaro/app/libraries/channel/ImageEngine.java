package com.renlaro.app.libraries.channel;

import android.content.Context;

/**
 * Entry of the image library (not served): holds the application context and makes load
 * requests. The library's setup calls that need no work here (build, bytesPoolBuilder) do nothing.
 */
public class ImageEngine {
    private static final ImageEngine INSTANCE = new ImageEngine();
    private Context context;

    public static ImageEngine instance() {
        return INSTANCE;
    }

    public ImageEngine with(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public Context getContext() {
        return context;
    }

    public LoadRequest load(String url) {
        return new LoadRequest(context, url);
    }

    /** builds the library after its set-up: nothing to build here */
    public void build() {
    }

    /** the library's bytes pool builder: stands for itself here */
    public ImageEngine bytesPoolBuilder() {
        return this;
    }
}
