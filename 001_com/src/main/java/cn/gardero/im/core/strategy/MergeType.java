package cn.gardero.im.core.strategy;

/**
 * How incoming extension fields combine with the stored ones; for messages, which part of a
 * stored message an update writes (INFO_ONLY to EXTENSIONS).
 */
public enum MergeType {
    /** 合并 */
    MERGE,
    /** 替换 */
    REPLACE,
    /** 删除 */
    DELETE,
    INFO_ONLY,
    DATA,
    STATE,
    FLAGS,
    EXTENSIONS
}
