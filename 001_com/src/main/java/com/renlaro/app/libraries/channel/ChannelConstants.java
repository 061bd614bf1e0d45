/*
 * Shared compile-time constants: a version string, nine request codes, preference and config file
 * names, location JSON keys, a log tag and two limits of ten.
 */
package com.renlaro.app.libraries.channel;

public class ChannelConstants {

    public static final String sdkVersion = "1.2.0";

    /**
     * The nine request codes run consecutively from 32769 to 32777, so each value is distinct.
     */
    public static final int requestCodeOne = 32769;
    public static final int requestCodeTwo = 32770;
    public static final int requestCodeThree = 32771;
    public static final int requestCodeFour = 32772;
    public static final int requestCodeFive = 32773;
    public static final int requestCodeSix = 32774;
    public static final int requestCodeSeven = 32775;
    public static final int requestCodeEight = 32776;
    public static final int requestCodeNine = 32777;

    public static final String lbsPrefsName = "umpx_oplus_lbs";

    public static final String commonConfigName = "umeng_common_config";

    public static final String commonLocationName = "umeng_common_location";
    public static final String locationJsonArrayKey = "location_json_array";
    public static final String locationJsonLonKey = "location_json_lon";
    public static final String locationJsonLatKey = "location_json_lat";

    public static final String internalTag = "umpx_internal";
    /**
     * Both limits are ten, but they are separate constants, so changing one leaves the other as it
     * is.
     */
    public static final int maxRetries = 10;

    public static final int maxBatchSize = 10;
}
