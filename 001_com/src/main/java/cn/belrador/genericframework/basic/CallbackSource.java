/*
 * Declares a source that is asked to report a boolean result to a given callback.
 */
package cn.belrador.genericframework.basic;

public interface CallbackSource {
    void requestCallback(BooleanCallback callback);
}
