/*
 * Decodes HEVC video with Android's MediaCodec straight onto a Surface, filling hook methods of a
 * base codec class. initDecoder needs a positive size from setSize and config data that holds an
 * HEVC SPS unit, then configures the codec with the current surface and caches its buffer arrays.
 * dequeueOutput moves decoded buffer indices into outputQueue and trims old ones when the backlog
 * grows; renderOutput takes indices from that queue and renders them with at least 6 ms between
 * releases. The report methods keep 3-second windows of input rate, render rate, latency and
 * bytes, send them to the listener, and resetStats clears those windows.
 */
package com.renlaro.sdk.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.view.Surface;

import com.renlaro.util.Logger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 视频解码器
 */
public class VideoDecoder extends BaseCodec {

    // ms
    private long delayStartTime;

    // ms
    private long lastDecodeTime;

    // ms
    private long lastTimestamp;

    // ms
    private long maxDecodeDelay;

    // ms
    private long maxTimestampGap;

    /**
     * Input frames counted since inputWindowStart; cleared after each rate event.
     */
    private int inputFrameCount;

    // ms
    private long inputWindowStart;

    // ms
    private long lastInputTime;

    // ms
    private long maxInputInterval;

    /**
     * Frames released to the surface since renderStartTime; cleared after each render-rate event.
     */
    private int renderedFrameCount;

    // ms
    private long renderStartTime;

    // ms
    private long lastRenderTime;

    // ms
    private long maxRenderInterval;

    // bytes
    private int pendingBytes;

    // ms
    private long lastBytesReportTime;

    /**
     * Set by setSize; initDecoder throws unless both width and height are positive.
     */
    private int width;

    private int height;

    /**
     * Surface given to configure, and checked by isSurfaceReady before each dequeue or render
     * pass.
     */
    private Surface surface;

    /**
     * Length of the codec's output buffer array; the trim thresholds in dequeueOutput are derived
     * from it.
     */
    private int outputBufferCount;

    // ms
    private long lastReleaseTime;

    public VideoDecoder(CodecHost host) {
        super("Video", host);
    }

    /**
     * Surface是否已经准备就绪
     *
     * @param codec 要判断的MediaCodec
     * @return 是否准备就绪
     */
    private boolean isSurfaceReady(MediaCodec codec) {
        // Both output loops sleep 5 ms instead of working while this returns false.
        if (null == codec) {
            return false;
        }
        // Local copy so the null check and isValid see the same object even if setOutputSurface
        // swaps the field meanwhile.
        final Surface surface = this.surface;
        if (null == surface) {
            return false;
        }
        return surface.isValid();
    }

    /**
     * 从配置数据中提取出SPS部分：以起始码 00 00 00 01 开头且NAL类型为33的单元，
     * 直到下一个起始码或数据末尾
     *
     * @param buffer 包含SPS的字节数据
     * @return SPS数据，未找到时为null
     */
    private static byte[] extractSps(ByteBuffer buffer) {
        // Copies everything from 0 to limit, so the buffer's position is left at its limit
        // afterwards.
        final int len = buffer.limit();

        final byte[] data = new byte[len];
        ((Buffer) buffer).position(0);
        buffer.get(data);

        // 寻找起始码 00 00 00 01，且其后NAL类型为33（SPS）
        boolean isSpsFound = false;
        int spsBeginPos = 0;
        // The bound len - 5 keeps data[i + 4] in range. Only four-byte start codes match; (b &
        // 0x7E) >> 1 takes the HEVC NAL type from the first header byte, e.g. 0x42 gives 33, the
        // SPS type.
        for (int i = 0; i < len - 5; i++) {
            if (0 == data[i] && 0 == data[i + 1] && 0 == data[i + 2] && 1 == data[i + 3] && ((data[i + 4] & 0x7E) >> 1) == 33) {
                isSpsFound = true;
                spsBeginPos = i;
                break;
            }
        }
        if (!isSpsFound) {
            return null;
        }

        boolean isSpsEndFound = false;
        int spsEndPos = len;
        // The search starts after the start code and header byte; the SPS runs up to the next
        // four-byte start code. For example, a start code at 0 and the next one at 20 give bytes 0
        // to 19.
        for (int i = spsBeginPos + 5; i < len - 4; i++) {
            if (0 == data[i] && 0 == data[i + 1] && 0 == data[i + 2] && 1 == data[i + 3]) {
                spsEndPos = i;
                isSpsEndFound = true;
                break;
            }
        }
        if (!isSpsEndFound) {
            spsEndPos = data.length;
        }

        // The returned array keeps the leading start code.
        final byte[] sps = new byte[spsEndPos - spsBeginPos];
        for (int i = 0; i < sps.length; i++) {
            sps[i] = data[spsBeginPos + i];
        }

        return sps;
    }

