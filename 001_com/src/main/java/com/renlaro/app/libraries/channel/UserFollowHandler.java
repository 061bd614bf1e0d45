/*
 * Bridge handler for followUser: it passes the follow flag and userId to the blacklist service and
 * answers through the bridge callback when the service finishes.
 */
package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.JSONObject;

@BridgeHandler.BridgeMethods(methods = UserFollowHandler.followUserAction)
public class UserFollowHandler extends AbstractBridgeHandler {

    public static final String followUserAction = "followUser";


    @Override
    public void handleAsync(@android.support.annotation.NonNull BridgeContainer container, String bridgeMethod, JSONObject params, final BridgeHandler.BridgeCallback callback) {
        if (followUserAction.equals(bridgeMethod)) {
            final boolean follow = params.getBoolean("follow");
            long userId = params.getLong("userId");
            ServiceLocator.getBlacklistService().follow(follow, userId, new DataResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean model) {
                    // Only success or failure is reported; the returned Boolean, the error code
                    // and the message are not passed on.
                    callback.onResult(true, "", null);
                }

                @Override
                public void onFailure(String code, String message) {
                    callback.onResult(false, "", null);
                }
            });
        } else {
            // Other method names go to the base class.
            super.handleAsync(container, bridgeMethod, params, callback);
        }
    }
}
