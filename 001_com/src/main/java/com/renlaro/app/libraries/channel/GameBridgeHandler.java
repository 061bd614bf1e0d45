/*
 * Serves startGame. It reads gameId and from from the args and asks the cloud game service to
 * start that game with the application context. The call answers "true" once the request is handed
 * over; other names answer null.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;

@BridgeHandler.BridgeMethods(methods = {
        GameBridgeHandler.METHOD_START_GAME
})
public class GameBridgeHandler extends AbstractBridgeHandler {
    public static final String METHOD_START_GAME = "startGame";

    @Override
    public Object handleSync(@NonNull BridgeContainer container, String method, JSONObject args) {
        if (METHOD_START_GAME.equals(method)) {
            openGame(args);
            return "true";
        } else {
            return null;
        }
    }

    private void openGame(JSONObject data) {
        // getIntValue gives 0 when gameId is absent.
        int gameId = data.getIntValue("gameId");
        String from = data.getString("from");
        ServiceLocator.getCloudGameService().startGame(AppContext.getInstance().getContext(), gameId, from);
    }
}
