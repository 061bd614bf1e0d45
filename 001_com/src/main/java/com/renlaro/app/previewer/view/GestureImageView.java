package com.renlaro.app.previewer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.b;
import com.alexvasilkov.gestures.d;
import com.renlaro.app.libraries.channel.GestureHost;
import com.renlaro.app.libraries.channel.GestureTransformListener;
import com.renlaro.app.libraries.channel.ImageCaptureUtil;
import com.renlaro.app.libraries.channel.PositionAnimator;
import com.renlaro.app.libraries.channel.TransformOwner;
import com.renlaro.app.libraries.channel.ViewDrawHelper;
import com.renlaro.app.libraries.channel.ViewportListener;
import com.renlaro.app.libraries.imageload.ImageLoadView;

/**
 * 缩放控件
 */
public class GestureImageView extends ImageLoadView implements GestureTransformListener,
        ViewportListener, GestureHost, TransformOwner {

    private final ViewDrawHelper contentDrawHelper = new ViewDrawHelper(this);
    private final ViewDrawHelper overlayDrawHelper = new ViewDrawHelper(this);

    private final Matrix imageMatrix = new Matrix(); // 用于将手势状态应用到图片的Matrix

    private b controller;
    private PositionAnimator positionAnimator;

    public GestureImageView(final Context context) {
        this(context, null, 0);
    }

    public GestureImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        ensureController();
        controller.a().a(context, attrs);
        controller.a(new GestureController.d() {
            @Override
            public void a(d state) {
                applyMatrix(state);
            }

            @Override
            public void a(d oldState, d newState) {
                applyMatrix(newState);
            }
        });

        // The gesture state reaches the image only through setImageMatrix, which takes effect only
        // with the MATRIX scale type.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    private void ensureController() {
        if (controller == null) {
            controller = new b(this);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The overlay helper wraps the content helper. Pre-draw calls go overlay then content, and
        // post-draw calls go in reverse, so their canvas changes nest.
        overlayDrawHelper.onPreDraw(canvas);
        contentDrawHelper.onPreDraw(canvas);
        super.draw(canvas);
        contentDrawHelper.onPostDraw(canvas);
        overlayDrawHelper.onPostDraw(canvas);
    }

    @Override
    public b getController() {
        return controller;
    }

    @Override
    public PositionAnimator getPositionAnimator() {
        if (positionAnimator == null) {
            positionAnimator = new PositionAnimator(this);
        }
        return positionAnimator;
    }

    @Override
    public void onAnimateTransform(@Nullable RectF crop, float progress) {
        contentDrawHelper.update(crop, progress);
    }

    @Override
    public void onAnimateRect(@Nullable RectF rect) {
        overlayDrawHelper.update(rect, 0f);
    }

    /**
     * Passes the captured bitmap to the callback if a drawable is set.
     *
     * @deprecated Use {@link #captureBitmap()} instead
     */
    @Deprecated
    public void captureBitmapAsync(BitmapCallback callback) {
        if (getDrawable() != null) {
            // The callback runs synchronously on the calling thread. When there is no drawable it
            // is never called.
            callback.onBitmapReady(captureBitmap());
        }
    }

    /**
     * Captures current drawable into a bitmap with applied image transformations.
     */
    @Nullable
    public Bitmap captureBitmap() {
        return ImageCaptureUtil.captureBitmap(getDrawable(), controller);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return controller.onTouch(this, event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The viewport excludes padding. For example, w=1080 with 20 px left and right padding
        // gives vw=1040.
        final int vw = w - getPaddingLeft() - getPaddingRight();
        final int vh = h - getPaddingTop() - getPaddingBottom();

        controller.a().a(vw, vh);
        controller.e();
    }

    @Override
    public void setImageResource(int resourceId) {
        setImageDrawable(getDrawableCompat(getContext(), resourceId));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        // This may run from the superclass constructor before this class's constructor body. The
        // field has no initializer, so a controller created here is kept afterwards.
        ensureController();
        Settings settings = controller.a();
        final float prevW = settings.i();
        final float prevH = settings.j();

        if (drawable == null) {
            settings.c(0, 0);
        } else if (drawable.getIntrinsicWidth() == -1 || drawable.getIntrinsicHeight() == -1) {
            settings.c(settings.g(), settings.h());
        } else {
            settings.c(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        final float imgW = settings.i();
        final float imgH = settings.j();

        // If the old or new size is zero, no ratio exists. The state is refreshed through e()
        // rather than rescaled.
        if (!(imgW > 0f && imgH > 0f && prevW > 0f && prevH > 0f)) {
            controller.e();
            return;
        }

        // Ratio between previous and new image size.
        final float fitZoom = Math.min(prevW / imgW, prevH / imgH);
        controller.c().a(fitZoom);

        // The ratio set just before is used only by this d() call. It is reset to 0 straight after
        // so later updates are not scaled.
        controller.d();
        controller.c().a(0f);
    }

    protected void applyMatrix(d state) {
        state.a(imageMatrix);
        setImageMatrix(imageMatrix);
    }

    private static Drawable getDrawableCompat(Context context, @DrawableRes int resourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resourceId);
        } else {
            //noinspection deprecation
            return context.getResources().getDrawable(resourceId);
        }
    }

    @Deprecated
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

}
