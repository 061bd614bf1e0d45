/*
 * Picks a UrlLoader for a page. Read mode always gets ReadModeUrlLoader. Otherwise a url carrying
 * either injection query parameter gets HijackUrlLoader, and any other url loads directly.
 */
package com.renlaro.app.businessbase.webview.loader;

import android.net.Uri;
import android.webkit.WebView;

import java.util.Set;

public class LoaderFactory implements LoaderMode {

    private static final String CSS_PARAM = "ackerman_hi_css";
    private static final String JS_PARAM = "ackerman_hi_js";

    public static UrlLoader create(int mode, WebView webView, String url) {
        if (mode == MODE_READ) {
            return new ReadModeUrlLoader(webView);
        }
        Uri uri = Uri.parse(url);
        Set<String> paramNames = uri.getQueryParameterNames();
        // Either parameter alone is enough. A url with only the js parameter still gets
        // HijackUrlLoader, which then loads plainly because its css is empty.
        if (paramNames != null && (paramNames.contains(CSS_PARAM) || paramNames.contains(JS_PARAM))) {
            return new HijackUrlLoader(webView, uri.getQueryParameter(CSS_PARAM), uri.getQueryParameter(JS_PARAM));
        }
        return new DirectUrlLoader(webView);
    }

}
