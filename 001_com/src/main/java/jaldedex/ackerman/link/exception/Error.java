package jaldedex.ackerman.link.exception;

/**
 * Failure kinds of one HTTP request; each code lies outside the HTTP status range.
 */
public enum Error {
    INVALID_URL(601, "invalid url"),
    ESTABLISH_ERROR(602, "connection not established"),
    DATA_ENCRYPT_ERROR(603, "request encrypt failed"),
    CONNECT_ERROR(604, "request write failed"),
    PARSE_ERROR(605, "response read failed"),
    KEY_UPDATE(606, "rsa key updated"),
    DATA_FORMAT_ERROR(607, "response format error"),
    DATA_DECRYPT_ERROR(608, "response decrypt failed");

    private final int code;
    private final String msg;

    Error(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int code() {
        return code;
    }

    public String msg() {
        return msg;
    }
}
