/*
 * Wraps an InnerWebView with a loading overlay and a tap-to-retry error overlay, forwarding page
 * events and results to one optional WebViewListener. PageListener receives events from the
 * account web clients. Starting a page shows the loader and arms an 8-second timeout; finishing
 * hides the loader and cancels the timeout. An error or the timeout shows the error view and sets
 * loadFailed. Results posted by the inner view come back through onResult. Non-web links such as
 * sms: or configured schemes are opened as external intents.
 */
package cn.gardero.accountsdk.webview.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.gardero.accountsdk.base.util.DebugCheck;
import cn.gardero.accountsdk.base.util.CollectionUtils;
import cn.gardero.accountsdk.webview.redirectbridge.RedirectBridge;

import com.renlaro.app.libraries.channel.AccountWebChromeClient;
import com.renlaro.app.libraries.channel.AccountWebViewClient;
import com.renlaro.app.libraries.channel.ChannelInfo;
import com.renlaro.app.libraries.channel.LogUtils;
import com.renlaro.app.libraries.channel.ToastUtil;
import com.renlaro.app.libraries.channel.WebViewListener;

import java.util.List;

import org.json.JSONObject;

/**
 * webview 容器
 */
public class AWebView extends FrameLayout implements WebViewApi {

  /**
   * Delay after a page start before an unfinished load is stopped and treated as failed.
   */
  private static final long TIMEOUT_MS = 8000;
  private InnerWebView webView;
  private WebViewLoadingView loadingView;
  private ErrorView webErrorView;

  private Runnable timeoutRunnable;
  private AccountWebChromeClient chromeClient;
  private AccountWebViewClient webClient;

  private WebViewListener callback;

  private WebViewListener pageListener;

  /**
   * Set by onReceivedError and the timeout, cleared by each new load or page start; goBack reads
   * it to hide the error overlay.
   */
  private boolean loadFailed = false;
  /**
   * Last URL requested or started; tapping the error view reloads it.
   */
  private String currentUrl;

  public AWebView(Context context) {
    super(context);
    initViews(context);
  }

  public AWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public AWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  public InnerWebView getRealWebView() {
    return webView;
  }

  public WebViewLoadingView getLoadingView() {
    return loadingView;
  }

  public ErrorView getWebErrorView() {
    return webErrorView;
  }

