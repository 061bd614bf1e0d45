/*
 * Receives each mixed 16-bit little-endian PCM frame from AudioMixer on its mixing thread.
 */
package com.renlaro.app.libraries.audiomixer;

public interface IPcmMixedCallback {
    void onPcmMixed(byte[] mixed);
}
