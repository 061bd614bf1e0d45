/*
 * Drives all registered scene processors on one background HandlerThread. Each processor travels
 * as a what-0 message. Handling that message captures a frame of the size the processor asks for
 * into a bitmap cached per size, passes it to onFrame, and re-posts the message after the
 * processor's interval. The processors list is both the registry and the lock and monitor for
 * pause and resume, which block the thread inside its next message. start may come before or after
 * processors are added; stop quits the looper, after which the cached bitmaps are recycled on that
 * thread.
 */
package com.renlaro.app.cloudgame.gamescene;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.renlaro.app.libraries.channel.CloudGamePlayer;
import com.renlaro.app.libraries.channel.LogFacade;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 负责识别游戏界面
 */
public class GameSceneManager {
    private static final String LOG_PREFIX = "GameSceneManager, ";

    /**
     * 160 ms minimum gap between two real captures across all processors and sizes.
     */
    private static final int MIN_CAPTURE_INTERVAL_MS = 16 * 10;

    private final ArrayList<SceneProcessor> processors = new ArrayList<>();

    /**
     * 截屏子线程
     */
    private HandlerThread captureThread;

    private Handler handler;

    private final CloudGamePlayer host;

    /**
     * Changed under the processors lock; add and remove use the handler only while this is true.
     */
    private boolean running;

    /**
     * Read without the lock first in handleMessage, then rechecked under it before waiting.
     */
    private boolean paused;

    public GameSceneManager(CloudGamePlayer gameConnection) {
        this.host = gameConnection;
    }

    public void addProcessor(SceneProcessor processor) {
        if (processor == null) {
            return;
        }

        synchronized (processors) {
            // Duplicates by equals are ignored, so this method never queues the same processor
            // twice.
            if (!processors.contains(processor)) {
                LogFacade.debugObject("GameSceneManager, add GameSceneProcessor: " + processor);
                processors.add(processor);
                // 运行中，需要立即触发新添加的识别器
                if (running) {
                    // When already running, the first round is posted at once instead of waiting
                    // for start.
                    handler.sendMessage(Message.obtain(handler, 0, processor));
                }
            }
        }
    }

    public void removeProcessor(SceneProcessor processor) {
        if (processor == null) {
            return;
        }
        LogFacade.debugObject("GameSceneManager, remove GameSceneProcessor: " + processor);

        synchronized (processors) {
            processors.remove(processor);
            // 运行中，需要移除该识别器待处理的消息
            if (running) {
                // Drops its queued round; a round already in progress won't requeue because
                // scheduleNext checks membership.
                handler.removeMessages(0, processor);
            }
        }
    }

    public void resume() {
        synchronized (processors) {
            paused = false;
            // Wakes the capture thread if it is waiting in handleMessage; no other code waits on
            // this monitor.
            processors.notify();
        }
    }

    public void pause() {
        synchronized (processors) {
            // Only raises the flag; the thread blocks when it handles its next message, so a round
            // in progress finishes first.
            paused = true;
        }
    }

