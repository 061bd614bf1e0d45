/*
 * Draws the pull-to-refresh header: a Lottie loading animation above a status label, driven by the
 * PtrUIHandler callbacks of PtrFrameLayout. Reset and prepare put the animation back on its first
 * frame, fully opaque, with the label hidden. Refresh begin plays the animation. Refresh complete
 * fades the animation out while fading the label in, then reports back to the layout. Pull
 * distance never moves the animation, because position changes are ignored.
 */
package com.renlaro.app.businessbase.ui.ptr;

import com.renlaro.app.businessbase.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renlaro.app.libraries.uikit.ptr.PtrFrameLayout;
import com.renlaro.app.libraries.uikit.ptr.PtrIndicator;
import com.renlaro.app.libraries.uikit.ptr.PtrUIHandler;

public class CGPtrHead extends FrameLayout implements PtrUIHandler {
    /**
     * Both views are set in initViews from the inflated view_ptr_head layout, and every callback
     * assumes they exist.
     */
    private LottieAnimationView animView;
    private TextView           refreshText;

    public CGPtrHead(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CGPtrHead(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CGPtrHead(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_ptr_head, this, true);
        animView = findViewById(R.id.anim_head_view);
        // Progress 0 shows the first frame as a still image until a refresh begins.
        animView.setAnimation("lottie/loading.json");
        animView.setProgress(0);
        refreshText = findViewById(R.id.tv_refresh_head);
        // The label starts invisible and is faded in only when a refresh completes.
        refreshText.setAlpha(0);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        animView.setProgress(0);
        animView.setImageAlpha(255);
        refreshText.setAlpha(0);
    }

    /**
     * Left empty, so dragging the header neither scrubs the animation nor changes the label.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        animView.setProgress(0);
        animView.setImageAlpha(255);
        refreshText.setAlpha(0);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame, PtrIndicator ptrIndicator) {
        if (animView.isAnimating()) {
            animView.cancelAnimation();
        }
        animView.playAnimation();
    }

    @Override
    public void onUIRefreshEnd(PtrFrameLayout frame) {
        if (animView.isAnimating()) {
            animView.cancelAnimation();
        }
        refreshText.setAlpha(0);
    }

    @Override
    public void onUIRefreshComplete(final PtrFrameLayout layout, boolean success) {
        // Runs from 0 to 1 over 250 ms only to get a fraction; the int values themselves are never
        // read.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float fraction = animation.getAnimatedFraction();
                // Maps the fraction to an opacity that falls from 255 to 0; for example, a
                // fraction of 0.5 gives 255 - 127 = 128.
                int alpha = 255 - (int) (fraction * 255);
                animView.setImageAlpha(alpha);
            }
        });
        // Both end and cancel pin the final look (image hidden, label shown) and tell the layout
        // the completion animation is over, so the layout hears back even when the fade is cut
        // short.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animView.setImageAlpha(0);
                refreshText.setAlpha(1f);
                layout.onRefreshCompleteAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animView.setImageAlpha(0);
                refreshText.setAlpha(1f);
                layout.onRefreshCompleteAnimationEnd();
            }
        });
        valueAnimator.setDuration(250);
        valueAnimator.start();
        // The label text follows the success flag and fades in over the same 250 ms that the image
        // fades out.
        refreshText.setText(success ? "刷新完成" : "刷新失败");
        refreshText.animate().alpha(1f).setDuration(250).start();
    }
}
