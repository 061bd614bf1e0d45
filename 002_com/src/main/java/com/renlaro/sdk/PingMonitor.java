/*
 * start launches a worker thread that probes the host, sleeps 300 ms and repeats, and it sends
 * averages to the session through the listener held in CallbackHolder. stop clears the flag and
 * interrupts the thread. The worker also checks that it is still the current worker field, so a
 * thread left over from a stop and restart ends once a newer one replaces it.
 */
package com.renlaro.sdk;

import android.os.SystemClock;

import java.net.InetAddress;

/**
 * Measures the round trip time to a host and reports the average
 * delay as event 80003 roughly every three seconds.
 */
public class PingMonitor implements Runnable {

    private final long sessionId;

    private volatile boolean running;

    private volatile Thread worker;

    private String host;

    /**
     * windowStart, sampleCount and delaySum are touched only by the worker thread and are reset at
     * the top of run.
     */
    private long windowStart;

    private int sampleCount;

    private long delaySum;

    public PingMonitor(long sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized void stop() {
        running = false;
        if (worker != null) {
            worker.interrupt();
        }
    }

    public synchronized void start(String url) {
        if (running) {
            return;
        }

        running = true;
        host = url;
        worker = new Thread(this);
        worker.start();
    }

    @Override
    public void run() {
        sampleCount = 0;
        delaySum = 0;
        windowStart = 0;

        while (running && worker == Thread.currentThread()) {
            long delay;

            try {
                long start = SystemClock.uptimeMillis();
                boolean reachable = InetAddress.getByName(host).isReachable(3000);

                // On failure the timer restarts, so the time spent in the failed isReachable wait
                // is not counted. A failing ping, or any exception, scores the 3000 ms timeout.
                if (!reachable) {
                    start = SystemClock.uptimeMillis();
                    int exitCode = Runtime.getRuntime().exec(new String[] {"ping", "-n", "-c", "1", host}).waitFor();
                    if (exitCode != 0) {
                        delay = 3000L;
                    } else {
                        long stop = SystemClock.uptimeMillis();
                        delay = stop - start;
                    }
                } else {
                    long stop = SystemClock.uptimeMillis();
                    delay = stop - start;
                }
            } catch (Exception ex) {
                delay = 3000L;
            }

            // Rechecked after the probe, which can block for seconds, so a monitor that has been
            // stopped or replaced adds no sample.
            if (!running || worker != Thread.currentThread()) {
                break;
            }

            delaySum = delaySum + delay;
            sampleCount = sampleCount + 1;

            long stop = SystemClock.uptimeMillis();

            if (windowStart <= 0) {
                windowStart = stop;
            }

            // For example, delays of 40, 60 and 50 ms over a window longer than 3000 ms give 150 /
            // 3 = 50.0, which is sent as a boxed Float.
            if (sampleCount > 0 && stop - windowStart > 3000L) {
                float averageDelay = delaySum * 1.0F / sampleCount;
                CallbackHolder.getListener().sendCommand(sessionId, 80003, "", averageDelay);
                sampleCount = 0;
                delaySum = 0;
                windowStart = stop;
            }

            try {
                Thread.sleep(300L);
            } catch (InterruptedException ex) { }
        }
    }
}
