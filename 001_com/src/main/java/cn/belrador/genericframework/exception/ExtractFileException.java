/*
 * Checked exception for a file extraction failure, with an optional detail message.
 */
package cn.belrador.genericframework.exception;

public class ExtractFileException extends Exception {

    public ExtractFileException() {
    }

    public ExtractFileException(String detailMessage) {
        super(detailMessage);
    }
}
