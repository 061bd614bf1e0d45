/*
 * Declares a callback that receives a single boolean result.
 */
package cn.belrador.genericframework.basic;

public interface BooleanCallback {
    void onResult(boolean result);
}
