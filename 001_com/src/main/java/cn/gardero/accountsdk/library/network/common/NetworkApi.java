package cn.gardero.accountsdk.library.network.common;

/**
 * Marks the SDK's server api classes.
 */
public interface NetworkApi {
}
