package cn.gardero.accountsdk.library.network.common;

/**
 * A new RSA sub key could not be fetched from the server.
 */
public class UpdateSubKeyFailException extends Exception {

    public UpdateSubKeyFailException(String message) {
        super(message);
    }
}