    public void start() {
        synchronized (processors) {
            // A second start while running does nothing.
            if (running) {
                return;
            }
            LogFacade.infoObject("GameSceneManager, start !!!");

            running = true;

            // Bitmaps keyed by "widthxheight", shared by processors that request the same size and
            // used only on the capture thread.
            final HashMap<String, CachedBitmap> cache = new HashMap<>();
            captureThread = new HandlerThread("GameSceneManager-thread") {
                @Override
                public void run() {
                    LogFacade.infoObject("GameSceneManager,  handler thread start !!!");
                    // super.run returns once the looper quits, so the bitmaps are recycled after
                    // the last message, on the same thread.
                    super.run();

                    for (CachedBitmap bitmap : cache.values()) {
                        bitmap.recycle();
                    }
                    LogFacade.infoObject("GameSceneManager,  handler thread end !!!");
                }
            };
            captureThread.start();

            final HashMap<String, CachedBitmap> cacheRef = cache;
            // getLooper waits until the thread has prepared its looper.
            handler = new Handler(captureThread.getLooper()) {
                // Time of the last real capture, shared across every size, used to enforce
                // MIN_CAPTURE_INTERVAL_MS.
                long lastCaptureAt;
                @Override
                public void handleMessage(Message msg) {
                    if (paused) {
                        synchronized (processors) {
                            // 暂停所有的识别
                            if (paused) {
                                LogFacade.infoObject("GameSceneManager, paused !!!");
                                try {
                                    // wait releases the lock so resume can get in; an interrupt
                                    // from stop returns here and drops the message, so that
                                    // processor is not scheduled again.
                                    processors.wait();
                                    LogFacade.infoObject("GameSceneManager, resumed !!!");
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                        }
                    }

                    if (msg.obj instanceof SceneProcessor) {
                        process((SceneProcessor) msg.obj);
                    }
                }

                private void process(SceneProcessor processor) {
                    // 识别器不能在运行了，需要清除它
                    if (processor.isIdle()) {
                        LogFacade.debugObject("GameSceneManager, invalid GameSceneProcessor: " + processor);
                        // removeProcessor takes the processors lock and clears queued messages for
                        // it; no new round is posted.
                        removeProcessor(processor);
                        return;
                    }

                    int[] size = processor.getSceneSize(host.getGameWidth(), host.getGameHeight());
                    // A zero size, e.g. from a 0x0 game size, skips this round but keeps the
                    // processor scheduled.
                    if (size[0] <= 0 || size[1] <= 0) {
                        LogFacade.warnObject("GameSceneManager, create bitmap, invalid size: " + size[0] + "x" + size[1]);
                        scheduleNext(processor);
                        return;
                    }

                    // One capture serves every processor asking for the same size within 30 ms;
                    // e.g. two processors at 128x72 handled back to back share one frame.
                    String key = size[0] + "x" + size[1];
                    CachedBitmap cachedBitmap = cacheRef.get(key);
                    if (cachedBitmap == null) {
                        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
                        cachedBitmap = new CachedBitmap(bitmap);

                        cacheRef.put(key, cachedBitmap);
                    }

                    // 上次抓图时间距离现在 <= 30ms
                    if (SystemClock.uptimeMillis() - cachedBitmap.lastCaptureTime <= 30) {
                        LogFacade.infoObject("GameSceneManager, use captured bitmap");
                    } else {
                        // 两次抓图的间隔不少于 MIN_CAPTURE_INTERVAL_MS
                        long intervalCapture = SystemClock.uptimeMillis() - lastCaptureAt;
                        if (intervalCapture < MIN_CAPTURE_INTERVAL_MS) {
                            try {
                                Thread.sleep(MIN_CAPTURE_INTERVAL_MS - intervalCapture);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                        boolean capture = host.captureImage(cachedBitmap.bitmap);
                        lastCaptureAt = SystemClock.uptimeMillis();
                        // On failure lastCaptureTime stays unchanged, so the next round captures
                        // again instead of reusing old pixels, and onFrame is skipped.
                        if (!capture) {
                            LogFacade.warnObject("GameSceneManager, capture bitmap fail !!!!");
                            scheduleNext(processor);
                            return;
                        }
                        cachedBitmap.lastCaptureTime = SystemClock.uptimeMillis();
                    }
                    // onFrame runs on this thread, so every other processor waits until it
                    // returns.
                    processor.onFrame(cachedBitmap.bitmap);
                    scheduleNext(processor);
                }

                private void scheduleNext(SceneProcessor processor) {
                    synchronized (processors) {
                        // 处理完成之后，再把它放入队列
                        if (processors.contains(processor)) {
                            // getIntervalMillis is the delay in ms before the next round. It is
                            // requeued only if the processor is still registered.
                            sendMessageDelayed(Message.obtain(this, 0, processor), processor.getIntervalMillis());
                        }
                    }
                }
            };

            // Posts a first round for each processor registered before start.
            for (SceneProcessor processor : processors) {
                handler.sendMessage(Message.obtain(handler, 0, processor));
            }
        }
    }

    public void stop() {
        LogFacade.infoObject("GameSceneManager, stop !!!");

        synchronized (processors) {
            running = false;
            if (captureThread != null) {
                // quit stops the looper after the current message; interrupt breaks a wait in
                // handleMessage or a sleep so that message ends promptly.
                captureThread.quit();
                captureThread.interrupt();
            }
        }
    }

    private static class CachedBitmap {
        final Bitmap bitmap;
        /**
         * Starts at 0, so the first request for a size captures a new frame.
         */
        long lastCaptureTime;

        public CachedBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void recycle() {
            bitmap.recycle();
        }
    }
}
