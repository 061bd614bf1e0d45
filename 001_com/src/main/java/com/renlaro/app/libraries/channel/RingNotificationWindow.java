/*
 * Floating incoming-call card built on the application context. Its accept and reject buttons
 * report to a RingListener. The card is pushed below the status bar and kept at screen width minus
 * a side margin. show plays the default ringtone and dismiss stops it, and showNotification fills
 * in the caller's name and avatar.
 */
package com.renlaro.app.libraries.channel;

import android.databinding.DataBindingUtil;
import android.media.Ringtone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.cloudgame.R;
import com.renlaro.app.cloudgame.databinding.CgHelpPlayWindowRingNotificationBinding;
import com.renlaro.app.libraries.base.floating.FloatWindow;

public class RingNotificationWindow extends FloatWindow {

    private CgHelpPlayWindowRingNotificationBinding binding;

    private Ringtone ringtone;

    public RingNotificationWindow(RingListener ringListener) {
        super(AppContext.getInstance().getContext(), 0);
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.cg_help_play_window_ring_notification, null, false);
        binding.cancelButton.setOnClickListener(view -> onRejectClick(ringListener, view));
        binding.acceptButton.setOnClickListener(view -> onAcceptClick(ringListener, view));
        ((ViewGroup.MarginLayoutParams) binding.containerLayout.getLayoutParams()).topMargin = (DensityUtil.getStatusBarHeight());

        setContentView(binding.getRoot());

        // 设置容器的宽度
        binding.getRoot().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Screen width minus 16dp on each side. For example, a 1080px screen at density 3
                // gives 1080 - 48*2 = 984px.
                int rootWidth = DensityUtil.getScreenWidth() - DensityUtil.dpToPx(16.0F) * 2;
                // Request a layout only when the width really changes. Otherwise each layout pass
                // would trigger another one.
                if (binding.containerLayout.getLayoutParams().width != rootWidth) {
                    binding.containerLayout.getLayoutParams().width = rootWidth;
                    binding.containerLayout.requestLayout();
                }
            }
        });
    }

    private static void onRejectClick(RingListener ringListener, View view) {
        ringListener.onReject();
    }

    private static void onAcceptClick(RingListener ringListener, View view) {
        ringListener.onAccept();
    }

    public void showNotification(String sponser, String portraitUrl, String s) {
        ImageLoadHelper.loadImage(binding.avatarImage, portraitUrl, ImageLoadHelper.getDefaultOptions());
        binding.userNameText.setText(sponser);
    }

    @Override
    public void show() {
        super.show();

        // The ringtone is fetched once and reused across shows.
        if (ringtone == null) {
            ringtone = RingtoneUtils.getDefaultRingtone();
        }
        // Repeated show calls do not restart a ringtone that is already playing.
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the ring whenever the card is dismissed, whether the user accepted or rejected.
        if (ringtone != null) {
            ringtone.stop();
        }
    }
}
