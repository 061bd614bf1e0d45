/*
 * Serves two bridge methods for app updates by passing them to the update service from
 * ServiceLocator. doUpdate goes through the synchronous path and answers at once. checkUpdate goes
 * through the asynchronous path and answers through the bridge callback once the service reports
 * back.
 */
package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.modelapi.appupdate.AppUpdateInfo;

@BridgeHandler.BridgeMethods(methods = {
    AppUpdateHandler.checkUpdateAction,
    AppUpdateHandler.doUpdateAction
})
public class AppUpdateHandler extends AbstractBridgeHandler {

    public static final String checkUpdateAction = "checkUpdate";
    public static final String doUpdateAction = "doUpdate";

    @Override
    public Object handleSync(BridgeContainer container, String bridgeMethod, JSONObject params) {
        // Answers the string "true" as soon as the update is started, not when it ends; any other
        // method name gets null here.
        if (doUpdateAction.equals(bridgeMethod)) {
            doUpdate(params);
            return "true";
        }
        return null;
    }

    @Override
    public void handleAsync(@android.support.annotation.NonNull BridgeContainer container, String bridgeMethod, JSONObject params, BridgeHandler.BridgeCallback callback) {
        if (checkUpdateAction.equals(bridgeMethod)) {
            checkUpdate(params, callback);
        }
    }

    private void doUpdate(JSONObject params) {
        ServiceLocator.getAppUpdateService().doUpdate();
    }

    private void checkUpdate(JSONObject params, BridgeHandler.BridgeCallback callback) {
        ServiceLocator.getAppUpdateService().checkUpdate(new DataResultCallback<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo model) {
                // The update info goes back as a fastjson JSON string; a failure sends false with
                // no data and drops the service's code and message.
                callback.onResult(true, "", JSON.toJSONString(model));
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onResult(false, "", null);
            }
        });
    }
}
