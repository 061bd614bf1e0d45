/*
 * Feeds mic capture, remote playback and game audio into an AudioMixer and sends each mixed buffer
 * through an AudioSender. init builds a fresh mixer and sender and hooks the voice engine's PCM
 * callback. start turns on the running flag and starts both objects, and release unhooks the
 * engine and tears both down. init must come before start and release, because both use the
 * objects that init creates. The running flag drops all input that arrives before start or after
 * release.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.libraries.audiomixer.AudioMixer;
import com.renlaro.app.libraries.audiomixer.IPcmMixedCallback;

public class MixingChannel extends BaseChannel {

    private static final String TAG = "AudioManager-";

    private AudioMixer mixer;
    private AudioSender audioSender;

    /**
     * Gate for every input path and for the mixed output; init and release set it false, and only
     * start sets it true.
     */
    private boolean running;

    @Override
    public void start(Channel.DataCallback callback) {
        // Set first so capture and game data that arrive during startup are accepted.
        running = true;
        mixer.start();
        audioSender.init();

        // Every mixed buffer is counted, but only non-empty buffers are forwarded, and only while
        // running. onSent counts send attempts, onPcmOut counts real sends and onLightSend counts
        // the case with no sender.
        mixer.setMixedCallback(new IPcmMixedCallback() {
            @Override
            public void onPcmMixed(byte[] pcm) {
                ChannelStats.getInstance().onPcmMixed();
                if (running && pcm != null && pcm.length > 0) {
                    ChannelStats.getInstance().onSent();
                    if (audioSender != null) {
                        ChannelStats.getInstance().onPcmOut();
                        audioSender.send(pcm);
                    } else {
                        ChannelStats.getInstance().onLightSend();
                    }
                }
            }
        });

        audioSender.start(callback);
    }

    @Override
    public void init() {
        // A mixer left from an init without release is destroyed before it is replaced.
        if (mixer != null) {
            LogFacade.warnObject(TAG, "上次没有销毁混音器？严重问题");
            mixer.destroy();
        }

        running = false;
        mixer = new AudioMixer();
        audioSender = new AudioSender(48000, 2, 4096);

        com.renlaro.app.businessbase.modelapi.voicechat.VoiceEngine engine = ServiceLocator.getVoiceChatService();
        // With no voice engine, no mic or friend audio is mixed and only game data reaches the
        // mixer.
        if (engine != null) {
            engine.setPcmDataCallback(new com.renlaro.app.businessbase.modelapi.voicechat.PcmDataCallback() {
                @Override public void onCapturedPcm(byte[] pcm) {
                    ChannelStats.getInstance().onMicData(running);
                    if (running && pcm != null && pcm.length > 0) {
                        // Mic data goes in with micCallback, so each put outcome is counted in
                        // ChannelStats.
                        mixer.putMicData(pcm, micCallback);
                    }
                }

                @Override public void onPlaybackPcm(byte[] pcm) {
                    if (running && pcm != null && pcm.length > 0) {
                        mixer.putFriendData(pcm);
                    }
                }
            });
        }
    }

    @Override
    public void release() {
        running = false;
        com.renlaro.app.businessbase.modelapi.voicechat.VoiceEngine engine = ServiceLocator.getVoiceChatService();
        if (engine != null) {
            // Unhooked first so capture callbacks stop feeding a mixer that is about to be
            // destroyed.
            engine.setPcmDataCallback(null);
        }
        mixer.destroy();
        audioSender.release();
    }

    @Override
    public void onGameData(byte[] data) {
        // The mixer null check lets game data arrive before init without failing.
        if (running && data != null && data.length > 0 && mixer != null) {
            mixer.putGameData(data);
        }
    }

    /**
     * Created along with the instance, so it already exists when the mixer receives it.
     */
    private AudioMixer.PutMicCallback micCallback = new AudioMixer.PutMicCallback() {
        @Override
        public void onMicPutReady() {
            ChannelStats.getInstance().onMicReady();
        }

        @Override public void onMicPutInvalid() {
            ChannelStats.getInstance().onMicInvalid();
        }

        @Override public void onMicPutNotRunning() {
            ChannelStats.getInstance().onMicNotRunning();
        }

        @Override public void onMicPutCacheFull() {
            ChannelStats.getInstance().onMicCacheFull();
        }

        @Override public void onMergeStart() {
            ChannelStats.getInstance().onMergeStart();
        }

        @Override
        public void onMergeNotEnough() {
            ChannelStats.getInstance().onMergeNotEnough();
        }
    };
}
