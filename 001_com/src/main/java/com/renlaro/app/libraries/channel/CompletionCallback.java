package com.renlaro.app.libraries.channel;

public interface CompletionCallback<T> extends ResultCallback5<T> {

    /**
     * Signals that no further results follow.
     */
    void onComplete();
}
