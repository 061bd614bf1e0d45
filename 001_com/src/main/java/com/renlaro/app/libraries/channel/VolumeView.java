package com.renlaro.app.libraries.channel;

import com.renlaro.app.businessbase.modelapi.volume.IVolumeChangeListener.Stream;
import com.renlaro.app.businessbase.modelapi.volume.VolumeCallback;

import java.util.Map;

/**
 * The volume panel that VolumeChangeManager shows.
 */
public interface VolumeView {

    void updateVolumes(Map<Stream, Integer> volumes);

    void setVolumeCallback(VolumeCallback callback);

    void show();
}
