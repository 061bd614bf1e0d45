package com.renlaro.app.libraries.channel;

import com.renlaro.app.businessbase.modelapi.volume.IVolumeChangeListener.Stream;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps each stream's volume (0..100, 100 until set) in the app's preferences.
 */
public class VolumeStorage {

    private static final String KEY_PREFIX = "volume_";

    public int getVolume(Stream stream) {
        return AppContext.getInstance().getPreferences().getInt(KEY_PREFIX + stream.name(), 100);
    }

    public void setVolume(Stream stream, int volume) {
        AppContext.getInstance().getPreferences().putInt(KEY_PREFIX + stream.name(), volume);
    }

    public Map<Stream, Integer> getVolumes() {
        Map<Stream, Integer> volumes = new EnumMap<>(Stream.class);
        for (Stream stream : Stream.values()) {
            volumes.put(stream, getVolume(stream));
        }
        return volumes;
    }
}
