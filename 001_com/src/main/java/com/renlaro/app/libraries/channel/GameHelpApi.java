/*
 * Static wrappers for server endpoints covering cloud game queueing, play sessions, feedback,
 * tools and help-play invitations. Each method builds one request with HttpClient and hands the
 * result to a DataResultCallback. Queue, game, pad config, archive and channel lookups go to the
 * core host; feedback, tool config and invitation calls go to the non-core host. Several calls
 * pass the caller's callback straight through. endGame, getGamePadConfig, queryToolConfig and
 * getMainChannelByGameId adapt the reply first, while endQueue and cancelInvite take no callback
 * at all. Booleans go out as integers, with each mapping noted at its call.
 */
package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.modelapi.cloudgame.NodeSpeedResult;
import com.renlaro.app.cloudgame.floatview.pojo.LauncherInfo;
import com.renlaro.app.cloudgame.model.pojo.ConfirmHelpPlayRsp;
import com.renlaro.app.cloudgame.model.pojo.GameHeartBeat;
import com.renlaro.app.cloudgame.model.pojo.InviteHelpPlayInfo;
import com.renlaro.app.cloudgame.model.pojo.QueueGameResult;
import com.renlaro.app.cloudgame.model.pojo.StartGameResult;
import com.renlaro.app.model.game.GameToolInfo;
import com.renlaro.app.model.group.Group;
import com.renlaro.handle.model.GamePadConfig;
import com.renlaro.handle.model.GamePadConfigEx;

import java.util.List;

public class GameHelpApi {

    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;

    /**
     * Sends the feedback text and phone number as string params; the callback receives the reply
     * as a String.
     */
    public static void submitFeedback(String content, String phone, DataResultCallback<String> resultCallback) {
        HttpClient.create()
                .setChannel(ChannelHost.NON_CORE)
                .setPath("/client/1/support.feedback")
                .addStringParam("description", content)
                .addStringParam("mobile", phone)
                .execute(resultCallback);
    }

    /**
     * Takes no callback and returns nothing, so no outcome of the request reaches the caller.
     */
    public static void endQueue(int gameId) {
        HttpClient.create()
                .setChannel(ChannelHost.CORE)
                .setPath("/client/1/queue.endQueue")
                .addParam("gameId", gameId)
                .execute(null);
    }

    /**
     * hasGameCommandInput is sent as 2 for true and 1 for false, while isTakeControl uses 1 and 0.
     * For example, input seen without take-control sends isTakeControl=0 and
     * hasGameCommandInput=2.
     */
    public static void sendGameHeartbeat(int gameId, long roomId, boolean hasGameCommandInput, boolean isTakeControl, DataResultCallback<GameHeartBeat> resultCallback) {
        HttpClient.create()
                .setChannel(ChannelHost.CORE)
                .setPath("/client/1/queue.gameHeartbeat")
                .addParam("gameId", gameId)
                .addParam("roomId", roomId)
                .addParam("isTakeControl", isTakeControl ? 1 : 0)
                .addParam("hasGameCommandInput", hasGameCommandInput ? 2 : 1)
                .execute(resultCallback);
    }

    /**
     * One poll per call; any repetition of the heartbeat is up to the caller.
     */
    public static void queueHeartbeat(int gameId, DataResultCallback<QueueGameResult> resultCallback) {
        HttpClient.create()
                .setChannel(ChannelHost.CORE)
                .setPath("/client/1/queue.heartbeat")
                .addParam("gameId", gameId)
                .execute(resultCallback);
    }

    /**
     * quality goes out under the key scId and the node speed results under list; failScheduleId is
     * passed as given.
     */
    public static void startGame(int gameId, long roomId, long failScheduleId, List<NodeSpeedResult> info, boolean isTakeControl, String quality, DataResultCallback<StartGameResult> resultCallback) {

        HttpClient.create()
                .setChannel(ChannelHost.CORE)
                .setPath("/client/1/queue.startGame")
                .addParam("gameId", gameId)
                .addParam("roomId", roomId)
                .addStringParam("scId", quality)
                .addParam("isTakeControl", isTakeControl ? 1 : 0)
                .addParam("failScheduleId", failScheduleId)
                .addParam("list", info)
                .execute(resultCallback);
    }

