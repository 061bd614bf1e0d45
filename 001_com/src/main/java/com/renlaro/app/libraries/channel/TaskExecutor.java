package com.renlaro.app.libraries.channel;

/**
 * Runs a task on the background pool and hands its result to a callback on the main thread.
 */
public class TaskExecutor {

    public interface Task {
        Object doInBackground();
    }

    public interface Callback<T> {
        void onResult(T result);
    }

    @SuppressWarnings("unchecked")
    public static <T> void execute(final Task task, final Callback<T> callback) {
        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = task.doInBackground();
                if (callback != null) {
                    AppTaskExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult((T) result);
                        }
                    });
                }
            }
        });
    }
}
