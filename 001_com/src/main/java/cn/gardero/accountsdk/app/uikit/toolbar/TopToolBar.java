/*
 * Vertical title bar with close and cancel buttons, a title and a top spacer that can reserve room
 * for the status bar. Every constructor runs init, which inflates account_top_toolbar into this
 * view and caches the child views, the status bar height and the bar height. setStatusBarEnabled
 * sizes the spacer. setTranslationProgress and getToolBarHeight add the status bar height only
 * while it is enabled. Clicks on the two buttons go to the single registered listener, if any.
 */
package cn.gardero.accountsdk.app.uikit.toolbar;

import cn.gardero.accountsdk.app.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


public class TopToolBar extends LinearLayout implements View.OnClickListener {

    /**
     * Default background, white, restored by resetBackgroundColor.
     */
    @ColorInt
    private int backgroundColor;
    protected View spaceView;
    protected View rootView;
    private ImageView closeButton;
    private View cancelButton;
    private TextView titleView;
    private BarClickListener barClickListener;
    protected boolean statusBarEnabled = false;
    protected int statusBarHeight;
    protected int toolBarHeight;

    public TopToolBar(Context context) {
        super(context);
        init(context);
    }

    public TopToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopToolBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    @CallSuper
    public void init(Context context) {
        backgroundColor = ContextCompat.getColor(context, android.R.color.white);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context)
                .inflate(R.layout.account_top_toolbar, this, true);
        statusBarHeight = getStatusBarHeight(context);
        toolBarHeight = getResources().getDimensionPixelSize(R.dimen.ac_tool_bar_height);

        spaceView = findViewById(R.id.ac_tool_bar_space);
        if (spaceView == null) {
            // Only the spacer is checked here; the layout must also contain the close, cancel and
            // title views, since their listeners and text are set without null checks.
            throw new IllegalStateException("need spaceView with id R.id.tool_bar_space");
        }

        // rootView is this bar itself, so background and height changes apply to the whole bar.
        rootView = (View) this;
        closeButton = (ImageView) findViewById(R.id.ac_tool_bar_close);
        closeButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.ac_tool_bar_cancel);
        cancelButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.ac_tool_bar_title);

        rootView.setBackgroundColor(backgroundColor);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setStatusBarEnabled(boolean statusBarEnabled) {
        // Below KitKat the call returns before storing the flag, so statusBarEnabled keeps its
        // previous value and the spacer keeps its height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
        // Without layout params the flag is likewise left unchanged.
        if (layoutParams == null) {
            return;
        }

        this.statusBarEnabled = statusBarEnabled;
        if (this.statusBarEnabled) {
            layoutParams.height = statusBarHeight;
        } else {
            layoutParams.height = 0;
        }

        spaceView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ac_tool_bar_close) {
            dispatchClose(v);
        } else if (v.getId() == R.id.ac_tool_bar_cancel) {
            dispatchCancel(v);
        }
    }

    protected void dispatchCancel(View cancelButton) {
        if (barClickListener != null) {
            barClickListener.onCancel(cancelButton);
        }
    }

    protected void dispatchClose(View closeBtn) {
        if (barClickListener != null) {
            barClickListener.onClose(closeBtn);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setBtnCloseVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    public void setCancelVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
    }

    public void setBgAlpha(float alpha) {
        if (rootView.getBackground() != null) {
            // alpha is expected in 0..1 and is scaled to 0..255 with truncation: 0.5 gives 127.
            rootView.getBackground().setAlpha((int) (alpha * 255.0f));
        }
    }

    public void setBgColor(@ColorInt int color) {
        rootView.setBackgroundColor(color);
    }

    public void resetBackgroundColor() {
        rootView.setBackgroundColor(backgroundColor);
    }

    public void setBgColorRes(@ColorRes int colorRes) {
        rootView.setBackgroundColor(getContext().getResources().getColor(colorRes));
    }

    public void setTranslationProgress(float progress) {
        // Collapses the bar part linearly while keeping the status bar strip: with toolBarHeight
        // 144, statusBarHeight 72 and the bar enabled, progress 0 gives 216, 0.5 gives 144 and 1
        // gives 72. The view must already have layout params.
        int height = (int) (toolBarHeight * (1.0f - progress)
                + (statusBarEnabled ? statusBarHeight : 0));
        rootView.getLayoutParams().height = height;
        rootView.requestLayout();
    }

    public int getToolBarHeight() {
        // Matches the height that setTranslationProgress sets at progress 0.
        return toolBarHeight + (statusBarEnabled ? statusBarHeight : 0);
    }

    private boolean hasTranslucentFlag(Window window) {
        boolean result = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        return result;
    }

    public int getStatusBarHeight(Context context) {
        try {
            // Reads the resource id from the platform's internal dimen class by reflection and
            // resolves it to pixels. Any failure prints the trace and yields 0, which leaves the
            // spacer at zero height even when enabled.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object)
                    .toString());
            return context.getResources()
                    .getDimensionPixelSize(height);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Accepts only BarClickListenerAdapter subclasses. A new call replaces the previous listener,
     * and the dispatch methods do nothing when none is set.
     */
    public void setBarClickListener(TopToolBar.BarClickListenerAdapter barClickListener) {
        this.barClickListener = barClickListener;
    }

    public interface BarClickListener {
        void onClose(View closeBtn);

        void onCancel(View cancelButton);
    }

    /**
     * Empty defaults, so a listener overrides only the callback it needs.
     */
    public abstract static class BarClickListenerAdapter implements BarClickListener {
        @Override
        public void onClose(View closeBtn) {
        }

        @Override
        public void onCancel(View cancelButton) {

        }
    }
}
