/*
 * Scenes passed to the volume dialog, each bound to one VolumeConfig: multiplayer turns on all
 * four flags, single play only indicator and auto gain, rooms only mic and speaker.
 */
package com.renlaro.app.businessbase.modelapi.volume;

public enum VolumeSituation {

    /**
     * 多人 - 联机
     */
    GAME_TOGETHER(new VolumeConfig(true, true, true, true)),

    /**
     * 单人
     */
    GAME_SINGLE(new VolumeConfig(false, false, true, true)),

    /**
     * 房间
     */
    ROOM(new VolumeConfig(true, true, false, false));

    private final VolumeConfig mVolumeConfig;

    VolumeSituation(VolumeConfig volumeConfig) {
        mVolumeConfig = volumeConfig;
    }

    public VolumeConfig volumeConfig() {
        return mVolumeConfig;
    }

}
