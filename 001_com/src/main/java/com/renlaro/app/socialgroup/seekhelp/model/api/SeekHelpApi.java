/*
 * Static wrappers for the seek-help endpoints, all sent to the NON_CORE host. Read calls hand the
 * caller's callback straight to the request. Each mutating call wraps the caller's callback: on
 * success it updates the SeekHelpManager record for the help or game and posts a framework
 * notification so other screens can react, while failures pass through unchanged. Publishing
 * updates the manager and notifies before telling the caller. Delete, solve and unsolve tell the
 * caller first.
 */
package com.renlaro.app.socialgroup.seekhelp.model.api;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.SeekHelpManager;
import com.renlaro.app.socialgroup.seekhelp.model.entity.MySeekHelp;
import com.renlaro.messageapi.messageinfo.MultiContentImage;

import java.util.List;

public class SeekHelpApi {

    /**
     * Publishes a new help request for a game and reports the server-assigned helpId to the
     * caller. gameId is final so the anonymous callback can record it against that helpId.
     */
    public static void publishSeekHelp(final long gameId, String title, String content,
                                       List<MultiContentImage> imgs,
                                       final DataResultCallback<Long> callback) {

        DataResultCallback<JSONObject> cb = new DataResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {

                // The server answer arrives as a raw JSONObject, and only its helpId is read.
                long helpId = data.getLong("helpId");

                // The manager and the "posted" notification are updated before the caller's
                // onSuccess runs, so listeners already see the new request when the caller
                // continues.
                SeekHelpManager.getInstance().putHelpId(gameId, helpId);

                Framework.getInstance()
                    .getNavigator()
                    .postNotification(FrameworkNotification.create("social_group_my_seekhelp_posted", null));

                callback.onSuccess(helpId);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(code, message);
            }
        };

        HttpClient.create()
            .setHost(ChannelHost.NON_CORE)
            .setApiName("/client/1/help.info.publish")
            .put("gameId", gameId)
            .putStringParam("title", title)
            .putStringParam("content", content)
            .put("images", imgs)
            .execute(cb);
    }

    /**
     * Fetches the current user's help request for a game as a MySeekHelp. Because the caller's
     * callback is used directly, reads never touch the manager or post notifications.
     */
    public static void fetchMySeekHelps(long gameId, DataResultCallback<MySeekHelp> callback) {
        HttpClient.create()
            .setHost(ChannelHost.NON_CORE)
            .setApiName("/client/1/help.info.user.detail")
            .put("gameId", gameId)
            .execute(callback);
    }


    /**
     * Fetches one help request by its id. This is the same direct pass-through as
     * fetchMySeekHelps, keyed by helpId instead of gameId.
     */
    public static void fetchSeekHelpDetail(long helpId, DataResultCallback<MySeekHelp> callback) {
        HttpClient.create()
            .setHost(ChannelHost.NON_CORE)
            .setApiName("/client/1/help.info.detail")
            .put("helpId", helpId)
            .execute(callback);
    }

    /**
     * Deletes a help request. On success the caller is told first, then the helpId is dropped from
     * the manager and "deleted" is posted. If the caller's onSuccess throws, those two later steps
     * never run.
     */
    public static void deleteSeekHelp(final long helpId, final DataResultCallback<String> callback) {

        DataResultCallback<String> cb = new DataResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);

                SeekHelpManager.getInstance().removeByHelpId(helpId);

                Framework.getInstance()
                    .getNavigator()
                    .postNotification(FrameworkNotification.create("social_group_my_seekhelp_deleted", null));
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(code, message);
            }
        };

        HttpClient.create()
            .setHost(ChannelHost.NON_CORE)
            .setApiName("/client/1/help.info.delete")
            .put("helpId", helpId)
            .execute(cb);
    }

    /**
     * Marks a help request solved and credits the given userIds. On success it drops the helpId
     * from the manager and posts the "resolve" notification, in the same order as deleteSeekHelp.
     */
    public static void markSolved(
        final long helpId, List<Long> userIds, final DataResultCallback<String> callback) {

        DataResultCallback<String> cb = new DataResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
                SeekHelpManager.getInstance().removeByHelpId(helpId);

                Framework.getInstance()
                    .getNavigator()
                    .postNotification(FrameworkNotification.create("social_group_my_seekhelp_resolve", null));
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(code, message);
            }
        };

        // type 1 means solved here. markUnresolved sends type 0 to this same endpoint without
        // userIds.
        HttpClient.create()
            .setHost(ChannelHost.NON_CORE)
            .setApiName("/client/1/help.info.setSolve")
            .put("helpId", helpId)
            .put("type", 1)
            .put("userIds", userIds)
            .execute(cb);
    }


    /**
     * Marks a help request unresolved. It also removes the helpId from the manager and posts the
     * same "resolve" notification name as markSolved, so listeners cannot tell the two outcomes
     * apart by name.
     */
    public static void markUnresolved(final long helpId, final DataResultCallback<String> callback) {

        DataResultCallback<String> cb = new DataResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
                SeekHelpManager.getInstance().removeByHelpId(helpId);

                Framework.getInstance()
                    .getNavigator()
                    .postNotification(FrameworkNotification.create("social_group_my_seekhelp_resolve", null));
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onFailure(code, message);
            }
        };

        HttpClient.create()
            .setHost(ChannelHost.NON_CORE)
            .setApiName("/client/1/help.info.setSolve")
            .put("helpId", helpId)
            .put("type", 0)
            .execute(cb);
    }
}
