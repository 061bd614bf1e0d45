/*
 * Constants shared by the request classes: UTF-8 charset, a 10000 ms default timeout (10 * 1000),
 * JSON and form content types, and error codes from -1 to -4, which being negative never equal an
 * HTTP status.
 */
package com.renlaro.app.libraries.channel;

public class HttpConstants {

    public static final String CHARSET = "UTF-8";

    public static final int MAX_RETRY = 3;
    public static final int DEFAULT_TIMEOUT = 10 * 1000;

    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_REQUEST_FAILED = -2;
    public static final int ERROR_RESPONSE_PARSE = -3;
    public static final int ERROR_REQUEST_ABORTED = -4;
}
