/*
 * Watches a started session until real picture content appears, polling from a background thread
 * every 500 ms. Each pass copies the current video frame into a bitmap one tenth of the video
 * width and height, then asks BitmapUtils.isColorful whether it shows anything. On the first
 * colorful frame it reports code 80043 with the elapsed milliseconds and calls destroy on the
 * handle. After 25 seconds without success it reports statistics once and may end by one of three
 * rules, each also calling destroy. All work goes through CallbackHolder's listener, which must be
 * set before start.
 */
package com.renlaro.sdk;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import com.renlaro.util.BitmapUtils;
import com.renlaro.util.Logger;

public class BlackScreenChecker {
    private final long handle;
    private boolean running;
    private Thread checkerThread;

    public BlackScreenChecker(long h) {
        handle = h;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void start() {
        // Makes a second start a no-op while the flag is set; stop clears the flag, and so does
        // every path by which the loop ends itself.
        if (running)
            return;

        running = true;

        checkerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final long start = android.os.SystemClock.uptimeMillis();
                Bitmap sharedBitmap = null;
                boolean timeoutRecorded = false;
                while (running) {
                    if (sharedBitmap == null) {
                        // Sized at 10% of the video, so 1920x1080 gives a 192x108 bitmap. While
                        // the listener still reports a zero size, allocation is retried on the
                        // next pass instead of failing.
                        int w = (int) ((double)CallbackHolder.getListener().getWidth(handle) * 0.1);
                        int h = (int) ((double)CallbackHolder.getListener().getHeight(handle) * 0.1);
                        Logger.debug("BlackScreenChecker# width = " + w + ", height = " + h, new Object[0]);
                        if (w > 0 && h > 0) {
                            sharedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        }
                    }
                    // Holds only this pass's capture result; the timeout branch below reads it to
                    // choose both its reason string and its exit rule.
                    boolean ret = false;
                    if (sharedBitmap != null) {
                        ret = CallbackHolder.getListener().copyFrame(handle, sharedBitmap);
                        Logger.debug("BlackScreenChecker# ret = " + ret, new Object[0]);
                        if (ret) {
                            final long startTime = android.os.SystemClock.uptimeMillis();
                            final boolean hasPixel = BitmapUtils.isColorful(sharedBitmap);
                            Logger.debug("BlackScreenChecker# colorful = " + hasPixel
                                    + ", time=" + (android.os.SystemClock.uptimeMillis() - startTime), new Object[0]);
                            if (hasPixel) {
                                running = false;
                                Logger.debug("BlackScreenChecker# game start successfully.", new Object[0]);
                                CallbackHolder.getListener().sendCommand(handle, 80043,
                                        "", android.os.SystemClock.uptimeMillis() - start);
                                CallbackHolder.getListener().destroy(handle);
                                break;
                            }
                        }
                    }

                    // 超过25秒仍未检测到画面
                    if (android.os.SystemClock.uptimeMillis() - start > 1000 * 25) {
                        int totalFrameCount = CallbackHolder.getListener().getFps(handle);
                        long totalFrameSize = CallbackHolder.getListener().getLatency(handle);
                        int maxFrameSize = CallbackHolder.getListener().getPacketLoss(handle);
                        // The listener's fps, latency and packet-loss readings are used under
                        // frame-count and frame-size names. The average divides the second by the
                        // first, so 500 and 250000 give 500.0, and a count of zero or less gives 0
                        // instead of dividing by zero.
                        float avgFrameSize = totalFrameCount <= 0 ? 0 : totalFrameSize * 1.0F / totalFrameCount;

                        // Sent only once per run: null_bitmap when no bitmap could be allocated,
                        // capture_fail when the copy failed, and capture_success when the copy
                        // worked but the frame was not colorful.
                        if (!timeoutRecorded) {
                            String reasonInfo = !ret ? (sharedBitmap == null ? "null_bitmap" : "capture_fail") : "capture_success";
                            Logger.warn("BlackScreenChecker# 超时,"
                                    + " 总帧数: " + totalFrameCount
                                    + ", 平均帧size: " + avgFrameSize
                                    + ", 最大帧size: " + maxFrameSize);
                            CallbackHolder.getListener().sendCommand(handle, 80042,
                                    reasonInfo, new float[]{totalFrameCount, avgFrameSize, maxFrameSize});
                            timeoutRecorded = true;
                        }

                        // 截图失败、有大数据帧或者超过了3分钟，都直接开始游戏
                        if (sharedBitmap == null || !ret) {
                            running = false;
                            Logger.warn("BlackScreenChecker# 超时、截图失败，直接开始游戏,"
                                    + " 总帧数: " + totalFrameCount
                                    + ", 平均帧size: " + avgFrameSize
                                    + ", 最大帧size: " + maxFrameSize);
                            CallbackHolder.getListener().sendCommand(handle, 80059,
                                    null, new float[]{totalFrameCount, avgFrameSize, maxFrameSize});
                            CallbackHolder.getListener().destroy(handle);
                            break;
                        } else if (maxFrameSize > 1024) {
                            running = false;
                            Logger.warn("BlackScreenChecker# 超时、但是有大数据帧，直接开始游戏,"
                                    + " 总帧数: " + totalFrameCount
                                    + ", 平均帧size: " + avgFrameSize
                                    + ", 最大帧size: " + maxFrameSize);
                            CallbackHolder.getListener().sendCommand(handle, 80060,
                                        null, new float[]{totalFrameCount, avgFrameSize, maxFrameSize});
                            CallbackHolder.getListener().destroy(handle);
                            break;
                        } else if (android.os.SystemClock.uptimeMillis() - start > 1000*60*3) {
                            running = false;
                            Logger.warn("BlackScreenChecker# 超时太久，兜底直接开始游戏,"
                                    + " 总帧数: " + totalFrameCount
                                    + ", 平均帧size: " + avgFrameSize
                                    + ", 最大帧size: " + maxFrameSize);
                            CallbackHolder.getListener().sendCommand(handle, 80061,
                                    null, new float[]{totalFrameCount, avgFrameSize, maxFrameSize});
                            CallbackHolder.getListener().destroy(handle);
                            break;
                        }
                    }

                    // stop() interrupts this sleep so the loop sees running == false without
                    // waiting out the 500 ms; the interrupt is swallowed because the loop
                    // condition does the exiting.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }

                // Reached after every exit from the loop, including one caused by stop(), so the
                // bitmap is released either way.
                if (sharedBitmap != null && !sharedBitmap.isRecycled()) {
                    try {
                        sharedBitmap.recycle();
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }
        }, "Black-Screen-Checker");
        checkerThread.start();
    }

    /**
     * Only signals the thread. It neither waits for the thread to finish nor calls destroy on the
     * handle, unlike the checker's own exits.
     */
    public void stop() {
        running = false;

        if (checkerThread != null) {
            checkerThread.interrupt();
        }
    }
}
