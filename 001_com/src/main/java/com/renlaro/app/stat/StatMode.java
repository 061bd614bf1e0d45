package com.renlaro.app.stat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 统计模式
 */
@Retention(RetentionPolicy.SOURCE)
@interface StatMode {

    /**
     * 实时统计
     */
    String MODE_REAL_TIME = "real_time";

    /**
     * 离线统计
     */
    String MODE_OFFLINE = "offline";
}
