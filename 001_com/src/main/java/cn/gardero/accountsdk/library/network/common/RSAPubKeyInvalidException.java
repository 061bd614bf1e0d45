package cn.gardero.accountsdk.library.network.common;

/**
 * The server rejected the RSA public (sub) key a request was sealed with.
 */
public class RSAPubKeyInvalidException extends Exception {
}
