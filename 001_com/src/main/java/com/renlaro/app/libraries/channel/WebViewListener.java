package com.renlaro.app.libraries.channel;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Page events of an account web page and the result it hands back; each does nothing unless
 * overridden.
 */
public abstract class WebViewListener {

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView webView, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onResult(JSONObject obj) {
    }
}
