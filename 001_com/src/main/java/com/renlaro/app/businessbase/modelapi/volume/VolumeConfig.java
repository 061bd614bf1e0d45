/*
 * Immutable set of four switches, one per VolumeSituation: mic, speaker, volume indicator and auto
 * gain, all fixed in the constructor.
 */
package com.renlaro.app.businessbase.modelapi.volume;

public class VolumeConfig {

    public VolumeConfig(boolean micV, boolean speakerV, boolean volumeIndicator, boolean autoGain) {
        this.micEnabled = micV;
        this.speakerEnabled = speakerV;
        this.volumeIndicator = volumeIndicator;
        this.autoGain = autoGain;
    }

    public final boolean micEnabled, speakerEnabled;
    public final boolean volumeIndicator;
    public final boolean autoGain;
}
