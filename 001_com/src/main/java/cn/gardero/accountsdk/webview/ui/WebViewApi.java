/*
 * Operations shared by AWebView and InnerWebView, plus onResult inherited from JsonCallback;
 * JS_PREFIX is what InnerWebView prepends when it falls back to loadUrl for scripts.
 */
package cn.gardero.accountsdk.webview.ui;

import android.graphics.Color;

import com.renlaro.app.libraries.channel.JsonCallback;

public interface WebViewApi extends JsonCallback {

  String JS_PREFIX = "javascript:";
  int COLOR_GREY = Color.GRAY;
  float PROGRESS_SIZE_DP = 70;

  void loadUrl(String url);

  void evaluateJs(Object... object);

  void setBackgroundColor(int color);

  void postUrl(String url, byte[] postData);

  void goBack();

  boolean canGoBack();

  void destroy();

}
