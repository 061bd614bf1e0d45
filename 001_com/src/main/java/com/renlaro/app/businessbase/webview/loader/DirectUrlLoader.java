/*
 * Loads the url straight into the held WebView, with no fetching or rewriting; a null WebView
 * makes load do nothing.
 */
package com.renlaro.app.businessbase.webview.loader;

import android.webkit.WebView;

public class DirectUrlLoader implements UrlLoader {

    private final WebView webView;

    public DirectUrlLoader(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void load(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

}
