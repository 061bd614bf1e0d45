package com.renlaro.app.im;

/**
 * Integer status codes. All but STATUS_THREE are set in a static block, so code that uses them
 * reads the runtime value.
 */
public class ImStatusCodes {

    public static final int STATUS_ZERO;

    public static final int STATUS_ONE;

    public static final int STATUS_TWO;

    public static final int STATUS_THREE = 3;

    public static final int STATUS_FOUR;

    public static final int STATUS_FIVE;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        STATUS_ZERO = 0;
        STATUS_ONE = 1;
        STATUS_TWO = 2;
        STATUS_FOUR = 4;
        STATUS_FIVE = 5;
    }
}
