/*
 * Implements Logger by sending each warning to Android Logcat at warning level.
 */
package com.renlaro.app.libraries.channel;

import android.util.Log;

public class LogcatLogger implements Logger {
    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
