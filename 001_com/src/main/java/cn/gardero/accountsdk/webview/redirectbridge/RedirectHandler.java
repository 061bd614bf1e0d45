/*
 * Contract for one bridge business: execute handles an action and reports whether it recognised
 * it.
 */
package cn.gardero.accountsdk.webview.redirectbridge;

import cn.gardero.accountsdk.webview.ui.WebViewApi;

import java.util.Map;

public interface RedirectHandler {

  boolean execute(String action, Map<String, String> map, WebViewApi webViewApi);

}
