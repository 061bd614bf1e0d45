/*
 * Passes items through a bounded blocking queue to this worker thread. enqueue blocks while the
 * queue is full. Each loop pass in doWork waits for the next item and hands it to consume on this
 * thread, so items are consumed one at a time in arrival order.
 */
package com.renlaro.app.libraries.channel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class QueueConsumer<T> extends LoopThread {

    private BlockingQueue<T> queue;

    public QueueConsumer(int capacity) {
        // A capacity below 1 becomes 1 and is then rounded up to a power of two: 5 becomes 8, and
        // 8 stays 8.
        capacity = capacity <= 0 ? 1 : capacity;
        capacity = roundUpToPowerOfTwo(capacity);
        this.queue = new LinkedBlockingQueue<>(capacity);
    }

    public void enqueue(T item) {
        // Null items are ignored. If the thread is interrupted while waiting for space, the stack
        // trace is printed and the item is not queued.
        if (item != null) {
            try {
                queue.put(item);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void clearQueue() {
        queue.clear();
    }

    @Override
    protected void doWork() {
        try {
            T item = queue.take();
            consume(item);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // rounds up to the next power of two
    private static int roundUpToPowerOfTwo(int i) {
        // Subtracting 1 first keeps exact powers of two unchanged. The shifts then copy the
        // highest set bit into every lower bit: 5 becomes 4 (100), then 111 (7), and 7 + 1 = 8.
        // Inputs above 2^30 give a negative result, which LinkedBlockingQueue rejects with
        // IllegalArgumentException.
        i--;
        i |= i >>> 1;
        i |= i >>> 2;
        i |= i >>> 4;
        i |= i >>> 8;
        i |= i >>> 16;
        return i + 1;
    }

    protected abstract void consume(T item);

}
