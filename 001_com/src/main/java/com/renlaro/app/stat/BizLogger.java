/*
 * Writes stat messages through LogFacade with a BizLogL prefix: info at debug level, errors at
 * warn level.
 */
package com.renlaro.app.stat;

import com.renlaro.app.libraries.channel.LogFacade;

class BizLogger {
    private static final String TAG = "BizLogL";

    public static void logInfo(Object msg) {
        LogFacade.debugObject(TAG + " " + msg);
    }

    public static void logError(Object msg) {
        // A Throwable is logged as its own object after a header line.
        if (msg instanceof Throwable) {
            LogFacade.warnObject(TAG + " " + "throwable:");
            LogFacade.warnObject(msg);
        } else {
            LogFacade.warnObject(TAG + " " + msg);
        }

    }

}
