/*
 * Source-only string constants naming the two event types, stat and tech, used to annotate type
 * parameters.
 */
package cn.gardero.im.common.stat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 统计日志的类型
 */
@Retention(RetentionPolicy.SOURCE)
@interface StatType {
  String STAT = "stat";
  String TECH = "tech";
}
