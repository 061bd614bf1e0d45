/*
 * Callback that receives a ResultObservable and the data passed with it.
 */
package com.renlaro.app.libraries.channel;

public abstract class Observer<T> {

    public abstract void onChanged(ResultObservable<T> observable, T data);
}
