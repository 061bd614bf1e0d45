/*
 * Sends database problems to BizLogBuilder as tech events tagged with the table's module name.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.Nullable;
import android.util.Log;

import cn.gardero.im.common.stat.BizLogBuilder;

public class SqlErrorReporter {

    /**
     * Records the statement as k1, the args joined by commas as k2 (empty when null) and the full
     * stack trace as k3.
     */
    public static void reportSqlException(String tableTag, String sql, @Nullable Object[] args, Throwable throwable) {
        BizLogBuilder.forTech("sql_uncaught_exception")
                .put("module", tableTag)
                .put("k1", sql)
                .put("k2", SqlTableModule.joinValues(",", args))
                .put("k3", Log.getStackTraceString(throwable))
                .commit();
    }

    public static void reportMissingAppUid(String tableTag) {
        BizLogBuilder.forTech("load_message_table_no_appuid_exception")
                .put("module", tableTag)
                .commit();
    }

}
