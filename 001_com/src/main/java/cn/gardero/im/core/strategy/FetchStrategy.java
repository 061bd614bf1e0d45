/*
 * Selects where data is read from: local only, remote only, remote as fallback, or both.
 */
package cn.gardero.im.core.strategy;

public enum FetchStrategy {
    /** 只读取本地 */
    FORCE_LOCAL,
    /** 只读取远程 */
    FORCE_REMOTE,
    /** 本地数据不足时，读取远程 */
    REMOTE_WHILE_LACK_LOCAL,
    /** 本地读取并且使用远程数据进行更新 */
    LOCAL_AND_REMOTE
}
