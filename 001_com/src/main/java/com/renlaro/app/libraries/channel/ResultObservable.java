/*
 * Sends a result, together with itself, to every registered observer, holding the observer list
 * lock while iterating and skipping null entries.
 */
package com.renlaro.app.libraries.channel;

import android.database.Observable;

/**
 * 处理器结果
 */

public class ResultObservable<T> extends Observable<Observer<T>> {

    public final void dispatch(T result) {
        synchronized (mObservers) {
            for (int i = 0; i < mObservers.size(); i++) {
                Observer<T> observer = mObservers.get(i);
                if (observer != null) {
                    observer.onChanged(this, result);
                }
            }
        }
    }
}
