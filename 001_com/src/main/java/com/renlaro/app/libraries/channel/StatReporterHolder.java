/*
 * Holds one StatReporter, built lazily by initReporter through MetaDataReader.newInstanceFromMeta
 * with the key afu_stat_reporter; getReporter returns null until that has produced one.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;

public class StatReporterHolder {

    private static StatReporter reporter;

    public static void initReporter(Context context) {
        // Double-checked so concurrent callers create at most one instance; a null result lets a
        // later call try again.
        if (reporter == null) {
            synchronized (StatReporterHolder.class) {
                if (reporter == null) {
                    reporter = (StatReporter) MetaDataReader.newInstanceFromMeta(context, "afu_stat_reporter");
                }
            }
        }
    }

    public static StatReporter getReporter() {
        return reporter;
    }
}
