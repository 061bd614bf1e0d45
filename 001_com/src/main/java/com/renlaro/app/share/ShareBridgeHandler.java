/*
 * Answers the bridge method "share", registered through the BridgeMethods annotation, by asking
 * the share service to share the URL found in the call's parameters on the current activity.
 */
package com.renlaro.app.share;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import cn.belrador.genericframework.basic.Framework;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.modelapi.share.entity.ShareInfos;
import com.renlaro.app.libraries.channel.AbstractBridgeHandler;
import com.renlaro.app.libraries.channel.BridgeContainer;
import com.renlaro.app.libraries.channel.BridgeHandler;
import com.renlaro.app.libraries.channel.ServiceLocator;

import java.util.ArrayList;

@Keep
@BridgeHandler.BridgeMethods(methods = ShareBridgeHandler.METHOD_SHARE)
public class ShareBridgeHandler extends AbstractBridgeHandler {

    public static final String METHOD_SHARE = "share";

    /**
     * Starts the share as a side effect and still returns the base class's result for every
     * method, "share" included.
     */
    @Override
    public Object handleSync(@NonNull BridgeContainer container, String method, JSONObject params) {
        if (METHOD_SHARE.equals(method)) {
            share(params);
        }
        return super.handleSync(container, method, params);
    }

    /**
     * Opens the share sheet on the current page for the page's "shareUrl", as the social group's
     * bridge does; returns nothing to the caller.
     */
    private void share(JSONObject params) {
        Activity activity = Framework.getInstance().getNavigator().getCurrentActivity();
        // Nothing is shared when the bridge passed no parameters or when no activity is in front.
        if (params == null || activity == null) {
            return;
        }
        // An empty target list is passed rather than null, and a missing "shareUrl" key reaches
        // the service as null text.
        ServiceLocator.getShareService().shareWithInfos(activity, params.getString("shareUrl"),
                new ArrayList<ShareInfos.Info>());
    }

}
