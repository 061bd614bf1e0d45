/*
 * Callback both database wrappers invoke with the failing statement, its arguments and the
 * exception.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.Nullable;

public interface SqlErrorListener {

    void onSqlError(String sql, @Nullable Object[] args, Throwable throwable);

}
