package cn.gardero.hradapter.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.ViewCallback;

/**
 * 视图辅助工具代理类, 封装View的一些操作方法, 避免{@code ...findViewById();...setViewAttr();}的方式
 *
 */
public class ViewHelper {

    private final Context           context;
    /**
     * This is a cache of looked-up child views keyed by id. Misses are stored as null and looked
     * up again next time.
     */
    private final SparseArray<View> views;
    private       View              rootView;

    public ViewHelper(Context context, View rootView) {
        this.context = context;
        this.views = new SparseArray<>();
        this.rootView = rootView;
    }

    /**
     * 获取View, 比type cast更安全更方便
     *
     * @param viewId view id
     * @param <T>    view type
     * @return view
     */
    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

    /**
     * The cached view is cast without a check. A wrong expected type fails with ClassCastException
     * where the result is used, and a missing id gives a NullPointerException in the setters.
     */
    protected <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Will set the text of a TextView.
     *
     * @param viewId
     * @param text
     * @return
     */
    public ViewHelper setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * Will set image of an ImageView from a resource id.
     *
     * @param viewId
     * @param imageResId
     * @return
     */
    public ViewHelper setImageResource(int viewId, int imageResId) {
        ImageView view = findView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /**
     * Will set background color of a view.
     *
     * @param viewId
     * @param color
     * @return
     */
    public ViewHelper setBackgroundColor(int viewId, int color) {
        View view = findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    /**
     * Will set background of a view.
     *
     * @param viewId
     * @param backgroundRes
     * @return
     */
    public ViewHelper setBackgroundResource(int viewId, int backgroundRes) {
        View view = findView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * Will set text color of a TextView.
     *
     * @param viewId
     * @param textColor
     * @return
     */
    public ViewHelper setTextColor(int viewId, int textColor) {
        TextView view = findView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /**
     * Will set text color of a TextView by a color resource id.
     *
     * @param viewId
     * @param textColorRes
     * @return
     */
    public ViewHelper setTextColorRes(int viewId, int textColorRes) {
        TextView view = findView(viewId);
        // Resources.getColor(int) ignores theme attributes on newer platforms.
        view.setTextColor(context.getResources().getColor(textColorRes));
        return this;
    }

    /**
     * Will set the image of an ImageView from a drawable.
     *
     * @param viewId
     * @param drawable
     * @return
     */
    public ViewHelper setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    /**
     * 将ImageView交给回调处理, 例如由图片加载库加载图片
     *
     * @param viewId   ID of the view
     * @param callback 图像设置回调
     * @return {@link ViewHelper}
     */
    public ViewHelper applyImage(int viewId, @NonNull ViewCallback<ImageView> callback) {
        ImageView view = findView(viewId);
        callback.onValue(view);
        return this;
    }

    /**
     * Will set the image of an ImageView from a bitmap.
     *
     * @param viewId
     * @param imageDrawable
     * @return
     */
    public ViewHelper setImageBitmap(int viewId, Bitmap imageDrawable) {
        ImageView view = findView(viewId);
        view.setImageBitmap(imageDrawable);
        return this;
    }

    /**
     * Sets the alpha of a view.
     * Alpha between 0-1.
     */
    @SuppressLint("NewApi")
    public ViewHelper setAlpha(int viewId, float value) {
        // The alpha property only exists from Honeycomb on. Older devices use a zero-length alpha
        // animation that is kept after it ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            findView(viewId).setAlpha(value);
        } else {
            // Pre-honeycomb hack to set Alpha value
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            findView(viewId).startAnimation(alpha);
        }
        return this;
    }

    /**
     * @see android.view.View#setVisibility(int)
     */
    public ViewHelper setVisible(int viewId, boolean visible) {
        // false maps to GONE, not INVISIBLE, so the view also gives up its layout space.
        findView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Add links into a TextView.
     *
     * @param viewId The id of the TextView to linkify.
     * @return The ViewHelper object.
     */
    public ViewHelper linkify(int viewId) {
        TextView view = findView(viewId);
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    public ViewHelper setTypeface(int viewId, Typeface typeface) {
        TextView view = findView(viewId);
        view.setTypeface(typeface);
        // The subpixel flag is added to the existing flags, so earlier paint flags are kept.
        view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        return this;
    }

    /**
     * A varargs form that applies the same typeface and flag to each id. An empty list does
     * nothing.
     */
    public ViewHelper setTypeface(Typeface typeface, int... viewIds) {
        for (int viewId : viewIds) {
            TextView view = findView(viewId);
            view.setTypeface(typeface);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    /**
     * Sets the progress of a ProgressBar.
     *
     * @param viewId   The view id.
     * @param progress The progress.
     * @return The ViewHelper object.
     */
    public ViewHelper setProgress(int viewId, int progress) {
        ProgressBar view = findView(viewId);
        view.setProgress(progress);
        return this;
    }

    /**
     * Sets the progress and max of a ProgressBar.
     *
     * @param viewId   The view id.
     * @param progress The progress.
     * @param max      The max value of a ProgressBar.
     * @return The ViewHelper object.
     */
    public ViewHelper setProgressWithMax(int viewId, int progress, int max) {
        ProgressBar view = findView(viewId);
        // Max is set before progress, so a progress above the old max is not clamped.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public ViewHelper setMax(int viewId, int max) {
        ProgressBar view = findView(viewId);
        view.setMax(max);
        return this;
    }


    /**
     * Sets the rating (the number of stars filled) of a RatingBar.
     *
     * @param viewId The view id.
     * @param rating The rating.
     * @return The ViewHelper object.
     */
    public ViewHelper setRating(int viewId, float rating) {
        RatingBar view = findView(viewId);
        view.setRating(rating);
        return this;
    }

    /**
     * Sets the rating (the number of stars filled) and max of a RatingBar.
     *
     * @param viewId     The view id.
     * @param rating     The rating.
     * @param max        The range of the RatingBar to 0...max.
     * @return The ViewHelper object.
     */
    public ViewHelper setRatingWithMax(int viewId, float rating, int max) {
        RatingBar view = findView(viewId);
        // Max is set before rating, so the rating is not clamped against the old range.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    /**
     * Sets the tag of the view.
     *
     * @param viewId   The view id.
     * @param tag      The tag;
     * @return The ViewHelper object.
     */
    public ViewHelper setTag(int viewId, Object tag) {
        View view = findView(viewId);
        view.setTag(tag);
        return this;
    }

    /**
     * Sets the tag of the view.
     *
     * @param viewId  The view id.
     * @param key     The key of tag;
     * @param tag     The tag;
     * @return The ViewHelper object.
     */
    public ViewHelper setTag(int viewId, int key, Object tag) {
        View view = findView(viewId);
        view.setTag(key, tag);
        return this;
    }

    /**
     * Sets the checked status of a checkable.
     *
     * @param viewId  The view id.
     * @param checked The checked status;
     * @return The ViewHelper object.
     */
    public ViewHelper setChecked(int viewId, boolean checked) {
        // The view must implement Checkable, or the cast throws ClassCastException.
        Checkable view = (Checkable) findView(viewId);
        view.setChecked(checked);
        return this;
    }

    /**
     * Sets the adapter of a adapter view.
     *
     * @param viewId  The view id.
     * @param adapter The adapter;
     * @return The ViewHelper object.
     */
    public ViewHelper setAdapter(int viewId, Adapter adapter) {
        AdapterView view = findView(viewId);
        view.setAdapter(adapter);
        return this;
    }

    public ViewHelper setOnClickListener(int viewId,
                                         View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHelper setOnTouchListener(int viewId,
                                         View.OnTouchListener listener) {
        View view = findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public ViewHelper setOnLongClickListener(int viewId,
                                             View.OnLongClickListener listener) {
        View view = findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    public View getRootView() {
        return rootView;
    }
}
