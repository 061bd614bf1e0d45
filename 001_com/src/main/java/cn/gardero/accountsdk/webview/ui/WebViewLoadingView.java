/*
 * Builds a transparent loading indicator that stacks a spinner above a grey text label, centered
 * in the layout; both child views are created once in the constructor and never change afterwards.
 */
package cn.gardero.accountsdk.webview.ui;

import cn.gardero.accountsdk.app.R;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gardero.accountsdk.base.util.DisplayUtil;

/**
 * loading 动画
 */
class WebViewLoadingView extends LinearLayout {

  private final ProgressBar spinner;
  private final TextView message;

  public WebViewLoadingView(Context context) {

    super(context);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setBackgroundColor(Color.TRANSPARENT);

    spinner = new ProgressBar(context);
    // Width and height both come from PROGRESS_SIZE_DP, so the spinner is always square.
    addView(spinner, DisplayUtil.dp2px(WebViewApi.PROGRESS_SIZE_DP), DisplayUtil.dp2px(WebViewApi.PROGRESS_SIZE_DP));

    message = new TextView(context);
    message.setText(R.string.ac_wv_loading);
    message.setTextColor(WebViewApi.COLOR_GREY);
    // Wrap-content sizing plus the centered gravity keeps the label centered directly below the
    // spinner.
    addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }
}
