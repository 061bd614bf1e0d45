/*
 * Declares the callback invoked for each notification posted under a name the observer registered
 * for.
 */
package cn.belrador.genericframework.basic;

public interface NotificationObserver {
    void onNotify(FrameworkNotification notification);
}
