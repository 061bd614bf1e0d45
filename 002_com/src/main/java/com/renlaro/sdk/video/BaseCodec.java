package com.renlaro.sdk.video;

import android.media.MediaCodec;
import android.os.SystemClock;

import com.renlaro.util.Logger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 解码器基类：输入线程从宿主读取一帧（CodecHost.readData 返回 [长度, 时间戳ms, 标志, 宽, 高]，
 * 标志为 FLAG_CONFIG 时是配置数据），送入解码器；输出线程取出并渲染解码结果。
 */
public abstract class BaseCodec {

    public static final int FLAG_CONFIG = 1;

    private static final int MAX_RESET_COUNT = 3;

    public interface CodecHost {
        int[] readData(BaseCodec codec, ByteBuffer buffer);
    }

    public interface ErrorListener {
        void onCodecError(BaseCodec codec, String name, Exception e, boolean playable);
    }

    public interface EventListener {
        void onEvent(BaseCodec codec, int code, String msg, Object extra);
    }

    protected final String name;
    protected final CodecHost host;
    protected volatile EventListener listener;
    private volatile ErrorListener errorListener;

    protected volatile boolean enabled = true;
    protected volatile MediaCodec codec;
    protected ByteBuffer[] inputBuffers;
    protected ByteBuffer[] outputBuffers;
    protected final Queue<Integer> outputQueue = new ConcurrentLinkedQueue<>();
    protected final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    protected boolean outputReady;
    protected Object eventPayload = 0;

    private volatile boolean started;
    private volatile boolean paused;
    private Thread inputThread;
    private Thread outputThread;
    private int resetCount;
    private int videoWidth;
    private int videoHeight;

    private int fps;
    private int frameCount;
    private long fpsStartTime;
    private long latency;

    protected BaseCodec(String name, CodecHost host) {
        this.name = name;
        this.host = host;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        if (started || !enabled) {
            return;
        }
        started = true;
        paused = false;
        resetStats();
        inputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                inputLoop();
            }
        }, name + "-Input");
        outputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (started) {
                    dequeueOutput();
                    renderOutput();
                }
            }
        }, name + "-Output");
        inputThread.start();
        outputThread.start();
    }

    public void pause() {
        paused = true;
    }

    /**
     * 清空解码器中未处理的数据，暂停状态随之结束
     */
    public void flush() {
        final MediaCodec codec = this.codec;
        outputQueue.clear();
        if (codec != null) {
            try {
                codec.flush();
            } catch (IllegalStateException e) {
                reportError(e);
            }
        }
        paused = false;
    }

    /**
     * 停止并释放解码器，随后可再次 start，用于出错后重试
     */
    public void reset() {
        stopCodec();
        resetCount++;
        eventPayload = resetCount;
    }

    public void release() {
        enabled = false;
        stopCodec();
    }

    public boolean isRetryable() {
        return enabled && resetCount < MAX_RESET_COUNT;
    }

    public int getResetCount() {
        return resetCount;
    }

    public int getFps() {
        return fps;
    }

    public long getLatency() {
        return latency;
    }

    public int getPacketLoss() {
        return 0;
    }

    private void stopCodec() {
        final Thread in;
        final Thread out;
        synchronized (this) {
            started = false;
            in = inputThread;
            out = outputThread;
            inputThread = null;
            outputThread = null;
        }
        joinQuietly(in);
        joinQuietly(out);
        final MediaCodec codec = this.codec;
        this.codec = null;
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                Logger.warn(e);
            }
            codec.release();
        }
        outputQueue.clear();
        outputReady = false;
        inputBuffers = null;
        outputBuffers = null;
    }

    private static void joinQuietly(Thread thread) {
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    private void inputLoop() {
        final ByteBuffer buffer = ByteBuffer.allocateDirect(getMaxInputSize());
        while (started) {
            if (paused) {
                SystemClock.sleep(10);
                continue;
            }
            ((Buffer) buffer).clear();
            final int[] result = host.readData(this, buffer);
            if (result == null || result.length == 0 || result[0] <= 0) {
                SystemClock.sleep(5);
                continue;
            }
            final long readTime = SystemClock.uptimeMillis();
            final int size = Math.min(result[0], buffer.capacity());
            ((Buffer) buffer).position(0);
            ((Buffer) buffer).limit(size);
            reportBytes(size);
            if (result.length >= 5 && result[3] > 0 && result[4] > 0
                    && (result[3] != videoWidth || result[4] != videoHeight)) {
                videoWidth = result[3];
                videoHeight = result[4];
                onSizeChanged(videoWidth, videoHeight);
            }
            try {
                if (result.length > 2 && result[2] == FLAG_CONFIG) {
                    if (codec == null) {
                        initDecoder(buffer);
                    }
                } else {
                    queueInput(buffer, size, result.length > 1 ? result[1] : 0);
                    latency = SystemClock.uptimeMillis() - readTime;
                }
            } catch (IOException | RuntimeException e) {
                reportError(e);
            }
        }
    }

    /**
     * 把一帧数据送入解码器；解码器尚未创建或没有空闲输入缓冲时丢弃该帧
     */
    protected void queueInput(ByteBuffer data, int size, int pts) {
        final MediaCodec codec = this.codec;
        final ByteBuffer[] buffers = this.inputBuffers;
        if (codec == null || buffers == null) {
            return;
        }
        final int index = codec.dequeueInputBuffer(10000);
        if (index < 0) {
            return;
        }
        final ByteBuffer in = buffers[index];
        ((Buffer) in).clear();
        in.put(data);
        codec.queueInputBuffer(index, 0, size, pts * 1000L, 0);
        reportInputFrameRate(codec, in);
        reportLatency(pts);
    }

    protected abstract void initDecoder(ByteBuffer configData) throws IOException;

    protected int getMaxInputSize() {
        return 64 * 1024;
    }

    protected void reportBytes(int delta) {
    }

    protected void onSizeChanged(int width, int height) {
        Logger.debug(name + " size changed " + width + "x" + height);
    }

    protected void reportInputFrameRate(MediaCodec codec, ByteBuffer buffer) {
        final long now = SystemClock.uptimeMillis();
        if (fpsStartTime <= 0) {
            fpsStartTime = now;
        }
        ++frameCount;
        if (now - fpsStartTime >= 1000) {
            fps = (int) (1000L * frameCount / (now - fpsStartTime));
            frameCount = 0;
            fpsStartTime = now;
        }
    }

    protected void reportLatency(int pts) {
    }

    protected void dequeueOutput() {
        SystemClock.sleep(10);
    }

    protected void renderOutput() {
    }

    protected void resetStats() {
        fps = 0;
        frameCount = 0;
        fpsStartTime = 0;
        latency = 0;
    }

    protected void reportError(Exception e) {
        Logger.error(name + " codec error: " + e);
        final ErrorListener l = errorListener;
        if (l != null) {
            l.onCodecError(this, name, e, false);
        }
    }
}
