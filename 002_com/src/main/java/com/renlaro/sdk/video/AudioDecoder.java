package com.renlaro.sdk.video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.renlaro.sdk.FrameConsumer;

import java.nio.ByteBuffer;

/**
 * 音频解码器：核心层送来 48kHz 双声道 16 位 PCM，交给 AudioTrack 播放，并把每帧转给宿主
 */
public class AudioDecoder extends BaseCodec {

    private static final int SAMPLE_RATE = 48000;

    private final FrameConsumer consumer;
    private AudioTrack track;
    private float volume = 1.0f;

    public AudioDecoder(CodecHost host, FrameConsumer consumer) {
        super("Audio", host);
        this.consumer = consumer;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        final AudioTrack track = this.track;
        if (track != null) {
            track.setVolume(volume);
        }
    }

    @Override
    protected void initDecoder(ByteBuffer configData) {
        createTrack();
    }

    private void createTrack() {
        if (track != null || !enabled) {
            return;
        }
        final int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096),
                AudioTrack.MODE_STREAM);
        track.setVolume(volume);
        track.play();
        this.track = track;
    }

    @Override
    protected void queueInput(ByteBuffer data, int size, int pts) {
        createTrack();
        final byte[] frame = new byte[size];
        data.get(frame);
        final AudioTrack track = this.track;
        if (track != null) {
            track.write(frame, 0, size);
        }
        if (consumer != null) {
            consumer.onFrame(frame);
        }
    }

    @Override
    public void flush() {
        final AudioTrack track = this.track;
        if (track != null) {
            track.flush();
        }
        super.flush();
    }

    @Override
    public void release() {
        super.release();
        final AudioTrack track = this.track;
        this.track = null;
        if (track != null) {
            track.release();
        }
    }
}
