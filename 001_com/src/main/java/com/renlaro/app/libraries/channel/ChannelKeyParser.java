/*
 * Reads keys of the form digits, marker, digits, '#', suffix, where the marker is AEC or AES.
 * rewriteKey turns such a key into a short number#value string, and parseKey splits it into a
 * ChannelKey. Keys without a '#' or a marker are left unparsed.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

public class ChannelKeyParser {

    /**
     * Example with value v: 12AEC345#x gives 345#v, and 12AES3000001#x gives 3000001#v. 12AES42#x
     * gives just v, because 42 lies outside 3000000 to 5999999 (upper bound excluded). AEC numbers
     * are neither parsed nor range-checked. A non-numeric AES number is logged and yields value.
     */
    public static String rewriteKey(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || !key.contains("#")) {
            return value;
        }

        // The markers are looked for before the first '#' only, so the number between the
        // marker and that '#' is always there.
        String head = key.substring(0, key.indexOf("#"));
        if (head.contains("AEC")) {
            return key.substring(key.indexOf("AEC") + "AEC".length(), key.indexOf("#"))
                + "#"
                + value;
        } else if (head.contains("AES")) {
            String realKey = key.substring(key.indexOf("AES") + "AES".length(), key.indexOf("#"));
            try {
                long keyNumber = Long.parseLong(realKey);
                if (keyNumber >= 3000000 && keyNumber < 5999999) {
                    return realKey + "#" + value;
                }
            } catch (Exception e) {
                LogFacade.warnThrowable(e);
            }
        }

        return value;
    }

    /**
     * Example: 12AEC345#ab gives prefixNumber 12, number 345, suffix ab and numeric true. If
     * either number fails to parse, the filled-in object is dropped and a plain ChannelKey with
     * default fields is returned. That includes an empty prefix such as AEC345#ab and a key with
     * '#' but no marker.
     */
    public static ChannelKey parseKey(String key, String value) {
        if (TextUtils.isEmpty(key) || !key.contains("#")) {
            return new ChannelKey(key, value);
        }

        boolean numericKey = false;
        String channel = "";
        String number = "";
        String suffix = "";

        // Only the first occurrence of each marker before the first '#' is used. AEC is checked
        // before AES.
        String head = key.substring(0, key.indexOf("#"));
        if (head.contains("AEC")) {
            numericKey = true;
            channel = key.substring(0, key.indexOf("AEC"));
            number = key.substring(key.indexOf("AEC") + "AEC".length(), key.indexOf("#"));
            suffix = key.substring(key.indexOf("#") + 1);
        } else if (head.contains("AES")) {
            channel = key.substring(0, key.indexOf("AES"));
            number = key.substring(key.indexOf("AES") + "AES".length(), key.indexOf("#"));
            suffix = key.substring(key.indexOf("#") + 1);
        }

        try {
            ChannelKey channelKey = new ChannelKey(key, value);
            channelKey.numeric = numericKey;
            channelKey.prefixNumber = Integer.parseInt(channel);
            channelKey.number = Integer.parseInt(number);
            channelKey.suffix = suffix;

            return channelKey;
        } catch (Exception e) {
            LogFacade.warnThrowable(e);
        }

        return new ChannelKey(key, value);
    }
}
