/*
 * Checked exception for database failures, carrying a message and optionally the underlying cause.
 */
package com.renlaro.app.libraries.channel;

public class SqlException extends Exception {

    private static final long serialVersionUID = 1L;

    public SqlException(String detailMessage) {
        super(detailMessage);
    }

    public SqlException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
