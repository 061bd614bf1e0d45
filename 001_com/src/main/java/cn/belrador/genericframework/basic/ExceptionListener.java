/*
 * Declares a receiver for exceptions that ExceptionHub dispatches.
 */
package cn.belrador.genericframework.basic;

public interface ExceptionListener {
    void onException(Exception e);
}
