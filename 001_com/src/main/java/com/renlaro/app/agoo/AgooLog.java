/*
 * Thin wrapper over AppLog. Info and warning text get the "__AgooLog " prefix; throwables are
 * logged as warnings without the prefix.
 */
package com.renlaro.app.agoo;

import com.renlaro.app.libraries.channel.AppLog;

public class AgooLog {

    public static final String TAG = "__AgooLog";

    public static void info(String info) {
        AppLog.logInfo("__AgooLog " + info);
    }

    public static void warn(String warn) {
        AppLog.logWarn("__AgooLog " + warn);
    }

    public static void logException(Throwable e) {
        AppLog.logWarn(e);
    }
}
