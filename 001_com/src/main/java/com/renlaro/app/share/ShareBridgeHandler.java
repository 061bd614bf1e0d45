package com.renlaro.app.share;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.AbstractBridgeHandler;
import com.renlaro.app.libraries.channel.BridgeContainer;
import com.renlaro.app.libraries.channel.BridgeHandler;

/**
 * Kept by annotation so the bridge framework can still find this class and its method list after
 * shrinking.
 */
@Keep
@BridgeHandler.BridgeMethods(methods = ShareBridgeHandler.METHOD_SHARE)
public class ShareBridgeHandler extends AbstractBridgeHandler {

    public static final String METHOD_SHARE = "share";

    /**
     * Only "share" triggers local work; every method, including "share", still falls through to
     * the base handler's result.
     */
    @Override
    public Object handleSync(@NonNull BridgeContainer container, String method, JSONObject params) {
        if (METHOD_SHARE.equals(method)) {
            share(params);
        }
        return super.handleSync(container, method, params);
    }

    /**
     * Receives the raw bridge params unchanged and returns nothing to the caller.
     */
    private void share(JSONObject params) {

    }

}
