package cn.gardero.accountsdk.base.util;

import android.util.Base64;

/**
 * Base64 without line breaks, as the SDK's request envelopes carry it.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
