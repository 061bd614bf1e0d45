package cn.gardero.accountsdk.base.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Url helpers of the account SDK.
 */
public class UrlUtils {

    /**
     * The host of the url, or "" when it has none.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    public static String appendQueryParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }
}
