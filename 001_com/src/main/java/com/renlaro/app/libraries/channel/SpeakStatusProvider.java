/*
 * Supplies the current speaking status that gates volume changes in SpeakStatusVolumeController.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.businessbase.modelapi.room.SpeakStaus;

public interface SpeakStatusProvider {

    SpeakStaus getSpeakStatus();
}
