package com.renlaro.app.libraries.channel;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Encodes the mixed PCM to AAC and hands each encoded frame, with its pts in microseconds, to the
 * DataCallback given to start. Order of use: init, start, send..., release.
 */
public class AudioSender {

    private static final String TAG = "AudioSender";

    private final int sampleRate;
    private final int channelCount;
    private final int bufferSize;
    private MediaCodec encoder;
    private Channel.DataCallback callback;
    private long sentBytes;

    public AudioSender(int sampleRate, int channelCount, int bufferSize) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bufferSize = bufferSize;
    }

    public void init() {
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            LogFacade.warnObject(TAG, e);
            encoder = null;
        }
        sentBytes = 0;
    }

    public void start(Channel.DataCallback callback) {
        this.callback = callback;
        if (encoder != null) {
            encoder.start();
        }
    }

    public synchronized void send(byte[] pcm) {
        if (encoder == null || callback == null) {
            return;
        }
        try {
            int inIndex = encoder.dequeueInputBuffer(10000);
            if (inIndex >= 0) {
                ByteBuffer in = encoder.getInputBuffer(inIndex);
                in.clear();
                int length = Math.min(pcm.length, in.remaining());
                in.put(pcm, 0, length);
                long pts = sentBytes * 1000000L / (sampleRate * channelCount * 2);
                sentBytes += length;
                encoder.queueInputBuffer(inIndex, 0, length, pts, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outIndex;
            while ((outIndex = encoder.dequeueOutputBuffer(info, 0)) >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer out = encoder.getOutputBuffer(outIndex);
                    byte[] aac = new byte[info.size];
                    out.position(info.offset);
                    out.get(aac);
                    callback.onData(aac, info.presentationTimeUs);
                }
                encoder.releaseOutputBuffer(outIndex, false);
            }
        } catch (Exception e) {
            LogFacade.warnObject(TAG, e);
        }
    }

    public synchronized void release() {
        callback = null;
        if (encoder != null) {
            try {
                encoder.stop();
                encoder.release();
            } catch (Exception e) {
                LogFacade.warnObject(TAG, e);
            }
            encoder = null;
        }
    }
}
