package cn.gardero.im.common.stat;

import com.renlaro.app.libraries.channel.Log2;

/**
 * Debug and warn logging under a fixed tag. error() keeps the stack trace when it is given a
 * Throwable.
 */
class BizLogLogger {

    private static final String TAG = "BizLogL";

    public static void info(Object message) {
        Log2.debug(TAG, "%s", message);
    }

    public static void error(Object o) {
        if (o instanceof Throwable) {
            Log2.warn(TAG, (Throwable) o);
        } else {
            Log2.warn(TAG, "%s", o);
        }
    }

}
