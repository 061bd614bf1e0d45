package com.renlaro.app.businessbase.modelapi.volume;

import android.content.Context;

/**
 * The callback passed to start reports onStart and onStop; listeners added here are told about
 * volume changes per stream.
 */
public interface VolumeController {

    /**
     * 启动音量柄
     */
    void start(Context context, VolumeSituation situation, VolumeCallback callback);

    void addListener(IVolumeChangeListener volumeChangeListener);

    void removeListener(IVolumeChangeListener volumeChangeListener);

    int getVolume(IVolumeChangeListener.Stream stream);

}
