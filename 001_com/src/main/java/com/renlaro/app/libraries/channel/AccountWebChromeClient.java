package com.renlaro.app.libraries.channel;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the loading progress and title of an account web page to its page listener.
 */
public class AccountWebChromeClient extends WebChromeClient {

    private final WebViewListener listener;

    public AccountWebChromeClient(WebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        listener.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        listener.onReceivedTitle(view, title);
    }
}
