/*
 * Dialog that lays a full-screen root over the window, with a scrim view behind a centered content
 * frame. The setContentView and addContentView overrides place views into the content frame rather
 * than the window, and findViewById searches only that frame. Touches reaching the root, such as
 * taps on the scrim, cancel the dialog on ACTION_DOWN when outside-touch cancel is on, while the
 * clickable content frame consumes its own touches.
 */
package com.renlaro.app.businessbase.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.ColorRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.LogFacade;

public class TranslucentDialog extends BaseDialog implements View.OnTouchListener {

    protected final View scrimView;
    private final FrameLayout rootLayout;
    private final FrameLayout contentLayout;

    public TranslucentDialog(Context context) {
        this(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public TranslucentDialog(Context context, int themeId) {
        super(context, themeId);
        rootLayout = new FrameLayout(context);
        // Clickable so touches landing on the root are consumed by it; its touch listener is this
        // dialog.
        rootLayout.setClickable(true);
        rootLayout.setClipChildren(false);
        rootLayout.setOnTouchListener(this);
        // super is called directly because the overrides below would put rootLayout into
        // contentLayout, which does not exist yet.
        super.setContentView(rootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        scrimView = new View(context);
        // Transparent until setScrimColor or setScrimResource tints it.
        scrimView.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams scrimParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(scrimView, scrimParams);

        contentLayout = new FrameLayout(context);
        // Clickable so taps on the content are consumed there and never reach the root's cancel
        // check.
        contentLayout.setClickable(true);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        rootLayout.addView(contentLayout, contentParams);
    }

    public void setScrimColor(@ColorInt int color) {
        scrimView.setBackgroundColor(color);
    }

    public void setScrimResource(@ColorRes int resid) {
        scrimView.setBackgroundResource(resid);
    }

    /**
     * Set only through setCanceledOnTouchOutside and false until then, so outside touches do
     * nothing by default.
     */
    private boolean canceledOnTouchOutside;

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        canceledOnTouchOutside = cancel;
    }

    @Override
    public void setContentView(@NonNull View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(@LayoutRes int viewId) {
        final LayoutInflater inflater = getLayoutInflater();
        // Inflated against contentLayout so the root's layout params resolve as FrameLayout
        // params, but not attached; the next call attaches it.
        View contentView = inflater.inflate(viewId, contentLayout, false);
        setContentView(contentView, null);
    }

    @Override
    public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
        // Replaces any existing content; addContentView appends instead.
        contentLayout.removeAllViews();
        if (null == params) {
            contentLayout.addView(view);
        } else {
            contentLayout.addView(view, params);
        }
    }

    @Override
    public void addContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
        if (null == params) {
            contentLayout.addView(view);
        } else {
            contentLayout.addView(view, params);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findViewById(int id) {
        // Views outside contentLayout, such as the scrim, are not found here.
        return (T) contentLayout.findViewById(id);
    }


    @Override
    public void dismiss() {
        try {
            // Exceptions from dismissing are logged as warnings and not rethrown.
            super.dismiss();
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (canceledOnTouchOutside
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            cancel();
            // Returning true consumes the DOWN so the root does not also handle it as a click.
            return true;
        }
        return false;
    }
}
