/*
 * Sends share and ad-publish requests to the CORE host through HttpClient, each as one call that
 * passes its result to the given callback. The two room-share calls send the room id and the
 * message serialized by InviteToRoomMessage.toJson.
 */
package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.messageapi.messageinfo.InviteToRoomMessage;

public class ShareApi {

    public static void shareRoomToUser(
        long targetUserId,
        InviteToRoomMessage data,
        DataResultCallback<JSONObject> callBack) {

        // The target id is sent under the roomId key and the shared room under shareRoomId.
        HttpClient.create().host(ChannelHost.CORE)
            .api("/client/1/room.userShareRoom")
            .put("roomId", targetUserId)
            .put("shareRoomId", data.roomId)
            .putString("shareContent", InviteToRoomMessage.toJson(data))
            .execute(callBack);
    }

    public static void shareRoomToSocialGroup(
        long targetSocialGroupId,
        InviteToRoomMessage data,
        DataResultCallback<JSONObject> callBack) {

        HttpClient.create().host(ChannelHost.CORE)
            .api("/client/1/socialGroup.userShareRoom")
            .put("socialGroupId", targetSocialGroupId)
            .put("shareRoomId", data.roomId)
            .putString("shareContent", InviteToRoomMessage.toJson(data))
            .execute(callBack);
    }

    public static void publishAd(
        long targetCommunityId, int targetCommunityType,
        int servingContentType, String content,
        DataResultCallback<JSONObject> callBack) {

        // The community id and type go out as servingPointId and servingPointType, matching the
        // fields held by AdsShareItem.
        HttpClient.create().host(ChannelHost.CORE)
            .api("/client/1/ad.publish")
            .put("servingPointId", targetCommunityId)
            .put("servingPointType", targetCommunityType)
            .put("servingContentType", servingContentType)
            .putString("servingContent", content)
            .execute(callBack);
    }
}
