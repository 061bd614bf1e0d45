/*
 * Allows at most maxCount events in any window of windowMillis, keeping past timestamps newest
 * first. A maxCount of zero or less disables limiting and records nothing.
 */
package com.renlaro.app.libraries.channel;

import java.util.LinkedList;

/**
 * "滑动窗口"限流算法
 */
public class SlidingWindowRateLimiter {

    private LinkedList<Long> timestamps = new LinkedList<>();

    private long windowMillis;
    private int maxCount;


    public SlidingWindowRateLimiter(long windowMillis, int maxCount) {
        this.windowMillis = windowMillis;
        this.maxCount = maxCount;
    }

    public synchronized boolean isAvailable() {
        if (maxCount <= 0) {
            return true;
        }

        return hasCapacity();
    }

    private boolean hasCapacity() {
        long now = System.currentTimeMillis();
        long windowBorder = now - windowMillis;
        // With window 1000 and maxCount 3, stored times 900, 500 and 100 at now 1050 give border
        // 50. Since 100 is still inside, the answer is false; at now 1150 it is true.
        if (timestamps.size() < maxCount) {
            return true;
        } else {
            // 队列从头部到尾部的时间戳是从大到小（新的请求到达后，都会 addFirst 入队）
            // 因此这里只需要判断下标为 maxCount-1 的时间戳，是否已经超出当前窗口的左边界
            return !(timestamps.get(maxCount - 1) >= windowBorder);
        }
    }

    public synchronized boolean tryAcquire() {
        if (maxCount <= 0) {
            return true;
        }

        if (hasCapacity()) {
            addTimestamp();
            trimTimestamps();
            return true;
        }

        return false;
    }

    /**
     * 强制记录一次请求，即使队列已满
     */
    public synchronized void forceRecord() {
        // Unlike tryAcquire it never trims, so the list can exceed maxCount until the next
        // successful tryAcquire removes the oldest extras.
        addTimestamp();
    }

    private void addTimestamp() {
        if (maxCount > 0) {
            long now = System.currentTimeMillis();
            timestamps.addFirst(now);
        }
    }

    private void trimTimestamps() {
        int overflow = timestamps.size() - maxCount;
        if (overflow > 0) {
            for (int i = 0; i < overflow; i++) {
                timestamps.removeLast();
            }
        }
    }
}
