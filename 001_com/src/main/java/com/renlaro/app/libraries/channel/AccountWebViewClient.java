package com.renlaro.app.libraries.channel;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.gardero.accountsdk.webview.redirectbridge.RedirectBridge;
import cn.gardero.accountsdk.webview.ui.WebViewApi;

/**
 * Page client of the account web pages: the login redirect links are handled by the redirect
 * bridge, everything else goes to the page listener.
 */
public class AccountWebViewClient extends WebViewClient {

    private final WebViewListener listener;
    private RedirectBridge redirectBridge;

    public AccountWebViewClient(WebViewListener listener) {
        this.listener = listener;
    }

    public void setRedirectBridge(RedirectBridge redirectBridge) {
        this.redirectBridge = redirectBridge;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (redirectBridge != null && view instanceof WebViewApi && redirectBridge.handleUrl(url, (WebViewApi) view)) {
            return true;
        }
        return listener.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        listener.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        listener.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        listener.onReceivedError(view, errorCode, description, failingUrl);
    }
}
