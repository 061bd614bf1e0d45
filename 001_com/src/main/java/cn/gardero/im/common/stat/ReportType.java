/*
 * Source-only annotation whose constants mark a String parameter as the "offline" or "real_time"
 * report type.
 */
package cn.gardero.im.common.stat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@interface ReportType {
    String OFFLINE = "offline";
    String REAL_TIME = "real_time";
}
