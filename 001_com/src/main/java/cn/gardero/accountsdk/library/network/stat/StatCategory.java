package cn.gardero.accountsdk.library.network.stat;

/**
 * Category of a statistics record: technical or business.
 */
public enum StatCategory {
    TECH,
    BIZ
}
