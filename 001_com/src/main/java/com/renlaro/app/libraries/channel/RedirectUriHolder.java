/*
 * Keeps two process-wide redirect URIs in static fields and appends one of them to a URL as the
 * redirect_uri query parameter. Each setter must run before its append method; otherwise the unset
 * null value is what gets passed to UrlUtils.
 */
package com.renlaro.app.libraries.channel;

public class RedirectUriHolder {
    private static String redirectUri;
    private static String altRedirectUri;

    public static void setRedirectUri(String uri) {
        redirectUri = uri;
    }

    public static String appendRedirectUri(String url) {
        return cn.gardero.accountsdk.base.util.UrlUtils.appendQueryParam(url, "redirect_uri", redirectUri);
    }

    public static void setAltRedirectUri(String uri) {
        altRedirectUri = uri;
    }

    public static String appendAltRedirectUri(String url) {
        return cn.gardero.accountsdk.base.util.UrlUtils.appendQueryParam(url, "redirect_uri", altRedirectUri);
    }
}
