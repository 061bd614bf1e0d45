/*
 * Sets up a WebView for the account pages. JavaScript, DOM storage and the database are on, while
 * zoom and saved form data are off. The cache mode is chosen from the network state, and the user
 * agent is tagged with the app key. evaluateJs runs script strings, using evaluateJavascript where
 * available and a javascript: URL otherwise. onResult relays results to the listener that AWebView
 * sets.
 */
package cn.gardero.accountsdk.webview.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.gardero.accountsdk.base.util.DebugCheck;
import cn.gardero.accountsdk.base.util.CollectionUtils;
import cn.gardero.accountsdk.base.util.NetworkUtil;

import com.renlaro.app.libraries.channel.ChannelInfo;
import com.renlaro.app.libraries.channel.JsonCallback;
import com.renlaro.app.libraries.channel.LogUtils;

import org.json.JSONObject;

/**
 * 对WebView原生的封装
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
class InnerWebView extends WebView implements WebViewApi {

  // Set by AWebView to itself; until then results are dropped.
  private JsonCallback listener;

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @SuppressLint("SetJavaScriptEnabled")
  public InnerWebView(Context context) {
    super(context);
    configureSettings();
    // Removes these named JavaScript interfaces so page scripts cannot call them; failures are
    // only printed.
    removeJsInterfaces();

    setInitialScale(0);
    setVerticalScrollBarEnabled(false);
    setHorizontalScrollBarEnabled(false);

    setBackgroundColor(Color.TRANSPARENT);
    setLongClickable(false);

    requestFocusOnLoad();
  }

  void setListener(JsonCallback listener) {
    this.listener = listener;
  }

  private void requestFocusOnLoad() {
    // Posted so focus is requested once the view is on the message loop, not inside the
    // constructor.
    post(new Runnable() {
      @Override
      public void run() {
        try {
          setFocusable(true);
          requestFocus();
          requestFocusFromTouch();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  private void removeJsInterfaces() {
    try {
      removeJavascriptInterface("searchBoxJavaBridge_");
      removeJavascriptInterface("accessibility");
      removeJavascriptInterface("accessibilityTraversal");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void configureSettings() {
    final WebSettings webSettings = getSettings();
    webSettings.setDefaultTextEncodingName("utf-8");
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

    webSettings.setNeedInitialFocus(true);
    webSettings.setSaveFormData(false);
    webSettings.setSavePassword(false);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setSupportZoom(false);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    webSettings.setJavaScriptEnabled(true);

    // Decided once at construction: offline, cached copies are used even if stale, and later
    // network changes do not alter the mode.
    if (NetworkUtil.isNetworkAvailable()) {
      webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    } else {
      webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
    webSettings.setUseWideViewPort(true);

    webSettings.setDomStorageEnabled(true);

    webSettings.setDatabaseEnabled(true);

    // Mixed content mode exists only from Lollipop; Throwable is caught so a missing method cannot
    // break construction.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    String ua = getSettings().getUserAgentString();
    // Appends " accountsdk/" plus the app key to the default user agent, so pages can detect this
    // container.
    getSettings().setUserAgentString(ua + " accountsdk/" + ChannelInfo.getAppKey());

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try {
        // Lets page media start without a user tap; Throwable is caught for the same reason as
        // above.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onResult(JSONObject obj) {
    if (listener != null) {
      listener.onResult(obj);
    }
  }

  @Override
  public void evaluateJs(Object... jsCallback) {

    // Nothing runs for an empty argument list.
    if (CollectionUtils.isArrayEmpty(jsCallback)) {
      return;
    }

    StringBuilder builder = new StringBuilder();
    // Arguments are joined with no separator: evaluateJs("cb(", json, ")") runs "cb(" + json +
    // ")".
    for (Object obj : jsCallback) {
      builder.append(obj);
    }
    final String url = builder.toString();
    // Debug checks: callers pass bare script, without the javascript: prefix and never a URL.
    DebugCheck.assertTrue(!url.startsWith(WebViewApi.JS_PREFIX), "loadJS方法已经不需要带javascript:前缀了");
    DebugCheck.assertTrue(!url.startsWith("http") && !url.startsWith("file:"), "这个方法是专门加载JS用的，不要用来加载url");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

      try {
        // The result callback is null, so script return values are ignored; an exception falls
        // through to the loadUrl path below.
        super.evaluateJavascript(url, null);
        return;
      } catch (Exception ex) {
        LogUtils.warn(ex.getMessage());
      }
    }

    try {
      super.loadUrl(JS_PREFIX + url);
    } catch (Exception ex) {
      LogUtils.warn(ex.getMessage());
    }
  }
}
