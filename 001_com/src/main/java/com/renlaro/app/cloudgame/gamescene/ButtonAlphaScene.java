/*
 * Keeps the virtual pad's buttons readable against the game picture. Each capture round it takes a
 * frame scaled to a tenth of the game size, computes the average luminance and maps it to a button
 * alpha. On the UI thread it then animates all buttons toward that alpha. It takes part in the
 * capture loop according to the auto-alpha setting, reacting to the on and off notifications it
 * observes, and unregister removes both observers.
 */
package com.renlaro.app.cloudgame.gamescene;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;

import com.renlaro.app.libraries.channel.BitmapUtils;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.handle.PadSettings;
import com.renlaro.handle.VirtualPadView;

/**
 * 根据画面亮度自动调整虚拟按钮透明度
 */
public class ButtonAlphaScene extends SceneProcessor implements NotificationObserver {

    private final VirtualPadView padView;
    /**
     * Created on the first change that passes the threshold and reused afterwards; only touched on
     * the UI thread.
     */
    private ValueAnimator alphaAnimator;

    public ButtonAlphaScene(GameSceneManager manager, VirtualPadView padView) {
        super(manager);
        this.padView = padView;
        // Joins the capture loop at once only if the setting is already on; later changes arrive
        // through onNotify.
        if (PadSettings.getBtnAutoAlpha()) {
            addSelf();
        }
        Framework.getInstance().getNavigator().addObserver("settingstate_btn_alpha_auto_on", this);
        Framework.getInstance().getNavigator().addObserver("settingstate_btn_alpha_auto_off", this);
    }

    @Override
    public int getIntervalMillis() {
        // Delay in milliseconds before the manager runs this processor again.
        return 750;
    }

    @Override
    public void onFrame(@NonNull Bitmap bitmap) {
        long start = SystemClock.uptimeMillis();
        int brightness = BitmapUtils.getAverageLuminance(bitmap);
        final int targetAlpha = brightnessToAlpha(brightness);
        AppTaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (padView == null) {
                    return;
                }
                int current = padView.getAllBtnAlpha();
                // Differences under 15 are ignored so small brightness swings don't restart the
                // fade every round; e.g. current 60 and target 70 leaves the alpha unchanged.
                if (Math.abs(targetAlpha - current) >= 15) {
                    if (alphaAnimator == null) {
                        alphaAnimator = ValueAnimator.ofInt(0, 1);
                        alphaAnimator.setDuration(250L);
                    }
                    // Cancels a fade still in progress so the new one starts from the current
                    // alpha instead of competing with the old animation.
                    if (alphaAnimator.isRunning()) {
                        alphaAnimator.cancel();
                    }
                    alphaAnimator.setIntValues(current, targetAlpha);
                    // Drops the previous listener, which would otherwise keep writing alongside
                    // the new one.
                    alphaAnimator.removeAllUpdateListeners();
                    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int alpha = (int) animation.getAnimatedValue();
                            padView.setAllVbtnsAlpha(alpha);
                        }
                    });
                    alphaAnimator.start();
                }
            }
        });
    }

    /**
     * Asks for a frame one tenth of the game size per side, e.g. 1280x720 becomes 128x72, which is
     * enough for an average.
     */
    @Override
    public int[] getSceneSize(int gameWidth, int gameHeight) {
        // 快速计算分辨率较低的bitmap
        return new int[] {(int) (gameWidth * 0.1f), (int) (gameHeight * 0.1f)};
    }

    public void unregister() {
        Framework.getInstance().getNavigator().removeObserver("settingstate_btn_alpha_auto_on", this);
        Framework.getInstance().getNavigator().removeObserver("settingstate_btn_alpha_auto_off", this);
    }

    @Override
    public void onNotify(FrameworkNotification n) {
        if ("settingstate_btn_alpha_auto_on".equals(n.name)) {
            addSelf();
        } else if ("settingstate_btn_alpha_auto_off".equals(n.name)) {
            removeSelf();
        }
    }

    /**
     * Maps average luminance 0-255 to an alpha between 30 and 100. Up to 40% brightness the alpha
     * is 100 minus the percentage, from 40% to 60% it stays at 60, and above that it falls
     * linearly to 30. E.g. 51 gives 20% and alpha 80, 204 gives 80% and alpha 45, and 255 gives
     * 30.
     */
    private static int brightnessToAlpha(int rgb) {
        float percent = (float) rgb / 255f * 100;
        if (percent <= 40f) {
            return (int) (100f - percent / 40f * 40f);
        } else if (percent <= 60f) {
            return 60;
        } else {
            return (int) (60f - (percent - 60f) / 40f * 30f);
        }
    }
}
