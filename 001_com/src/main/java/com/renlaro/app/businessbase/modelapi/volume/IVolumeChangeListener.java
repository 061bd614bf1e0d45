package com.renlaro.app.businessbase.modelapi.volume;

/**
 * Told about the volume of each stream: while it is being changed, and once it has changed.
 */
public interface IVolumeChangeListener {

    enum Stream {
        MIC, GAME, FRIEND
    }

    void onVolumeChanged(Stream stream, int oldVolume, int newVolume);

    void onVolumeChanging(Stream stream, int volume);
}
