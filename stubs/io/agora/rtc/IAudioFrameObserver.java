/*
 * Stand-in for the Agora RTC SDK's raw audio observer (io.agora.rtc), which no registry serves.
 */
package io.agora.rtc;

public interface IAudioFrameObserver {

    boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);

    boolean onPlaybackFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);
}
