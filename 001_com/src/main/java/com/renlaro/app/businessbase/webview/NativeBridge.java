/*
 * Exposes one JavaScript-callable method that passes the page's raw argument string, along with
 * the stored BridgeContainer, to BridgeDispatcher.invoke and returns its string result.
 */
package com.renlaro.app.businessbase.webview;

import android.webkit.JavascriptInterface;

import com.renlaro.app.libraries.channel.BridgeContainer;
import com.renlaro.app.libraries.channel.BridgeDispatcher;

public class NativeBridge {

    private BridgeContainer bridge;

    public NativeBridge(BridgeContainer bridge) {
        this.bridge = bridge;
    }

    @JavascriptInterface
    public String invokeNative(String args) {
        return BridgeDispatcher.invoke(bridge, args);
    }

}