    @Override
    protected void reportBytes(int delta) {
        super.reportBytes(delta);
        final EventListener l = listener;
        if (null != l) {
            // Bytes build up only while a listener is set.
            pendingBytes += delta;
            final int reportBytes = pendingBytes;
            final long now = SystemClock.uptimeMillis();
            if (now - lastBytesReportTime >= 3000 && reportBytes > 0) {
                // On the first pass lastBytesReportTime is 0, so that pass only starts the timer
                // and drops what was gathered so far.
                if(lastBytesReportTime > 0) {
                    l.onEvent(this, 80007, "", reportBytes);
                }
                pendingBytes = 0;
                lastBytesReportTime = now;
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        final EventListener l = listener;
        if (null != l) {
            // Size is sent as text, e.g. "1920/1080".
            l.onEvent(this, 80019, width + "/" + height, null);
        }
    }

    @Override
    protected void reportInputFrameRate(MediaCodec codec, ByteBuffer buffer) {
        super.reportInputFrameRate(codec, buffer);
        final EventListener l = listener;
        if (null != l) {
            final long now = SystemClock.uptimeMillis();
            // The window opens at the first frame after a reset.
            if (inputWindowStart <= 0) {
                inputWindowStart = now;
            }
            ++inputFrameCount;
            final int frames = inputFrameCount;
            // Gap since the previous input frame; 0 for the first one.
            final long lastMs = lastInputTime > 0 ? now - lastInputTime : 0;
            if (lastMs > maxInputInterval) {
                maxInputInterval = lastMs;
            }
            lastInputTime = now;
            final long duration = now - inputWindowStart;
            if (duration >= 3000 && frames > 0) {
                // For example, 90 frames in 3000 ms give 30.0 fps; the payload holds fps and the
                // largest gap in ms.
                final float fps = 1000.0f * frames / duration;
                l.onEvent(this, 80004, "", new float[]{fps, maxInputInterval});
                inputFrameCount = 0;
                inputWindowStart = now;
                maxInputInterval = 0;
            }
        }
    }

    public void setOutputSurface(Surface surface) {
        this.surface = surface;
        // Only applies to a running codec when enabled and on API 23 or later; otherwise the field
        // is just stored for the next initDecoder.
        if (enabled && null != surface && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final MediaCodec codec = this.codec;
            if (null != codec) {
                try {
                    codec.setOutputSurface(surface);
                } catch (Exception e) {
                    reportError(e);
                }
            }
        }
    }

    @Override
    protected void initDecoder(ByteBuffer configData) throws IOException {
        // 检查尺寸
        final int width = this.width;
        final int height = this.height;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Invalid size: " + width + "x" + height);
        }
        Logger.debug("VideoDecoder init decoder " + width + "x" + height);

        // 配置数据中必须能解析出SPS
        final byte[] sps = extractSps(configData);
        // A missing SPS leaves no codec and throws nothing; only its presence is checked, since
        // the format below carries just MIME type and size.
        if (null == sps) {
            Logger.error("VideoDecoder init fail, null SPS from " + configData);
            return;
        }
        Logger.debug("VideoDecoder init, SPS found from " + configData);

        // 创建MediaFormat
        final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, width, height);
        // When disabled, returns before any codec is created.
        if (!enabled) {
            return;
        }

        // 创建MediaCodec
        final MediaCodec codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
        try {
            final MediaCodecInfo infoThis = codec.getCodecInfo();
            final MediaCodecInfo.VideoCapabilities videoCapsThis = infoThis.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC).getVideoCapabilities();
            Logger.debug("VideoDecoder init decoder " + infoThis.getName()
                    + ", limit size=" + videoCapsThis.getSupportedWidths() + "x" + videoCapsThis.getSupportedHeights()
                    + ", limit bitrate=" + videoCapsThis.getBitrateRange()
                    + ", limit fps=" + videoCapsThis.getSupportedFrameRates()
            );

            // Decoded frames go straight to the current surface; no crypto, flags 0 for decoding.
            codec.configure(format, surface, null, 0);
            Logger.info("VideoDecoder init decoder config done");
            codec.start();

            final ByteBuffer[] inBuffers = codec.getInputBuffers();
            Logger.info("VideoDecoder init decoder input buffer size: " + inBuffers.length);
            this.inputBuffers = inBuffers;
            final ByteBuffer[] outBuffers = codec.getOutputBuffers();
            outputBufferCount = outBuffers.length;
            Logger.info("VideoDecoder init decoder output buffer size: " + outputBufferCount);
            this.outputBuffers = outBuffers;
        } catch (RuntimeException e) {
            codec.release();
            throw e;
        }

