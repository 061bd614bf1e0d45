/*
 * Displays an image whose zoom and pan follow touch gestures, with a controller suited to use
 * inside a pager. Touches go to the controller, and each state change or reset it reports is
 * turned into the image matrix, which the view draws with because its scale type is MATRIX. Size
 * changes set the controller's viewport and reset its state. A new drawable updates the image size
 * in the settings and rescales the current state when both the old and new sizes are known. Two
 * clip helpers wrap drawing so content clipping and bounds clipping can be applied.
 */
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
import com.alexvasilkov.gestures.GestureControllerForPager;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.alexvasilkov.gestures.utils.ClipHelper;
import com.alexvasilkov.gestures.utils.CropUtils;
import com.alexvasilkov.gestures.views.interfaces.AnimatorView;
import com.alexvasilkov.gestures.views.interfaces.ClipBounds;
import com.alexvasilkov.gestures.views.interfaces.ClipView;
import com.alexvasilkov.gestures.views.interfaces.GestureView;
import com.renlaro.app.libraries.imageload.ImageLoadView;

/**
 * 缩放控件
 */
public class GestureImageView extends ImageLoadView implements ClipView,
        ClipBounds, GestureView, AnimatorView {

    /**
     * Content clipping takes an animation progress through clipView, while the overlay helper
     * clips to plain bounds through clipBounds.
     */
    private final ClipHelper contentDrawHelper = new ClipHelper(this);
    private final ClipHelper overlayDrawHelper = new ClipHelper(this);

    private final Matrix imageMatrix = new Matrix(); // 用于将手势状态应用到图片的Matrix

    /**
     * Declared without an initializer, so a controller created by ensureController during a
     * superclass constructor is not overwritten when this class's field initializers run.
     */
    private GestureControllerForPager controller;
    private ViewPositionAnimator positionAnimator;

    public GestureImageView(final Context context) {
        this(context, null, 0);
    }

    public GestureImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        ensureController();
        controller.getSettings().initFromAttributes(context, attrs);
        // Both ordinary state changes and resets re-apply the matrix, so the displayed image
        // follows the controller's current state.
        controller.addOnStateChangeListener(new GestureController.OnStateChangeListener() {
            @Override
            public void onStateChanged(State state) {
                applyMatrix(state);
            }

            @Override
            public void onStateReset(State oldState, State newState) {
                applyMatrix(newState);
            }
        });

        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Lazy creation lets both the constructor and setImageDrawable, which may run earlier from a
     * superclass constructor, rely on a controller existing.
     */
    private void ensureController() {
        if (controller == null) {
            controller = new GestureControllerForPager(this);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Pre-draw steps run overlay then content, and post-draw steps run in reverse, so the
        // content clip is nested inside the overlay clip.
        overlayDrawHelper.onPreDraw(canvas);
        contentDrawHelper.onPreDraw(canvas);
        super.draw(canvas);
        contentDrawHelper.onPostDraw(canvas);
        overlayDrawHelper.onPostDraw(canvas);
    }

    @Override
    public GestureControllerForPager getController() {
        return controller;
    }

    @Override
    public ViewPositionAnimator getPositionAnimator() {
        // Created on first request and reused afterwards.
        if (positionAnimator == null) {
            positionAnimator = new ViewPositionAnimator(this);
        }
        return positionAnimator;
    }

    @Override
    public void clipView(@Nullable RectF crop, float progress) {
        contentDrawHelper.clipView(crop, progress);
    }

    @Override
    public void clipBounds(@Nullable RectF rect) {
        // Progress is always passed as 0 for bounds clipping.
        overlayDrawHelper.clipView(rect, 0f);
    }

    /**
     * Passes the captured bitmap to the callback if a drawable is set.
     *
     * @deprecated Use {@link #captureBitmap()} instead
     */
    @Deprecated
    public void captureBitmapAsync(BitmapCallback callback) {
        // With no drawable the callback is never invoked; otherwise it runs synchronously on the
        // calling thread.
        if (getDrawable() != null) {
            callback.onBitmapReady(captureBitmap());
        }
    }

    /**
     * Captures current drawable into a bitmap with applied image transformations.
     */
    @Nullable
    public Bitmap captureBitmap() {
        return CropUtils.crop(getDrawable(), controller);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Every touch event is handed to the controller, and its result decides whether the event
        // counts as consumed.
        return controller.onTouch(this, event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The viewport excludes padding: w=1080 with 20px left and right padding gives vw=1040.
        final int vw = w - getPaddingLeft() - getPaddingRight();
        final int vh = h - getPaddingTop() - getPaddingBottom();

        controller.getSettings().setViewport(vw, vh);
        controller.resetState();
    }

    @Override
    public void setImageResource(int resourceId) {
        setImageDrawable(getDrawableCompat(getContext(), resourceId));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        ensureController();
        Settings settings = controller.getSettings();
        final float prevW = settings.getImageW();
        final float prevH = settings.getImageH();

        // A null drawable sets the size to zero; drawables reporting -1 for an intrinsic dimension
        // take the movement area size instead.
        if (drawable == null) {
            settings.setImage(0, 0);
        } else if (drawable.getIntrinsicWidth() == -1 || drawable.getIntrinsicHeight() == -1) {
            settings.setImage(settings.getMovementAreaW(), settings.getMovementAreaH());
        } else {
            settings.setImage(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        final float imgW = settings.getImageW();
        final float imgH = settings.getImageH();

        // If the old or new size is zero, no ratio exists. The state is refreshed through resetState()
        // rather than rescaled.
        if (!(imgW > 0f && imgH > 0f && prevW > 0f && prevH > 0f)) {
            controller.resetState();
            return;
        }

        // Ratio between previous and new image size.
        final float fitZoom = Math.min(prevW / imgW, prevH / imgH);
        // Example: a previous size of 1000x500 and a new size of 500x250 give min(2, 2) = 2, the
        // factor passed as the temporary zoom patch.
        controller.getStateController().setTempZoomPatch(fitZoom);

        // The ratio set just before is used only by this updateState() call. It is reset to 0
        // straight after so later updates are not scaled.
        controller.updateState();
        controller.getStateController().setTempZoomPatch(0f);
    }

    protected void applyMatrix(State state) {
        // The shared matrix is overwritten with the state's transform on each change instead of a
        // new one being allocated, and setImageMatrix takes effect because the scale type is
        // MATRIX.
        state.get(imageMatrix);
        setImageMatrix(imageMatrix);
    }

    private static Drawable getDrawableCompat(Context context, @DrawableRes int resourceId) {
        // Context.getDrawable exists from API 21; older versions fall back to the deprecated
        // Resources call.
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
