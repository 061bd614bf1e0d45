/*
 * Checked exception for a failure to create a directory, with an optional message.
 */
package cn.belrador.genericframework.exception;

public class MakeDirException extends Exception {

    public MakeDirException() {
    }

    public MakeDirException(String detailMessage) {
        super(detailMessage);
    }
}
