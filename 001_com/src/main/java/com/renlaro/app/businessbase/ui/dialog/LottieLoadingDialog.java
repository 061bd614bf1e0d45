/*
 * Non-cancelable loading dialog showing a looping Lottie animation, 72 dp square, centred over a
 * dim scrim.
 */
package com.renlaro.app.businessbase.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.AppTaskExecutor;

public class LottieLoadingDialog extends TranslucentDialog {

    public LottieLoadingDialog(Context context) {
        // A fullscreen translucent theme is chosen when the device has a navigation bar, otherwise
        // the plain translucent one.
        super(context, DensityUtil.hasNavigationBar() ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen :
                android.R.style.Theme_Translucent_NoTitleBar);
        // Alpha 0x4D is about 30% black.
        setScrimColor(Color.parseColor("#4D000000"));
        // Outside-touch cancel also stays off, since in TranslucentDialog only
        // setCanceledOnTouchOutside turns it on.
        setCancelable(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DensityUtil.dp2px(getContext(), 72.0F), DensityUtil.dp2px(getContext(), 72.0F));
        params.gravity = Gravity.CENTER;
        final LottieAnimationView animationView = new LottieAnimationView(context);
        animationView.setAnimation("lottie/loading.json");
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        setContentView(animationView, params);
        // The animation is started through AppTaskExecutor rather than directly in the constructor.
        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                animationView.playAnimation();
            }
        });
    }
}
