/*
 * Integer error code constants, each named after and equal to its own value, held in a class that
 * cannot be instantiated because its only constructor is private.
 */
package cn.gardero.im.channel;

public final class ChannelErrorCodes {

    private ChannelErrorCodes() { }

    public static final int CODE_311 = 311;

    public static final int CODE_312 = 312;

    public static final int CODE_313 = 313;

    public static final int CODE_314 = 314;

    public static final int CODE_316 = 316;

    public static final int CODE_317 = 317;

    public static final int CODE_319 = 319;

    public static final int CODE_400 = 400;

    public static final int CODE_401 = 401;

    public static final int CODE_402 = 402;

    public static final int CODE_403 = 403;

    public static final int CODE_501 = 501;

    public static final int CODE_599 = 599;

    public static final int CODE_598 = 598;

}
