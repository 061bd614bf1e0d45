/*
 * Volume slider controller that lets the base behavior run only while the speak status is NORMAL.
 * In any other status, drags and icon taps reset the slider, value text and icon to zero and show
 * a toast. Progress changes are also not passed on, so the volume listener hears nothing. The
 * status is read from the provider on every event, so it can change between calls.
 */
package com.renlaro.app.libraries.channel;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlaro.app.businessbase.modelapi.volume.IVolumeChangeListener;

public class SpeakStatusVolumeController extends VolumeSeekBarController {

    private final SpeakStatusProvider speakStatusProvider;

    public SpeakStatusVolumeController(IVolumeChangeListener.Stream stream, SeekBar seekBar, View imageView, TextView valueText, IVolumeChangeListener listener, SpeakStatusProvider speakStatusProvider) {
        super(stream, seekBar, imageView, valueText, listener);
        this.speakStatusProvider = speakStatusProvider;
    }

    @Override
    public void setLastProgress(int lastProgress) {
        // Outside NORMAL the stored progress is forced to 0, so the UI stays at zero.
        switch (speakStatusProvider.getSpeakStatus()) {
            case NORMAL:
                super.setLastProgress(lastProgress);
                break;
            default:
                // resetVolume calls setProgress(0), which comes back through onProgressChanged;
                // that override drops it outside NORMAL, so no listener sees the reset.
                resetVolume();
                super.setLastProgress(0);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (speakStatusProvider.getSpeakStatus()) {
            case NORMAL:
                super.onProgressChanged(seekBar, progress, fromUser);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Records the starting progress whatever the status, so a later stop in NORMAL reports
        // from that value.
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (speakStatusProvider.getSpeakStatus()) {
            case NORMAL:
                super.onStopTrackingTouch(seekBar);
                break;
            case NO_PERMISSION:
                // 没开权限，设置为0，提示
                resetVolume();
                ToastUtils.showAppShortToast("没有录音权限，无法调节麦克风音量");
                break;
            case FORBID:
                resetVolume();
                ToastUtils.showAppShortToast("你被禁麦了，请联系管理员解封");
                break;
            default:
                ToastUtils.showAppShortToast("无法调节声音：" + speakStatusProvider.getSpeakStatus());
                resetVolume();
                break;
        }
    }

    /**
     * Changes only the views; neither the listener nor the stored volume is updated here.
     */
    private void resetVolume() {
        seekBar.setProgress(0);
        valueText.setText(String.valueOf(0));
        imageView.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (speakStatusProvider.getSpeakStatus()) {
            case NORMAL:
                super.onClick(v);
                break;
            case NO_PERMISSION:
                resetVolume();
                ToastUtils.showAppShortToast("没有录音权限，无法调节麦克风音量");
                break;
            case FORBID:
                resetVolume();
                ToastUtils.showAppShortToast("你被禁麦了，请联系管理员解封");
                break;
            default:
                ToastUtils.showAppShortToast("无法调节声音：" + speakStatusProvider.getSpeakStatus());
                resetVolume();
                break;
        }
    }
}
