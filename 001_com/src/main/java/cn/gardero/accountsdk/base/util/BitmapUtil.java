package cn.gardero.accountsdk.base.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers of the account SDK.
 */
public class BitmapUtil {

    /**
     * The bitmap as a Base64 JPEG, or "" for no bitmap.
     */
    public static String toBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64Util.encode(out.toByteArray());
    }
}
