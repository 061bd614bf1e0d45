/*
 * Converts raw values into display strings: text via a UTF-8 round trip, counts abbreviated with a
 * "w" suffix from ten thousand up, and byte sizes scaled to B, KB, M or G.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class FormatUtils {

    public static String normalizeUtf8(String s) throws UnsupportedEncodingException {
        return new String(s.getBytes("utf-8"), "utf-8");
    }

    /**
     * Returns "" for null or empty input and also when the round trip throws, so callers never get
     * null.
     */
    public static String normalizeUtf8OrEmpty(String s) {
        String v = "";
        try {
            if (!TextUtils.isEmpty(s)) {
                v = normalizeUtf8(s);
            }
        } catch (UnsupportedEncodingException ignore) {}

        return v;
    }

    /**
     * Counts below ten thousand are returned exactly. Larger counts are divided by 10000 and shown
     * with at most one decimal, e.g. 12345 gives "1.2w" and 10000 gives "1w".
     */
    public static String formatCount(long count) {
        DecimalFormat numberFormat = new DecimalFormat("#.#");
        if (count <= 0) {
            return "0";
        } else if (count < 10000) {
            return String.valueOf(count);
        } else {
            return numberFormat.format(count * 1.0f / 10000) + "w";
        }
    }

    private static final int GIGABYTE = 1024 * 1024 * 1024;
    private static final int MEGABYTE = 1024 * 1024;
    private static final int KILOBYTE = 1024;
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long size) {
        // Non-positive sizes give "0B". The largest unit the size reaches is used, with two
        // decimals, e.g. 1536 gives "1.50KB". Sizes under 1024 print as whole bytes, e.g. "512B".
        if (size <= 0) {
            return "0B";
        } else if (size >= GIGABYTE) {
            return DECIMAL_FORMAT.format(size / (double)GIGABYTE) + "G";
        } else if (size >= MEGABYTE) {
            return DECIMAL_FORMAT.format(size / (double)MEGABYTE) + "M";
        } else if (size >= KILOBYTE) {
            return DECIMAL_FORMAT.format(size / (double)KILOBYTE) + "KB";
        } else {
            return size + "B";
        }
    }
}
