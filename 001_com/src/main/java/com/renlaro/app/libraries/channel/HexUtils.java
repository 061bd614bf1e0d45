/*
 * Byte and string helpers. They cover big-endian int/byte conversion, hex formatting, thin
 * wrappers over android.util.Base64, and a string encoding that XORs UTF-8 bytes with an
 * eight-entry key, appends two check bytes and Base64-encodes the result without line wraps.
 */
package com.renlaro.app.libraries.channel;

import android.util.Base64;

public class HexUtils {
    /** Table of digits used to format bytes into hex strings/ */
    protected static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 将4*8 bit组转换为32位int值.
     *
     * @param src 字节数组.
     * @return int值 .
     */
    public static int bytesToInt(byte[] src) {
        // Only src[0..3] are read, most significant byte first, and masking with 0xFF stops
        // negative bytes from sign-extending. Example: {0x01,0x02,0x03,0x04} gives 0x01020304.
        // Arrays shorter than four throw ArrayIndexOutOfBoundsException.
        int value = 0;
        for (int idx = 0; idx < 4; idx++) {
            value += (src[idx] & 0xFF) << ((3 - idx) * 8);
        }
        return value;
    }

    /**
     * 将int值转换为4*8 bit组.
     *
     * @param src 整数.
     * @return 字节数组.
     */
    public static byte[] intToBytes(int src) {
        byte[] r = new byte[4];
        // Inverse of bytesToInt: 0x01020304 yields {0x01,0x02,0x03,0x04}.
        r[0] = (byte) (src >> 24 & 0xFF);
        r[1] = (byte) (src >> 16 & 0xFF);
        r[2] = (byte) (src >> 8 & 0xFF);
        r[3] = (byte) (src & 0xFF);
        return r;
    }

    public static String toHex(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking happens after promotion to int, so both indexes stay in 0..15 even for
            // negative bytes.
            char high = HEX_DIGITS[(b & 0xf0) >> 4];
            char low = HEX_DIGITS[b & 0x0f];

            sb.append(high);
            sb.append(low);
            // The separator follows every byte including the last, so {0x0A, 0xFF} with ":" gives
            // "0A:FF:". The final toUpperCase also upper-cases any letters in the separator.
            sb.append(separator);
        }
        return sb.toString().toUpperCase();
    }

    public static byte[] decodeBase64(byte[] bytes) {
        return Base64.decode(bytes, Base64.DEFAULT);
    }

    /**
     * base64解码
     */
    public static byte[] decodeBase64(String base64Data) {
        return Base64.decode(base64Data, Base64.DEFAULT);
    }

    public static byte[] decodeBase64(String base64Data, int flags) {
        return Base64.decode(base64Data, flags);
    }

    public static byte[] decodeBase64(byte[] base64Data, int flags) {
        return Base64.decode(base64Data, flags);
    }

    /**
     * base64编码
     */
    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static String encodeBase64(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }

    public static byte[] encodeBase64Bytes(byte[] data) {
        return Base64.encode(data, Base64.DEFAULT);
    }

    public static byte[] encodeBase64Bytes(byte[] data, int flags) {
        return Base64.encode(data, flags);
    }

    private static byte[] xorWithKey(final byte[] bytes, final int[] key) {
        // Null is returned unless the key has exactly eight entries.
        if (bytes == null || key == null || key.length != 8) {
            return null;
        }

        final int len = bytes.length;
        byte[] result = null;
        byte x = 0;
        try {
            // The output is two bytes longer than the input. Each byte is XORed with key[i % 8],
            // then the XOR of all input bytes is appended twice, once masked with key[0] and once
            // with key[1]. Example: {0x01,0x02} gives {0x01^k0, 0x02^k1, 0x03^k0, 0x03^k1}.
            result = new byte[len + 2];
            for (int i = 0; i < len; i++) {
                byte b = bytes[i];
                result[i] = (byte) (b ^ key[i % 8]);
                x ^= b;
            }
            result[len] = (byte) (x ^ key[0]);
            result[len + 1] = (byte) (x ^ key[1]);
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    private static final int[] XOR_KEY = new int[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,};

    public static boolean isAscii(char c) {
        // Integer division by 128 is zero only for code units 0 through 127.
        return c / 128 == 0;
    }

    /**
     * 字符串加密（异或 + base64）
     */
    public static String encryptString(String value) {
        // Null and empty input both yield an empty string rather than an encoding of zero bytes.
        if (value == null || value.length() == 0) {
            return "";
        }

        byte[] stringBytes = null;
        try {
            // If encoding throws, stringBytes stays null and xorWithKey then returns null.
            stringBytes = value.getBytes("utf-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return encodeBase64(xorWithKey(stringBytes, XOR_KEY), Base64.NO_WRAP);
    }
}
