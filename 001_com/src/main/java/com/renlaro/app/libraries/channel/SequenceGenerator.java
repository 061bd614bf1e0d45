/*
 * Hands out process-wide sequence numbers from 1 to 0xFFFFFF, then wraps back to 1. A
 * compare-and-set retry loop gives each concurrent caller a distinct value within a cycle.
 */
package com.renlaro.app.libraries.channel;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 序列生成器
 */
public class SequenceGenerator {
    private static final AtomicInteger sequence = new AtomicInteger(1);

    /**
     * 获取下一个sequence号
     * @return sequence号
     */
    public static int next() {
        int current, next;
        do {
            current = sequence.get();
            // 生成code采用4bytes，前8bits置零
            next = current + 1;
            // Example: when current is 0xFFFFFF, the stored value becomes 1 and 0xFFFFFF is
            // returned.
            if (next > 0xFFFFFF) next = 1; // 溢出后从1开始
        } while (!sequence.compareAndSet(current, next));
        return current;
    }
}
