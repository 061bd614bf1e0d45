package com.taobao.uikit.extend.feature.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renlaro.app.libraries.channel.FailureEvent;
import com.renlaro.app.libraries.channel.ImageEventSink;
import com.renlaro.app.libraries.channel.ImageProcessor;
import com.renlaro.app.libraries.channel.PhenixOptions;
import com.renlaro.app.libraries.channel.SuccessEvent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the image library's url image view (not served): loads a url (http(s), file path
 * or file://, res://id, asset://path) on a pool thread and shows it, with a placeholder while
 * loading, an error image on failure and success/failure listeners.
 */
public class TUrlImageView extends ImageView {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;
    private PhenixOptions options;
    private int placeholderResId;
    private int errorResId;
    private boolean fadeIn;
    private ImageEventSink<SuccessEvent> successSink;
    private ImageEventSink<FailureEvent> failureSink;

    public TUrlImageView(Context context) {
        super(context);
    }

    public TUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TUrlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null, options);
    }

    public void setImageUrl(String url, PhenixOptions options) {
        setImageUrl(url, null, options);
    }

    public void setImageUrl(String url, String refer) {
        setImageUrl(url, refer, options);
    }

    /**
     * A null or empty url clears the view to its placeholder.
     */
    public void setImageUrl(final String url, String refer, PhenixOptions options) {
        this.url = url;
        this.options = options;
        if (placeholderResId != 0) {
            setImageResource(placeholderResId);
        } else {
            setImageDrawable(null);
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        final Context context = getContext();
        final ImageProcessor[] processors = options == null ? null : options.getProcessors();
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = loadBitmap(context, url, processors);
                } catch (Throwable t) {
                    error = t;
                }
                final Bitmap result = bitmap;
                final Throwable cause = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(url, result, cause);
                    }
                });
            }
        });
    }

    private void onLoaded(String loadedUrl, Bitmap bitmap, Throwable cause) {
        // A later setImageUrl replaced this load: its result is dropped.
        if (!loadedUrl.equals(url)) {
            return;
        }
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            setImageDrawable(drawable);
            if (fadeIn) {
                setAlpha(0f);
                animate().alpha(1f).setDuration(200).start();
            }
            if (successSink != null) {
                successSink.onEvent(new SuccessEvent(loadedUrl, drawable));
            }
        } else {
            if (errorResId != 0) {
                setImageResource(errorResId);
            }
            if (failureSink != null) {
                failureSink.onEvent(new FailureEvent(loadedUrl, cause));
            }
        }
    }

    public String getImageUrl() {
        return url;
    }

    public void reload() {
        setImageUrl(url, null, options);
    }

    public void setPhenixOptions(PhenixOptions options) {
        this.options = options;
    }

    public void a(ImageEventSink<SuccessEvent> sink) {
        this.successSink = sink;
    }

    public void b(ImageEventSink<FailureEvent> sink) {
        this.failureSink = sink;
    }

    public void setPlaceHoldImageResId(int resId) {
        this.placeholderResId = resId;
    }

    public void setPlaceHoldForeground(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setErrorImageResId(int resId) {
        this.errorResId = resId;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /**
     * Reads and decodes the image of a url on the calling thread, then applies the processors.
     * Returns null when the bytes are no image.
     */
    public static Bitmap loadBitmap(Context context, String url, ImageProcessor[] processors) throws Exception {
        Bitmap bitmap;
        if (url.startsWith("res://")) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(url.substring(6)));
        } else if (url.startsWith("asset://")) {
            InputStream in = context.getAssets().open(url.substring(8));
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode() + " " + url);
                }
                InputStream in = connection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } else {
            bitmap = BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        }
        if (bitmap != null && processors != null) {
            for (ImageProcessor processor : processors) {
                bitmap = processor.process(bitmap);
            }
        }
        return bitmap;
    }
}
