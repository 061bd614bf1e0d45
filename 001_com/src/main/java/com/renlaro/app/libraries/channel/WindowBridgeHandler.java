/*
 * Handles four window calls from page script: closing, opening a URL, reporting page visibility
 * and signalling that a page finished loading. Synchronous calls return their result directly,
 * while asynchronous calls handle only opening and pass the rest to the base handler. Opening
 * sends app open URLs and non-self targets through Navigation, and loads "self" targets into the
 * container's WebView.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.base.navigation.Navigation;

@BridgeHandler.BridgeMethods(methods = {
        WindowBridgeHandler.METHOD_ON_PAGE_LOAD_COMPLETE,
        WindowBridgeHandler.METHOD_CLOSE_WINDOW,
        WindowBridgeHandler.METHOD_OPEN_WINDOW,
        WindowBridgeHandler.METHOD_IS_PAGE_FOREGROUND
})
public class WindowBridgeHandler extends AbstractBridgeHandler {
    public static final String METHOD_ON_PAGE_LOAD_COMPLETE = "onPageLoadComplete";
    public static final String METHOD_OPEN_WINDOW = "openWindow";
    public static final String METHOD_CLOSE_WINDOW = "closeWindow";
    public static final String METHOD_IS_PAGE_FOREGROUND = "isPageForeground";

    @Override
    public Object handleSync(@NonNull final BridgeContainer container, final String method, final JSONObject args) {
        if (METHOD_CLOSE_WINDOW.equals(method)) {
            // The task is queued on the UI thread and "true" is returned at once, before it runs.
            AppTaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkAttached(container, args);
                }
            });
            return "true";
        } else if (METHOD_OPEN_WINDOW.equals(method)) {
            return openUrl(container, args, null);
        } else if (METHOD_IS_PAGE_FOREGROUND.equals(method)) {
            // Returns a Boolean, whereas the close and open calls return the string "true".
            return container.isPageVisible();
        } else if (METHOD_ON_PAGE_LOAD_COMPLETE.equals(method)) {
            // A null args passes null for both the module and page names.
            container.evaluateScript(args == null ? null : args.getString("module_name"),
                    args == null ? null : args.getString("page_name"));
            return true;
        } else {
            // Any method name not matched above yields null.
            return null;
        }
    }

    @Override
    public void handleAsync(@NonNull final BridgeContainer container, final String method, final JSONObject args, final BridgeCallback callback) {
        if (METHOD_OPEN_WINDOW.equals(method)) {
            String result = openUrl(container, args, callback);
            // Success means openUrl gave a non-null result, so a null args reports onResult(false,
            // "", null).
            callback.onResult(result != null, "", result);
        } else {
            super.handleAsync(container, method, args, callback);
        }
    }

    // Gives "true" when the container is attached and null otherwise.
    private String checkAttached(@NonNull BridgeContainer container, JSONObject args) {
        return container.isAttached() ? "true" : null;
    }

    private String openUrl(BridgeContainer container, JSONObject args, BridgeCallback callback) {
        if (args == null) {
            return null;
        }
        // A missing "url" key yields null here, and the startsWith call below then throws.
        String url = args.getString("url");
        String target = args.getString("target");
        // App open URLs are checked first, so their target is ignored and they navigate with a
        // null Bundle.
        if (url.startsWith("http://com.renlaro.app/open?") || url.startsWith("https://com.renlaro.app/open?")) {
            Navigation.navigate(url, (Bundle) null);
        } else if ("self".equals(target) && container.getContentView() instanceof WebView) {
            ((WebView) container.getContentView()).loadUrl(url);
        } else {
            Navigation.navigate(url, new Bundle());
        }
        return "true";
    }
}
