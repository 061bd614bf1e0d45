package com.renlaro.app.businessbase.modelapi.volume;

/**
 * Lifecycle notices for the controller started with VolumeController.start.
 */
public interface VolumeCallback {

    void onStart();

    void onStop();
}
