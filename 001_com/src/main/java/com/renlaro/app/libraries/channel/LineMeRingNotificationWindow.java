/*
 * Floating incoming-call banner with accept and reject buttons that forward to a
 * RingNotificationListener. showNotification fills in the caller's name and avatar. show() also
 * plays the default ringtone, and dismiss() stops it.
 */
package com.renlaro.app.libraries.channel;

import android.databinding.DataBindingUtil;
import android.media.Ringtone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.business.lineme.R;
import com.renlaro.app.business.lineme.databinding.LinemeWindowRingNotificationBinding;
import com.renlaro.app.libraries.base.floating.FloatWindow;

public class LineMeRingNotificationWindow extends FloatWindow {

    private LinemeWindowRingNotificationBinding binding;
    private Ringtone ringtone;

    public LineMeRingNotificationWindow(RingNotificationListener listener) {
        super(AppContext.getInstance().getContext(), 0);

        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.lineme_window_ring_notification, null, false);
        binding.btnReject.setOnClickListener(v -> onRejectClicked(listener, v));
        binding.btnAccept.setOnClickListener(v -> onAcceptClicked(listener, v));

        // 顶部留出状态栏高度
        ((ViewGroup.MarginLayoutParams) binding.layoutButtons.getLayoutParams()).topMargin = DensityUtil.getStatusBarHeight();

        setContentView(binding.getRoot());

        // 布局变化后将容器宽度设为屏幕宽度减去两侧各16dp
        binding.getRoot().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // E.g. a 1080px-wide screen at 3x density gives 1080 - 48 * 2 = 984px.
                int edge = (DensityUtil.getScreenWidth() - DensityUtil.dpToPx(16f) * 2);
                // The comparison makes the listener set the width and request a layout only when
                // the value actually differs, not on every layout pass.
                if (binding.layoutButtons.getLayoutParams().width != edge) {
                    binding.layoutButtons.getLayoutParams().width = edge;
                    binding.layoutButtons.requestLayout();
                }
            }
        });
    }

    private static void onRejectClicked(RingNotificationListener listener, View ignore) {
        listener.onReject();
    }

    private static void onAcceptClicked(RingNotificationListener listener, View ignore) {
        listener.onAccept();
    }

    /**
     * Only fills the views; show() must still be called to display them.
     */
    public void showNotification(String nickname, String avatar) {
        ImageLoadHelper.loadImage(binding.imAvatar, avatar, ImageLoadHelper.getDefaultOptions());

        binding.tvContent.setText(nickname);
    }

    @Override
    public void show() {
        super.show();

        // Loaded once and reused on later shows of this window.
        if (ringtone == null) {
            ringtone = RingtoneUtils.getDefaultRingtone();
        }

        // getRingtone gives null where no ringtone can be loaded; the window then shows silent.
        if (ringtone != null && !ringtone.isPlaying()) {
            // The isPlaying check keeps a repeated show() from restarting the sound.
            ringtone.play();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (ringtone != null) {
            // Stopped on every dismiss, including when it never played.
            ringtone.stop();
        }
    }
}
