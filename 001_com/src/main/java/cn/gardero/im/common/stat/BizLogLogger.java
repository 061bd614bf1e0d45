/*
 * Routes stat-package messages to ImLog under tag "BizLogL": info at debug level, error at warn
 * level, with throwables logged as throwables.
 */
package cn.gardero.im.common.stat;

import com.renlaro.app.libraries.channel.ImLog;

class BizLogLogger {

    private static final String TAG = "BizLogL";

    public static void info(Object message) {
        ImLog.debug(TAG, "%s", message);
    }

    public static void error(Object o) {
        if (o instanceof Throwable) {
            ImLog.warn(TAG, (Throwable) o);
        } else {
            ImLog.warn(TAG, "%s", o);
        }
    }

}
