/*
 * Named integer codes: zero plus six values between 101 and 114, listed out of numeric order.
 */
package com.renlaro.app.libraries.channel;

public class StatusCodes2 {

    public static final int codeZero = 0;

    public static final int code112 = 112;

    public static final int code110 = 110;

    public static final int code113 = 113;

    public static final int code111 = 111;

    public static final int code114 = 114;

    public static final int code101 = 101;
}
