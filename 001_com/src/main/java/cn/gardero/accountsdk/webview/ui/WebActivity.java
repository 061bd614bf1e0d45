/*
 * Hosts an AWebView set up from Intent extras: an optional top bar with title and a cancel or
 * close button, back-key behaviour, a POST or GET load of _url, and a finish action. A page result
 * stored through onResult finishes the activity. onDestroy then sends the finish action as a local
 * broadcast carrying that result as an exit_params JSON string.
 */
package cn.gardero.accountsdk.webview.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.gardero.accountsdk.app.uikit.toolbar.TopToolBar;
import cn.gardero.accountsdk.base.util.DebugCheck;

import com.renlaro.app.libraries.channel.SdkAppContext;
import com.renlaro.app.libraries.channel.WebViewListener;

import org.json.JSONObject;

/**
 * webview 承载页面。
 */
public class WebActivity extends Activity {

  private AWebView webView;

  /**
   * From close_by_back_key; when false, back does nothing once page history is used up.
   */
  private boolean closeByBackKey = true;
  /**
   * Broadcast action sent on destroy; an empty or missing value means no broadcast.
   */
  private String finishAction = null;
  /**
   * Result from the page; stays null if the user left another way, and then exit_params is
   * omitted.
   */
  private JSONObject exitParams = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();

    closeByBackKey = intent.getBooleanExtra("close_by_back_key", true);
    finishAction = intent.getStringExtra("finish_action");
    boolean showTopBar = intent.getBooleanExtra("show_top_bar", false);
    boolean showCancel = intent.getBooleanExtra("cancelable", false);
    // Must run before the load below, because createWebView assigns the webView field.
    View contentView = createContentView(this, showTopBar, intent.getStringExtra("view_title"), showCancel);
    setContentView(contentView);

    String url = intent.getStringExtra("_url");
    DebugCheck.assertTrue(!TextUtils.isEmpty(url), "没有url，让我无法挑战");
    String method = intent.getStringExtra("_method");
    // Only the exact value "_method_post_load" posts _post_load_data; any other or missing method
    // loads by GET.
    if (TextUtils.equals(method, "_method_post_load")) {
      webView.postUrl(url, intent.getByteArrayExtra("_post_load_data"));
    } else {
      webView.loadUrl(url);
    }
  }

  protected View createContentView(Context context, boolean showTopBar, String title, boolean showCancel) {

    if (!showTopBar) {
      return createWebView(context);
    } else {

      LinearLayout container = new LinearLayout(context);
      container.setOrientation(LinearLayout.VERTICAL);

      container.addView(createTopBar(context, title, showCancel));

      View webView = createWebView(context);
      // The web view fills the space below the bar.
      container.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      return container;
    }
  }

  private TopToolBar createTopBar(Context context, String title, boolean showCancel) {

    TopToolBar topBar = new TopToolBar(context);
    topBar.setTitle(title);
    topBar.setBarClickListener(new TopToolBar.BarClickListenerAdapter() {
      @Override
      public void onClose(View view) {
        super.onClose(view);
        // Close and cancel both use exitActivity, so they skip page history and ignore
        // closeByBackKey.
        exitActivity();
      }

      @Override
      public void onCancel(View view) {
        super.onCancel(view);
        exitActivity();
      }
    });
    if (showCancel) {
      topBar.setCancelVisibility(View.VISIBLE);
      topBar.setBtnCloseVisibility(View.GONE);
    } else {
      topBar.setBtnCloseVisibility(View.VISIBLE);
      topBar.setCancelVisibility(View.GONE);
    }
    return topBar;
  }

  private View createWebView(Context context) {
    webView = new AWebView(context);
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setCallback(new WebViewListener() {
      @Override
      public void onResult(JSONObject obj) {
        super.onResult(obj);
        // Stored before finish so onDestroy can put it into the broadcast.
        exitParams = obj;
        finish();
      }
    });
    return webView;
  }

  @Override
  public void onBackPressed() {
    if (webView.canGoBack()) {
      webView.goBack();
    } else if (closeByBackKey) {
      exitActivity();
    }
  }

  private void exitActivity() {
    // Calls Activity.onBackPressed directly, bypassing the override above so page history is not
    // consulted.
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Sent after super.onDestroy however the activity closed, with or without a page result.
    sendExitBroadcast();
  }

  private void sendExitBroadcast() {
    if (!TextUtils.isEmpty(finishAction)) {
      Intent intent = new Intent(finishAction);
      if (exitParams != null) {
        intent.putExtra("exit_params", exitParams.toString());
      }
      LocalBroadcastManager.getInstance(SdkAppContext.getAppContext()).sendBroadcast(intent);
    }
  }
}
