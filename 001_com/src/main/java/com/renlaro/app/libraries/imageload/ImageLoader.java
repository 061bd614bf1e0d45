/*
 * Loads images through the shared ImageEngine, either into an ImageLoadView or detached with only
 * a callback, and holds the ImageOptions builder that configures both paths. Every load path
 * reaches init, which sets up the engine once, before it uses the engine. For an ImageLoadView,
 * loadInto clears the view's earlier request state, copies the options onto the view and hands it
 * the URL. Other ImageViews wait until they have a size. The URL-only load builds a LoadRequest,
 * applies processors and resize from the options, turns engine events into LoadCallback calls
 * through listeners, and then fetches.
 */
package com.renlaro.app.libraries.imageload;

import android.app.Application;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.youku.webp4pexode.WebpDecoder;
import com.taobao.phenix.common.d;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.ImageEngine;
import com.renlaro.app.libraries.channel.ImageEnvironment;
import com.renlaro.app.libraries.channel.ImageEventSink;
import com.renlaro.app.libraries.channel.ImageInitializer;
import com.renlaro.app.libraries.channel.ImageProcessor;
import com.renlaro.app.libraries.channel.FailureEvent;
import com.renlaro.app.libraries.channel.LoadRequest;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PhenixOptions;
import com.renlaro.app.libraries.channel.StartEvent;
import com.renlaro.app.libraries.channel.SuccessEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageLoader {
    /**
     * Receives the final result of a load. Intermediate results are not reported, and a success
     * event without a drawable is reported as a failure.
     */
    public interface LoadCallback {
        void onSuccess(String url, Drawable drawable);

        void onFailure(String url, Exception ex);
    }

    /**
     * 图片是否是动图
     *
     * @param drawable 加载的图片
     * @return true，如果是动图
     */
    public static boolean isAnimated(Drawable drawable) {
        return drawable instanceof Animatable || drawable instanceof com.taobao.phenix.animate.b;
    }

    /**
     * 加载图片
     *
     * @param imageView 加载图片的Image View
     * @param url       图片加载地址
     * @param options   加载选项
     */
    public static void load(ImageView imageView, String url, ImageOptions options) {
        // Only ImageLoadView targets get the view-based load with shape, border, placeholder and
        // callback support; any other ImageView goes to loadIntoNormalView.
        if (imageView instanceof ImageLoadView) {
            loadInto((ImageLoadView) imageView, url, options);
        } else {
            LogFacade.debugObject("ImageLoader load into non Phoenix ImageView, " + imageView);
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            // A zero width or height means the view has not been laid out yet, so the load is
            // deferred until the next layout change.
            if (width == 0 || height == 0) {
                imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The listener removes itself first so it fires once; later layout changes
                        // would otherwise start the load again.
                        imageView.removeOnLayoutChangeListener(this);
                        loadIntoNormalView(imageView, url, options);
                    }
                });
                // Requests a layout pass so the listener is called even if nothing else triggers
                // one.
                imageView.requestLayout();
            } else {
                loadIntoNormalView(imageView, url, options);
            }
        }
    }

    /**
     * 加载图片
     *
     * @param url     图片加载地址
     * @param options 加载选项
     */
    public static void load(String url, ImageOptions options) {
        init();
        // Null options mean no callback, no processors and no resize; the request still runs.
        final LoadCallback callback = (options == null) ? null : options.callback;
        LoadRequest request = ImageEngine.instance().load(url);
        if (options != null) {
            options.applyTo(request);
        }
        request.startListener(1, new ImageEventSink<StartEvent>() {
            @Override
            public boolean onEvent(StartEvent startEvent) {
                //nothing
                return false;
            }
        });
        request.successListener(new ImageEventSink<SuccessEvent>() {
            @Override
            public boolean onEvent(SuccessEvent successEvent) {
                // Events for which isIntermediate() is true are skipped, so the callback is not invoked for
                // them.
                if (callback != null && !successEvent.isIntermediate()) {
                    BitmapDrawable bitmapDrawable = successEvent.getDrawable();
                    // A final success without a drawable is reported through onFailure, with an
                    // IOException naming the URL.
                    if (bitmapDrawable == null) {
                        callback.onFailure(url, new IOException("null drawable, " + url));
                    } else {
                        callback.onSuccess(url, bitmapDrawable);
                    }
                }
                return false;
            }
        }).failureListener(new ImageEventSink<FailureEvent>() {
            @Override
            public boolean onEvent(FailureEvent failureEvent) {
                if (callback != null) {
                    // Engine failures pass no detail on here; the callback only gets a generic
                    // IOException with the URL.
                    callback.onFailure(url, new IOException("load image failed, " + url));
                }
                return false;
            }
        }).fetch();
    }

    /**
     * Wraps a drawable resource id as an image URL.
     */
    public static String resourceUrl(@DrawableRes int drawableResId) {
        // resourceUrl and fileUrl call two overloads of the same helper, chosen by the int or
        // String argument type.
        return com.taobao.phenix.request.d.a(drawableResId);
    }

    /**
     * Wraps an asset path as an image URL.
     */
    public static String assetUrl(String assetPathUri) {
        return com.taobao.phenix.request.d.b(assetPathUri);
    }

    /**
     * Wraps a file path as an image URL.
     */
    public static String fileUrl(String fileUri) {
        return com.taobao.phenix.request.d.a(fileUri);
    }


    /////////////////////////////////////////////////////////////////////
    // Private methods

    private static volatile boolean initialized;

    /**
     * Initialize the ImageEngine if not.
     */
    private static void init() {
        // Double-checked locking: the unlocked read skips the lock once setup is done, and the
        // second read inside the lock stops a thread that waited from running setup twice. Because
        // the flag is volatile, a thread that sees true also sees the finished setup.
        if (!initialized) {
            synchronized (ImageLoader.class) {
                if (!initialized) {
                    long startTime = System.currentTimeMillis();
                    // get application context
                    Application application = AppContext.getInstance().getApplication();

                    d.a(6);
                    com.taobao.tao.image.d.a(6);
                    // The engine gets the application before ImageInitializer.setup and
                    // ImageEnvironment.setup run, and build is called only after both.
                    ImageEngine.instance().with(application);
                    ImageInitializer.setup(application);

                    ImageEnvironment.setup();

                    ImageEngine.instance().build();

                    // register webp decoder
                    com.taobao.pexode.c.a(ImageEngine.instance().bytesPoolBuilder().getContext());
                    com.taobao.pexode.c.a(new WebpDecoder());
                    com.taobao.pexode.c.a(application);

                    // finishSetup is the last setup call and comes after the decoders are
                    // registered.
                    ImageInitializer.finishSetup();

                    // The flag is set only after every step returns, so an exception during setup
                    // leaves it false and the next load retries the whole setup.
                    LogFacade.debugObject("ImageLoader init time=" + (System.currentTimeMillis() - startTime));
                    // mark phoenix already initialized
                    initialized = true;
                }
            }
        }
    }

    private static void loadInto(final ImageLoadView view, String url, ImageOptions options) {
        init();
        // Clears the URL, both event sinks, the placeholder, the error image, fade-in and the
        // options left by an earlier load, so a reused view keeps no previous callback. Circle,
        // corner radius, border and scale type are not cleared here; they keep earlier values
        // unless the options set them.
        view.setImageUrl(null);
        view.a((ImageEventSink<SuccessEvent>) null);
        view.b((ImageEventSink<FailureEvent>) null);
        view.setPlaceHoldImageResId(0);
        view.setErrorImageResId(0);
        view.setFadeIn(false);
        view.setPhenixOptions(null);
        // Without options only the URL is set after the reset, so the view loads with no
        // placeholder, error image, fade or callback.
        if (options == null) {
            // normal options
            view.setImageUrl(url);
        } else {
            view.setFadeIn(options.fadeIn);
            // centerCrop can only switch the scale type to CENTER_CROP; false leaves the view's
            // current scale type.
            if (options.centerCrop) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            view.setErrorImageResId(options.errorResId);
            // A placeholder drawable wins over a placeholder resource id; with neither set,
            // resource id 0 is passed.
            if (options.placeholderDrawable != null) {
                view.setPlaceHoldForeground(options.placeholderDrawable);
            } else {
                view.setPlaceHoldImageResId(options.placeholderResId);
            }
            // The sinks are installed only when there is a callback, so without one both stay null
            // after the reset.
            final LoadCallback callback = options.callback;
            if (callback != null) {
                view.a(new ImageEventSink<SuccessEvent>() {
                    @Override
                    public boolean onEvent(SuccessEvent evt) {
                        // Same rule as the detached load: intermediate results are ignored and a
                        // missing drawable becomes onFailure, here with a plain Exception instead
                        // of an IOException.
                        if (!evt.isIntermediate()) {
                            BitmapDrawable drawable = evt.getDrawable();
                            if (drawable != null) {
                                callback.onSuccess(url, drawable);
                            } else {
                                callback.onFailure(url, new Exception("null drawable"));
                            }
                        }
                        return false;
                    }
                });
                view.b(new ImageEventSink<FailureEvent>() {
                    @Override
                    public boolean onEvent(FailureEvent evt) {
                        callback.onFailure(url, new Exception("Image load failed"));
                        return false;
                    }
                });
            }
            // A null field means the option was not chosen and the view's current value stays.
            // Whenever the builder turns circle on, it also sets cornerRadius to 0.
            if (options.circle != null) {
                // circle or corner view
                view.setCircle(options.circle);
            }
            if (options.cornerRadius != null) {
                view.setCornerRadius(options.cornerRadius);
            }
            // A border is applied only when both width and colour are present; border and
            // circleBorder always set both.
            if (options.borderWidth != null && options.borderColor != null) {
                view.setBorder(options.borderWidth, options.borderColor);
            }
            // toPhenixOptions returns null when no blur is set, and the view then loads with no
            // processors.
            view.setImageUrl(url, options.toPhenixOptions());
        }
    }

    private static void loadIntoNormalView(ImageView imageView, final String url, ImageOptions options) {
        init();
        LogFacade.debugObject("ImageLoader load into normal ImageView size=" + imageView.getWidth() + "x" + imageView.getHeight());
    }

    /**
     * Builder whose setters return this for chaining. The boxed nullable fields tell "not set"
     * apart from values such as 0 or false, and loadInto uses that to decide whether to touch the
     * view.
     */
    public static class ImageOptions implements Cloneable {
        private String url;
        private LoadCallback callback;
        private int placeholderResId;
        private Drawable placeholderDrawable;
        private int errorResId;
        private boolean fadeOut;
        private boolean fadeIn;
        private int blurRadius;
        private int resizeWidth;
        private int resizeHeight;
        private boolean centerCrop;

        @Nullable
        private Integer cornerRadius;
        @Nullable
        private Boolean circle;
        @Nullable
        private Integer borderColor;
        @Nullable
        private Float borderWidth;

        /**
         * Returns the result of copy rather than Object.clone, so no CloneNotSupportedException is
         * thrown.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public ImageOptions placeholder(Drawable drawable) {
            this.placeholderDrawable = drawable;
            return this;
        }

        public ImageOptions placeholder(int resId) {
            this.placeholderResId = resId;
            return this;
        }

        public ImageOptions error(int resId) {
            this.errorResId = resId;
            return this;
        }

        public ImageOptions callback(LoadCallback callback) {
            this.callback = callback;
            return this;
        }

        public ImageOptions fadeIn(boolean fadeIn) {
            this.fadeIn = fadeIn;
            return this;
        }

        public ImageOptions centerCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        public ImageOptions blur(int radius) {
            this.blurRadius = radius;
            return this;
        }

        public ImageOptions resize(int width, int height) {
            this.resizeWidth = width;
            this.resizeHeight = height;
            return this;
        }

        /**
         * A positive radius turns circle off; 0 or a negative radius leaves circle unchanged.
         */
        public ImageOptions cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            if (cornerRadius > 0) {
                this.circle = false;
            }
            return this;
        }

        /**
         * Turning the circle on sets the corner radius to 0; turning it off leaves the radius as
         * it was.
         */
        public ImageOptions circle(boolean circle) {
            this.circle = circle;
            if (circle) {
                this.cornerRadius = 0;
            }
            return this;
        }

        public ImageOptions circleBorder(boolean circle, @ColorInt int borderColor, float borderWidthDp) {
            this.circle = circle;
            this.borderColor = borderColor;
            this.borderWidth = borderWidthDp;
            if (circle) {
                this.cornerRadius = 0;
            }
            return this;
        }

        public ImageOptions border(@ColorInt int borderColor, float borderWidthDp) {
            this.borderColor = borderColor;
            this.borderWidth = borderWidthDp;
            return this;
        }

        /**
         * The new object shares the same callback and placeholder drawable instances; only the
         * field references are copied.
         */
        public ImageOptions copy() {
            ImageOptions options = new ImageOptions();
            options.url = this.url;
            options.callback = this.callback;
            options.placeholderResId = this.placeholderResId;
            options.errorResId = this.errorResId;
            options.fadeOut = this.fadeOut;
            options.fadeIn = this.fadeIn;
            options.cornerRadius = this.cornerRadius;
            options.circle = this.circle;
            options.blurRadius = this.blurRadius;
            options.borderWidth = this.borderWidth;
            options.borderColor = this.borderColor;
            options.placeholderDrawable = this.placeholderDrawable;
            options.centerCrop = this.centerCrop;
            return options;
        }

        /**
         * Only processors go into PhenixOptions; resize reaches the engine only through applyTo on
         * the detached load path.
         */
        private final PhenixOptions toPhenixOptions() {
            PhenixOptions phenixOptions = null;
            List<ImageProcessor> processors = createProcessors();
            if (!processors.isEmpty()) {
                phenixOptions = new PhenixOptions();
                phenixOptions.setProcessors(processors.toArray(new ImageProcessor[processors.size()]));
            }
            return phenixOptions;
        }

        private final LoadRequest applyTo(LoadRequest request) {
            List<ImageProcessor> processors = createProcessors();
            if (processors.size() > 0) {
                request.setProcessors(processors.toArray(new ImageProcessor[processors.size()]));
            }
            // Resize needs both sides to be positive, so a single positive side is ignored; no
            // target view is passed.
            if (resizeWidth > 0 && resizeHeight > 0) {
                request.resize((View) null, resizeWidth, resizeHeight);
            }
            return request;
        }

        private final List<ImageProcessor> createProcessors() {
            List<ImageProcessor> processors = new ArrayList<>();
            // Blur is the only processor. A radius of 0 or less gives an empty list, which both
            // callers treat as having no processors.
            if (blurRadius > 0) {
                processors.add(new com.taobao.phenix.compat.effects.a(ImageEngine.instance().getContext(), blurRadius));
            }
            return processors;
        }
    }
}