  private void initViews(Context context) {
    webView = new InnerWebView(context);
    loadingView = new WebViewLoadingView(context);
    webErrorView = new ErrorView(context);

    // Children added later are drawn on top in a FrameLayout, so the error view covers the loader
    // and both cover the page.
    addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    addView(webErrorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    loadingView.setVisibility(GONE);
    webErrorView.setVisibility(GONE);

    webErrorView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        webErrorView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        // loadUrl also hides the error view and shows the loader, so a retry ends in the same
        // state even before the page starts.
        loadUrl(currentUrl);
      }
    });

    pageListener = new PageListener();
    webClient = new AccountWebViewClient(pageListener);
    RedirectBridge bridge = new RedirectBridge();
    // The web client receives the bridge that maps prefixed URLs to handlers.
    webClient.setRedirectBridge(bridge);
    webView.setWebViewClient(webClient);
    chromeClient = new AccountWebChromeClient(pageListener);
    webView.setWebChromeClient(chromeClient);

    // Runs on the view's message queue after TIMEOUT_MS unless onPageFinished removed it first.
    timeoutRunnable = new Runnable() {
      @Override
      public void run() {
        try {

          LogUtils.warn("ACCOUNT_WEBVIEW", " 响应超时");
          webView.stopLoading();
          showError();
          loadFailed = true;
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    };

    // Results from the inner view come back to this container, which passes them on to callback.
    webView.setListener(this);
  }

  public void setCallback(WebViewListener callback) {
    this.callback = callback;
  }

  @Override
  public void loadUrl(String url) {
    // currentUrl and loadFailed are set right after the call; onPageStarted sets them again when
    // the page actually starts.
    this.webView.loadUrl(url);
    this.currentUrl = url;
    this.loadFailed = false;
    hideErrorView();
    showLoading();
  }

  private void showLoading() {
    loadingView.setVisibility(VISIBLE);
  }

  public void evaluateJs(Object... object) {
    webView.evaluateJs(object);
  }

  @Override
  public void setBackgroundColor(int color) {
    super.setBackgroundColor(color);
    webView.setBackgroundColor(color);
  }

  @Override
  public void postUrl(String url, byte[] postData) {
    webView.postUrl(url, postData);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {

    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      // The back key first walks the page history; only with no history does the event continue to
      // normal handling.
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
        webView.goBack();
        return true;
      }
    }

    return super.dispatchKeyEvent(event);
  }

  @Override
  public void goBack() {
    // Without this, the error overlay from the failed page would stay over the previous page.
    if (isLoadFailed()) {
      hideErrorView();
    }
    webView.goBack();
  }

  private void hideErrorView() {
    webErrorView.setVisibility(GONE);
  }

  private boolean isLoadFailed() {
    return this.loadFailed;
  }

  @Override
  public boolean canGoBack() {
    return webView.canGoBack();
  }

  @Override
  public void destroy() {
    webView.destroy();
  }

  @Override
  public void onResult(JSONObject obj) {
    if (callback != null) {
      callback.onResult(obj);
    }
  }

  private boolean shouldOverrideUrl(String url) {
    // Plain web links stay in the WebView; returning false lets callback decide.
    if (url.startsWith("http://") || url.startsWith("https://")) {
      return false;
    }

    // Turn an sms: link into an SMS compose intent.
    if (url.startsWith("sms:")) {
      try {
        String phone;
        String body = "";
        // Example: "sms:123?body=hi" gives phone "123" and body "hi"; without '?' everything after
        // "sms:" is the phone and the body stays empty. Only a query starting with body= sets the
        // body.
        int pos = url.indexOf('?');
        if (pos == -1) {
          phone = url.substring(4);
        } else {
          phone = url.substring(4, pos);
          String query = Uri.parse(url).getQuery();

          if (query != null) {
            if (query.startsWith("body=")) {
              body = query.substring(5);
            }
          }
        }

        Uri uri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
            uri);
        intent.putExtra("sms_body", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getContext().startActivity(intent);
      } catch (Exception e) {
        // If no app can take the intent, a toast asks the user to write the message by hand.
        ToastUtil.showToast("发送失败,请用手机编写短信发送.");
      }

      // True in both cases, so the WebView never tries to load the sms: URL itself.
      return true;
    }

    // Other schemes are launched only when listed in the channel route config; an empty list sends
    // them on to callback.
    List<String> schemes = ChannelInfo.getRouteConfig().getSupportSchemes();
    if (CollectionUtils.isCollectionEmpty(schemes)) {
      return false;
    }

    // Hand configured schemes over to an external app.
    Uri uri = Uri.parse(url);

    if (schemes.contains(uri.getScheme())) {
      try {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
      } catch (Exception e) {
        LogUtils.warn("ACCOUNT_WEBVIEW", "shouldOverrideUrlLoading",
            "Error showing map " + url + ": " + e.toString());
      }
      // True even if starting the activity failed, so the WebView never loads the URL.
      return true;
    }

    return false;
  }

  private void startTimeout() {
    // Each page start posts another copy; removeCallbacks in onPageFinished clears every pending
    // post of this runnable.
    postDelayed(timeoutRunnable, TIMEOUT_MS);
  }

  private void hideLoading() {
    // Visibility changes must happen on the main thread; DebugCheck asserts it.
    DebugCheck.assertTrue(Looper.myLooper() == Looper.getMainLooper());
    loadingView.setVisibility(GONE);
  }

  private void showError() {
    DebugCheck.assertTrue(Looper.myLooper() == Looper.getMainLooper());
    webErrorView.setVisibility(VISIBLE);
  }

  /**
   * Receives callbacks from the account web clients, updates the overlays, then forwards each
   * event to callback if one is set.
   */
  private class PageListener extends WebViewListener {

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
      LogUtils.info("ACCOUNT_WEBVIEW", "开始加载 " + url);
      // Redirects also pass through here, so a retry reloads the last URL that started, not the
      // first one requested.
      currentUrl = url;
      loadFailed = false;
      showLoading();
      hideErrorView();
      startTimeout();
      if (callback != null) {
        callback.onPageStarted(webView, url, favicon);
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Own handling wins; callback only sees http(s) links and schemes not handled here.
      if (shouldOverrideUrl(url)) {
        return true;
      }
      if (callback != null) {
        return callback.shouldOverrideUrlLoading(view, url);
      }
      return false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
      if (callback != null) {
        callback.onPageFinished(webView, url);
      }
      hideLoading();
      // The error view is left as is, so a page that reported an error keeps showing it after
      // finishing.
      removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      showError();
      loadFailed = true;
      if (callback != null) {
        callback.onReceivedError(view, errorCode, description, failingUrl);
      }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      if (callback != null) {
        callback.onProgressChanged(view, newProgress);
      }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      if (callback != null) {
        callback.onReceivedTitle(view, title);
      }
    }
  }
}
