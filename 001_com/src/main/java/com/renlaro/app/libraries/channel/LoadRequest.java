package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.taobao.uikit.extend.feature.view.TUrlImageView;

/**
 * One image load without a view: fetches the url on a pool thread, applies the processors and
 * resize, and reports start, success or failure on the main thread.
 */
public class LoadRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String url;
    private ImageProcessor[] processors = new ImageProcessor[0];
    private int width;
    private int height;
    private ImageEventSink<StartEvent> startSink;
    private ImageEventSink<SuccessEvent> successSink;
    private ImageEventSink<FailureEvent> failureSink;

    LoadRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public LoadRequest startListener(int priority, ImageEventSink<StartEvent> sink) {
        this.startSink = sink;
        return this;
    }

    public LoadRequest successListener(ImageEventSink<SuccessEvent> sink) {
        this.successSink = sink;
        return this;
    }

    public LoadRequest failureListener(ImageEventSink<FailureEvent> sink) {
        this.failureSink = sink;
        return this;
    }

    public LoadRequest setProcessors(ImageProcessor... processors) {
        this.processors = processors;
        return this;
    }

    public LoadRequest resize(View view, int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Starts the load.
     */
    public void fetch() {
        if (startSink != null) {
            startSink.onEvent(new StartEvent(url));
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = TUrlImageView.loadBitmap(context, url, processors);
                    if (bitmap != null && width > 0 && height > 0) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                } catch (Throwable t) {
                    error = t;
                }
                final Bitmap result = bitmap;
                final Throwable cause = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            if (successSink != null) {
                                successSink.onEvent(new SuccessEvent(url, new BitmapDrawable(context.getResources(), result)));
                            }
                        } else if (failureSink != null) {
                            failureSink.onEvent(new FailureEvent(url, cause));
                        }
                    }
                });
            }
        });
    }
}
