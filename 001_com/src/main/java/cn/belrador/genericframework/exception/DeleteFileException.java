/*
 * Checked exception for a file deletion failure, with an optional detail message.
 */
package cn.belrador.genericframework.exception;

public class DeleteFileException extends Exception {

    public DeleteFileException() {
    }

    public DeleteFileException(String detailMessage) {
        super(detailMessage);
    }
}
