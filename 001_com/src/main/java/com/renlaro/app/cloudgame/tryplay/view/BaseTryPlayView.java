/*
 * Base class for the try-play panels shown inside a FrameLayout. Each subclass inflates its
 * content and calls initLayout, which sizes the panel, anchors it to the right and hides it.
 * showWithAnimation then slides the panel in from past the right edge. Subclasses handle clicks
 * themselves and report them to clickListener.
 */
package com.renlaro.app.cloudgame.tryplay.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.TryPlayActionListener;
import com.renlaro.app.libraries.uikit.ptr.EaseInterpolator;

public abstract class BaseTryPlayView extends LinearLayout implements View.OnClickListener {

    protected TryPlayActionListener clickListener;

    public BaseTryPlayView(Context context) {
        super(context);
    }

    public BaseTryPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTryPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemClickListener(TryPlayActionListener listener) {
        this.clickListener = listener;
    }

    /**
     * Does nothing when the view has no ViewGroup parent, so calling it twice is harmless.
     */
    public void removeFromParent() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(this);
        }
    }

    /**
     * Makes the panel 160dp wide, centres it vertically against the right edge with a 24dp margin,
     * and hides it until showWithAnimation. The cast in showWithAnimation relies on these params
     * still being FrameLayout.LayoutParams.
     */
    protected void initLayout() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                DensityUtil.dpToPx(getContext(), 160),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lp.rightMargin = DensityUtil.dpToPx(getContext(), 24);
        setLayoutParams(lp);
        setVisibility(GONE);
    }

    /**
     * Animates rightMargin from -160dp, where the 160dp-wide panel sits fully past the right edge,
     * to 24dp over 280 ms. Each frame writes the margin and calls requestLayout so the parent
     * moves the panel. The panel becomes visible at the start because initLayout left it GONE.
     */
    public void showWithAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt(
                DensityUtil.dpToPx(getContext(), -160),
                DensityUtil.dpToPx(getContext(), 24)
        );
        animator.setDuration(280);
        animator.setInterpolator(new EaseInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((FrameLayout.LayoutParams)getLayoutParams()).rightMargin = (int) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
