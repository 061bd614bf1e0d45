package com.renlaro.app.libraries.channel;

/**
 * @desc Throwable 工具
 */
public class ThrowableUtil {

    /**
     * 获取 Throwable 的最原始异常
     *
     * @param throwable Throwable
     * @return Throwable
     */
    public static Throwable getRootCause(Throwable throwable) {
        // Walks to the deepest cause. A null input returns null.
        if (throwable != null) {
            while (throwable.getCause() != null) {
                throwable = throwable.getCause();
            }
        }
        return throwable;
    }

    /**
     * 获取 Throwable 的最原始异常消息
     *
     * @param throwable Throwable
     * @return String
     */
    public static String getRootMessage(Throwable throwable) {
        throwable = getRootCause(throwable);
        // Never returns null: both a null throwable and a null message give "".
        String message = throwable == null ? "" : throwable.getMessage();
        return message == null ? "" : message;
    }

    public static String getRootDescription(Throwable t) {
        t = getRootCause(t);
        // Uses Class.toString, e.g. "class java.io.IOException, msg". A null input gives "null
        // error".
        return t == null ? "null error" : t.getClass() + ", " + t.getMessage();
    }
}
