/*
 * Checked exception for a failure to load dex code, with an optional message.
 */
package cn.belrador.genericframework.exception;

public class LoadDexException extends Exception {

    public LoadDexException() {
    }

    public LoadDexException(String detailMessage) {
        super(detailMessage);
    }
}
