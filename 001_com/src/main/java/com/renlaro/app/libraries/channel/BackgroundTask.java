/*
 * Runs a supplier through AppTaskExecutor.runInBackground, then hands its result to a consumer
 * through AppTaskExecutor.runOnUiThread, so computing and delivering are two separately scheduled
 * steps.
 */
package com.renlaro.app.libraries.channel;

public class BackgroundTask {

    public interface Supplier<T> {
        T get();
    }

    public interface Consumer2<T> {
        void accept(T result);
    }

    /**
     * 在后台计算结果，再把结果交给 consumer
     */
    public static <T> void execute(Supplier<T> supplier, Consumer2<T> consumer) {
        AppTaskExecutor.runInBackground(() -> computeAndDeliver(supplier, consumer));
    }

    private static void computeAndDeliver(Supplier supplier, Consumer2 consumer) {
        // If get throws, delivery is never scheduled and the consumer is not called.
        final Object value = supplier.get();
        AppTaskExecutor.runOnUiThread(() -> deliver(consumer, value));
    }

    private static void deliver(Consumer2 consumer, Object value) {
        consumer.accept(value);
    }
}
