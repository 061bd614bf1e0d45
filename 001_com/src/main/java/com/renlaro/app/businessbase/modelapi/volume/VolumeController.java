package com.renlaro.app.businessbase.modelapi.volume;

import android.content.Context;

/**
 * The callback passed to showVolumeDialog reports onStart and onStop; listeners added here are
 * told about volume changes per stream.
 */
public interface VolumeController {

    /**
     * 显示音量调整弹窗
     */
    void showVolumeDialog(Context context, VolumeSituation situation, VolumeCallback callback);

    void addListener(IVolumeChangeListener volumeChangeListener);

    void removeListener(IVolumeChangeListener volumeChangeListener);

    int getVolume(IVolumeChangeListener.Stream stream);

}