        // Published only after configure, start and the buffer queries all succeeded.
        this.codec = codec;

        Logger.info("VideoDecoder init decoder done");

        if (null != listener) {
            listener.onEvent(this, 80036, "", eventPayload);
        }
    }

    @Override
    protected void reportLatency(int pts) {
        super.reportLatency(pts);
        final EventListener l = listener;
        if (null != l) {
            final long now = SystemClock.uptimeMillis();
            // The first call only records a baseline of time and pts.
            if (lastDecodeTime > 0 && lastTimestamp > 0) {
                if (delayStartTime <= 0) {
                    delayStartTime = now;
                }
                final long decodeInterval = now - lastDecodeTime;
                final long timestampGap = pts - lastTimestamp;
                // Extra delay is elapsed time minus pts advance; e.g. 40 ms between calls while
                // pts moved 33 gives 7.
                final long theDelay = decodeInterval - timestampGap;
                lastDecodeTime = now;
                lastTimestamp = pts;
                if (theDelay > maxDecodeDelay) {
                    maxDecodeDelay = theDelay;
                }
                if (timestampGap > maxTimestampGap) {
                    maxTimestampGap = timestampGap;
                }
                if (now - delayStartTime >= 3000) {
                    l.onEvent(this, 80053, "", new float[]{maxTimestampGap, maxDecodeDelay});
                    delayStartTime = now;
                    // MIN_VALUE lets the next sample become the maximum, the same start that
                    // resetStats sets.
                    maxDecodeDelay = Integer.MIN_VALUE;
                    maxTimestampGap = Integer.MIN_VALUE;
                }
            } else {
                lastDecodeTime = now;
                lastTimestamp = pts;
            }
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected int getMaxInputSize() {
        // 3 MiB, i.e. 3,145,728 bytes.
        return 1024 * 1024 * 3;
    }

    @Override
    protected void renderOutput() {
        try {
            final MediaCodec codec = this.codec;
            if (isSurfaceReady(codec)) {
                // Holds output buffer indices queued by dequeueOutput.
                final Integer nextBuffer = outputQueue.poll();
                if (null != nextBuffer && nextBuffer >= 0) {
                    // 两次释放输出缓冲之间至少间隔6ms
                    if (0 != lastReleaseTime) {
                        final long gap = SystemClock.uptimeMillis() - lastReleaseTime;
                        if (gap < 6) {
                            Thread.sleep((6 - gap));
                        }
                    }
                    lastReleaseTime = SystemClock.uptimeMillis();

                    // true renders the buffer to the configured surface and returns it to the
                    // codec.
                    codec.releaseOutputBuffer(nextBuffer, true);
                    final EventListener l = listener;
                    if (null != l) {
                        final long now = SystemClock.uptimeMillis();
                        if (renderStartTime <= 0) {
                            renderStartTime = now;
                        }
                        ++renderedFrameCount;
                        final int frames = renderedFrameCount;
                        final long lastMs = lastRenderTime > 0 ? now - lastRenderTime : 0;
                        if (lastMs > maxRenderInterval) {
                            maxRenderInterval = lastMs;
                        }
                        lastRenderTime = now;
                        final long duration = now - renderStartTime;
                        // Same windowing as reportInputFrameRate, applied to rendered frames.
                        if (duration >= 3000 && frames > 0) {
                            final float fps = 1000.0f * frames / duration;
                            l.onEvent(this, 80038, "", new float[]{fps, maxRenderInterval});
                            renderedFrameCount = 0;
                            renderStartTime = now;
                            maxRenderInterval = 0;
                        }
                    }
                } else {
                    // Empty queue: sleep 5 ms so the loop does not spin.
                    Thread.sleep(5);
                }
            } else {
                Thread.sleep(5);
            }
        } catch (InterruptedException ist) {
            // ignore
        } catch (IllegalStateException ise) {
            // Codec state errors are reported rather than thrown out of the loop.
            reportError(ise);
        }
    }

    @Override
    protected void dequeueOutput() {
        try {
            final MediaCodec codec = this.codec;
            if (isSurfaceReady(codec)) {
                // Timeout 0 makes this a non-blocking poll.
                final int nextBuffer = codec.dequeueOutputBuffer(info, 0);
                if (nextBuffer >= 0) {
                    final int queueSize = outputQueue.size();
                    // 队列过长时丢弃旧帧，直到剩余三分之一
                    if (queueSize > outputBufferCount / 3 * 2) {
                        int expect = outputBufferCount / 3;
                        int size = queueSize;
                        while (size > expect) {
                            Integer bufferIndex = outputQueue.poll();
                            if (null != bufferIndex && bufferIndex >= 0) {
                                codec.releaseOutputBuffer(bufferIndex, false);
                            }
                            // Stops early if the queue runs dry before reaching the target.
                            if (outputQueue.isEmpty()) {
                                break;
                            }
                            size = outputQueue.size();
                        }
                    }

                    // The newest buffer is queued after the trim, so it always survives.
                    outputQueue.offer(nextBuffer);
                    // outputReady is set only when a listener exists, so 80037 waits until one is
                    // present.
                    if (!outputReady) {
                        final EventListener l = listener;
                        if (null != l) {
                            outputReady = true;
                            l.onEvent(this, 80037, "", eventPayload);
                        }
                    }
                } else if (nextBuffer == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Refreshes the cached array and count, so trim thresholds follow the new
                    // size.
                    final ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                    outputBufferCount = outputBuffers.length;
                    this.outputBuffers = outputBuffers;
                } else if (nextBuffer != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                        && nextBuffer != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // 格式变化和暂无输出时不等待
                    Thread.sleep(5);
                }
            } else {
                Thread.sleep(5);
            }
        } catch (InterruptedException ist) {
            // ignore
        } catch (IllegalStateException ise) {
            reportError(ise);
        }
    }

    @Override
    protected void resetStats() {
        super.resetStats();
        // Zeroing the timers makes the next report call open a new window; size, surface and
        // buffer count are left alone.
        delayStartTime = 0;
        lastDecodeTime = 0;
        lastTimestamp = 0;
        maxDecodeDelay = Integer.MIN_VALUE;
        maxTimestampGap = Integer.MIN_VALUE;
        inputFrameCount = 0;
        inputWindowStart = 0;
        lastInputTime = 0;
        maxInputInterval = 0;
        renderedFrameCount = 0;
        renderStartTime = 0;
        lastRenderTime = 0;
        maxRenderInterval = 0;
        pendingBytes = 0;
        lastBytesReportTime = 0;
    }
}
