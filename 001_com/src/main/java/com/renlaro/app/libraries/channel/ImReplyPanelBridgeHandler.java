/*
 * Turns the imDetailPageOpenReplyPanel call into a navigator notification of the same name with no
 * data. Observers of that notification act on it. The sync and async paths post the same
 * notification, and other names go to the base class.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;

@BridgeHandler.BridgeMethods(methods = ImReplyPanelBridgeHandler.OPEN_REPLY_PANEL_METHOD_NAME)
public class ImReplyPanelBridgeHandler extends AbstractBridgeHandler {

    static final String OPEN_REPLY_PANEL_METHOD_NAME = "imDetailPageOpenReplyPanel";
    /**
     * Public alias of the package-private name, so code outside this package can refer to the
     * notification by the same string.
     */
    public static final String OPEN_REPLY_PANEL_METHOD = OPEN_REPLY_PANEL_METHOD_NAME;

    @Override
    public void handleAsync(@NonNull BridgeContainer container, String method, JSONObject args, BridgeCallback callback) {
        if (OPEN_REPLY_PANEL_METHOD_NAME.equals(method)) {
            Framework.getInstance().getNavigator().postNotification(FrameworkNotification.createWithoutData(OPEN_REPLY_PANEL_METHOD_NAME));
        } else {
            super.handleAsync(container, method, args, callback);
        }
    }

    @Override
    public Object handleSync(@NonNull BridgeContainer container, String method, JSONObject args) {
        if (OPEN_REPLY_PANEL_METHOD_NAME.equals(method)) {
            Framework.getInstance().getNavigator().postNotification(FrameworkNotification.createWithoutData(OPEN_REPLY_PANEL_METHOD_NAME));
            // Returns an empty string rather than null, so the sync path always yields a non-null
            // value for this method.
            return "";
        } else {
            return super.handleSync(container, method, args);
        }
    }

}
