/*
 * Bridge handler that starts rooms through the room service from ServiceLocator. It works on the
 * synchronous path and replies with the string "true" or "false".
 */
package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.JSONObject;

@BridgeHandler.BridgeMethods(methods = {
    RoomChannelHandler.createRoomAction,
    RoomChannelHandler.joinRoomAction,
})
public class RoomChannelHandler extends AbstractBridgeHandler {

    public static final String createRoomAction = "createRoom";
    public static final String joinRoomAction = "joinRoom";

    @Override
    public Object handleSync(@android.support.annotation.NonNull BridgeContainer container, String bridgeMethod, JSONObject params) {
        if (createRoomAction.equals(bridgeMethod)) {
            return createRoom(params);
        } else if (joinRoomAction.equals(bridgeMethod)) {
            return joinRoom(params);
        }
        return null;
    }


    private String createRoom(JSONObject params) {
        String name = params.getString("gameName");
        int gameId = params.getIntValue("gameId");
        // Answers "true" once the request is handed on, whatever the service later does; the third
        // argument is passed as null.
        ServiceLocator.getRoomService().createRoom(name, gameId, null);
        return "true";
    }


    private String joinRoom(JSONObject params) {
        long roomId = params.getLongValue("roomId");
        int gameId = params.getIntValue("gameId");
        // A positive roomId wins over gameId, and missing keys read as 0. Example: roomId 0 with
        // gameId 12 calls quickJoin(12) and returns "true", while both at 0 returns "false".
        if (roomId > 0) {
            // 通过房间ID加入房间
            ServiceLocator.getRoomService().enterRoom(roomId, null);
            return "true";
        } else if (gameId > 0) {
            // 通过游戏ID启动对应房间
            ServiceLocator.getRoomService().quickJoin(gameId);
            return "true";
        }

        return "false";
    }
}
