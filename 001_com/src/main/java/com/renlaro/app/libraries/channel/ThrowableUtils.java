/*
 * Follows a throwable's cause chain to its last link and reports that root's message, or its class
 * and message.
 */
package com.renlaro.app.libraries.channel;

public class ThrowableUtils {

    public static Throwable getRootCause(Throwable throwable) {
        if (throwable != null) {
            while (throwable.getCause() != null) {
                throwable = throwable.getCause();
            }
        }
        return throwable;
    }

    public static String getRootMessage(Throwable throwable) {

        Throwable cause = ThrowableUtils.getRootCause(throwable);

        String msg = cause == null ? "" : cause.getMessage();

        // Gives "" for a null throwable or for a root with no message.
        return msg == null ? "" : msg;
    }

    public static String getRootCauseDescription(Throwable throwable) {

        Throwable cause = ThrowableUtils.getRootCause(throwable);

        // Null input yields "null error". Otherwise the result is Class.toString plus the message,
        // e.g. "class java.io.IOException, msg", and a null message prints as "null".
        return cause == null ? "null error" : (cause.getClass() + ", " + cause.getMessage());
    }

}
