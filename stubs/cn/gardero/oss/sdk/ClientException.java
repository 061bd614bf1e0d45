package cn.gardero.oss.sdk;

/**
 * Stand-in for the OSS SDK (not served): a failure on this side (no file, no token, no network).
 */
public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