    /**
     * The result is only logged; nothing is reported back to the caller.
     */
    public static void endGame(int gameId, long scheduleId, boolean isTakeControl) {
        HttpClient.create()
                .setChannel(ChannelHost.CORE)
                .setPath("/client/1/queue.endGame")
                .addParam("gameId", gameId)
                .addParam("scheduleId", scheduleId)
                .addParam("isTakeControl", isTakeControl ? 1 : 0)
                .execute(new DataResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        JSONObject result = JSON.parseObject(data);
                        // fastjson's getBooleanValue yields false when data is absent, so a
                        // missing field logs as a failure.
                        boolean res = result.getBooleanValue("data");
                        if (res) {
                            LogFacade.debug("CloudGameStartGameTask stopGame onRequestFinished suc");
                        } else {
                            LogFacade.debug("CloudGameStartGameTask stopGame onRequestFinished fail");
                        }
                    }

                    @Override
                    public void onFailure(String code, String errMsg) {
                        LogFacade.debug("CloudGameStartGameTask stopGame onRequestError errMsg = " + errMsg);
                    }
                });
    }

    /**
     * This is an instance method, unlike the rest, so callers need a GameHelpApi object. The reply
     * is reshaped into a GamePadConfigEx, and the game id and name are copied from gameInfo onto
     * the pad config.
     */
    public void getGamePadConfig(int gameId, DataResultCallback<GamePadConfigEx> callback) {
        HttpClient.create()
                .setChannel(ChannelHost.CORE)
                .setPath("/client/1/resource.getGamePadConfig")
                .addParam("gameId", gameId)
                .execute(new DataResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        GamePadConfigEx gamePadConfigEx = new GamePadConfigEx();
                        GamePadConfig gamePadConfig = new GamePadConfig();
                        // Any parse failure is logged and swallowed, and the caller still gets
                        // onSuccess. gamePadConfig is stored only after both gameInfo reads
                        // succeed, so a missing gameInfo leaves that field unset.
                        try {
                            JSONObject jsonObject = JSON.parseObject(data);
                            gamePadConfig = jsonObject.getObject("gamePadConfig", GamePadConfig.class);
                            gamePadConfig.setGameId(jsonObject.getJSONObject("gameInfo").getIntValue("gameId"));
                            gamePadConfig.setGameName(jsonObject.getJSONObject("gameInfo").getString("gameName"));

                            gamePadConfigEx.gamePadConfig = gamePadConfig;
                            // getIntValue yields 0 when forceKeyboard is absent.
                            gamePadConfigEx.forceKeyboard = jsonObject.getIntValue("forceKeyboard");
                        } catch (Exception e) {
                            LogFacade.error(e);
                        }

                        callback.onSuccess(gamePadConfigEx);
                    }

                    @Override
                    public void onFailure(String code, String errMsg) {
                        callback.onFailure(code, errMsg);
                    }
                });
    }

    public static void queryToolConfig(int gameId, DataResultCallback<List<GameToolInfo>> callback) {
        // Sent through NetClient instead of execute; the reply is read as LauncherInfo and only
        // its list is passed on.
        NetClient.getInstance().requestAsync(new HttpClient("/client/1/tool.queryConfig")
                .setChannel(ChannelHost.NON_CORE)
                .addParam("gameId", gameId), new DataResultCallback<LauncherInfo>() {
            @Override
            public void onSuccess(LauncherInfo launcherInfo) {
                callback.onSuccess(launcherInfo.list);
            }

            @Override
            public void onFailure(String code, String errMsg) {
                callback.onFailure(code, errMsg);
            }
        });
    }

    public static void getMainChannelByGameId(int gameId, DataResultCallback<Group> callback) {
        HttpClient requestBuilder = new HttpClient("/client/1/socialGroup.getMainChannelByGameId")
                .setChannel(ChannelHost.CORE)
                .addParam("gameId", gameId);

        NetClient.getInstance().requestAsync(requestBuilder, new DataResultCallback<Group>() {
            @Override
            public void onSuccess(Group group) {
                // The requested gameId is copied onto the returned group; a null group is passed
                // to onSuccess unchanged.
                if (group != null) {
                    group.gameId = gameId;
                }
                callback.onSuccess(group);
            }

            @Override
            public void onFailure(String code, String errMsg) {
                callback.onFailure(code, errMsg);
            }

        });
    }

    /**
     * 邀请帮玩接口
     */
    public static void inviteHelpPlay(long userId,
            int callType,
            int gameId,
            long scheduleId,
            String scId,
            String gameName,
            long helpId,
            DataResultCallback<InviteHelpPlayInfo> resultCallback) {
        // callType goes out as talking and the invited user as inviteUserId; scId and gameName are
        // string params, and the ids are numeric.
        HttpClient.create()
                .setChannel(ChannelHost.NON_CORE)
                .setPath("/client/1/help.inviteHelpPlay")
                .addParam("inviteUserId", userId)
                .addParam("gameId", gameId)
                .addParam("talking", callType)
                .addStringParam("scId", scId)
                .addStringParam("gameName", gameName)
                .addParam("helpId", helpId)
                .addParam("scheduleId", scheduleId)
                .execute(resultCallback);
    }

    /**
     * 取消邀请
     */
    public static void cancelInvite(String token) {
        // Sends only the invite token; as with endQueue, no result reaches the caller.
        HttpClient.create()
                .setChannel(ChannelHost.NON_CORE)
                .setPath("/client/1/help.cancelInvite")
                .addStringParam("inviteToken", token)
                .execute(null);
    }

    /**
     * 确认帮玩
     */
    public static void confirmHelpPlay(String inviteToken, boolean accept, int errorCode, DataResultCallback<ConfirmHelpPlayRsp> callback) {

        // accept is sent as agree 1 or 0, and errorCode is passed as given.
        HttpClient.create()
                .setChannel(ChannelHost.NON_CORE)
                .setPath("/client/1/help.confirmHelpPlay")
                .addStringParam("inviteToken", inviteToken)
                .addParam("agree", accept ? 1 : 0)
                .addParam("errorCode", errorCode)
                .execute(callback);
    }
}
