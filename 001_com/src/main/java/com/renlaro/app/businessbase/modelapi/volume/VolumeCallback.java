package com.renlaro.app.businessbase.modelapi.volume;

/**
 * Told when the volume dialog of VolumeController.showVolumeDialog is shown (onStart) and
 * dismissed (onStop).
 */
public interface VolumeCallback {

    void onStart();

    void onStop();
}
