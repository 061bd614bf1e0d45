package cn.gardero.im.core.strategy;

/**
 * How incoming extension fields combine with the stored ones.
 */
public enum MergeType {
    /** 合并 */
    MERGE,
    /** 替换 */
    REPLACE,
    /** 删除 */
    DELETE
}
