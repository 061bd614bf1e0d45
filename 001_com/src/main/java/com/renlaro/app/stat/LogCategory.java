/*
 * Source-only annotation holding the two category names, stat and tech, that pick log endpoints
 * and background upload behavior.
 */
package com.renlaro.app.stat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@interface LogCategory {

    /**
     * @see #TECH_CATEGORY
     */
    String STAT_CATEGORY = "stat";

    String TECH_CATEGORY = "tech";
}
