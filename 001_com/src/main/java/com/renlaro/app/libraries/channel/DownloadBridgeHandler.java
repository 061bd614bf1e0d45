/*
 * Registers the startDownloadApp method name. handleSync sends that name to downloadApp and
 * returns null for any other name; async calls reach it through the base class.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;

@BridgeHandler.BridgeMethods(methods = {DownloadBridgeHandler.METHOD_START_DOWNLOAD_APP})
public class DownloadBridgeHandler extends AbstractBridgeHandler {
    public static final String METHOD_START_DOWNLOAD_APP = "startDownloadApp";

    @Override
    public Object handleSync(@NonNull BridgeContainer container, String method, JSONObject args) {
        if (METHOD_START_DOWNLOAD_APP.equals(method)) {
            return downloadApp(args);
        } else {
            return null;
        }
    }

    private Object downloadApp(JSONObject args) {
        return null;
    }
}
