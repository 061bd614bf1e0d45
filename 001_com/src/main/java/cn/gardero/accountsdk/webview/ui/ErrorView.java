/*
 * Full-size retry overlay: a coloured block with centred grey text from ac_wv_error_retry. It has
 * no click logic of its own; AWebView sets the listener that reloads the page.
 */
package cn.gardero.accountsdk.webview.ui;

import cn.gardero.accountsdk.app.R;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * 错误提示页面
 */
class ErrorView extends LinearLayout {

  private TextView label;

  public ErrorView(Context context) {
    super(context);
    setGravity(Gravity.CENTER);
    setBackgroundResource(R.color.account_color_block_1);
    label = new TextView(context);
    label.setTextColor(WebViewApi.COLOR_GREY);
    label.setText(R.string.ac_wv_error_retry);
    addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }
}
