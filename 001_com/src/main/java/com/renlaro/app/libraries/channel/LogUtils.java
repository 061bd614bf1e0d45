/*
 * Logcat helpers that join their arguments into one message and tag it with the calling class,
 * method and line. Every level first checks ChannelInfo.isDebugEnabled() and returns when it is
 * off, then skips empty messages, so nothing is logged outside debug mode.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;
import android.util.Log;

import cn.gardero.accountsdk.base.util.CollectionUtils;

public class LogUtils {

    /**
     * Puts the ThrowableUtils root-cause description first among the arguments passed to error.
     */
    public static void errorException(Throwable throwable, Object... messages) {
        error(ThrowableUtils.getRootCauseDescription(throwable), messages);
    }

    public static void error(Object... messages) {
        if (!ChannelInfo.isDebugEnabled()) {
            return;
        }
        String message = buildMessage(messages);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.e(callerTag(), message);
    }

    public static void info(Object... messages) {
        if (!ChannelInfo.isDebugEnabled()) {
            return;
        }
        String message = buildMessage(messages);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.i(callerTag(), message);
    }

    public static void debug(Object... messages) {
        if (!ChannelInfo.isDebugEnabled()) {
            return;
        }
        String message = buildMessage(messages);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.d(callerTag(), message);
    }

    public static void warnException(Throwable throwable, Object... messages) {
        warn(ThrowableUtils.getRootCauseDescription(throwable), messages);
    }

    public static void warn(Object... messages) {
        if (!ChannelInfo.isDebugEnabled()) {
            return;
        }
        String message = buildMessage(messages);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.w(callerTag(), message);
    }

    /**
     * Joins the parts with no separator, so ('id=', 7) gives 'id=7'; a null part appends 'null',
     * and an empty array yields null, which the callers skip.
     */
    private static String buildMessage(Object[] messages) {
        String message = null;
        if (!CollectionUtils.isArrayEmpty(messages)) {
            StringBuilder sb = new StringBuilder();
            for (Object o : messages) {
                sb.append(o);
            }
            message = sb.toString();
        }
        return message;
    }

    private static String callerTag() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // An empty stack trace leaves the tag empty.
        String tag = "";
        if (stackTrace.length > 0) {
            StackTraceElement stack = stackTrace.length >= 4 ? stackTrace[4] : stackTrace[stackTrace.length - 1];
            // The tag reads like 'com.app.Foo load 42 #': class, method and line number of the
            // chosen frame.
            tag = stack.getClassName() + " " + stack.getMethodName() + " " + stack.getLineNumber() + " #";
        }
        return tag;
    }

}
