/*
 * Tracks a world channel's social group session and counts its pending game help requests.
 * loadSocialDetail joins the channel and stores the returned SocialDetail. That detail's IM group
 * id and game id then drive everything else: incoming IM messages add help request ids to a shared
 * set, removed messages drop resolved ones, and refreshHelpCount replaces the set from the server.
 * Each update of the set reports its size through HelpCountListener. registerListeners and
 * unregisterListeners must be called as a pair, and unregistering also sends a quit request when
 * the last status seen for this game is 0.
 */
package com.renlaro.app.socialgroup.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.message.MessageListener;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.modelapi.cloudgame.StatusChangeListener;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.messageinfo.GameHelpMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ChannelWorldModel implements StatusChangeListener {

    /**
     * Ids of help requests still open in this group. Incoming messages and refreshHelpCount fill
     * it, and removed messages with status 2 or 3 shrink it. Its size is the count
     * HelpCountListener receives.
     */
    private final HashSet<Long> pendingHelpIds = new HashSet<>();
    private final long socialGroupId;
    private final HelpCountListener countListener;
    private SocialDetail socialDetail;
    /**
     * Last status the cloud game service reported for this channel's game. It starts at 3, so
     * without a matching status change isStatusActive stays true and unregistering sends no quit
     * request.
     */
    private int gameStatus;

    public ChannelWorldModel(long socialGroupId, @NonNull HelpCountListener listener) {
        socialDetail = new SocialDetail();
        gameStatus = 3;
        this.socialGroupId = socialGroupId;
        countListener = listener;
    }

    /**
     * Hooks both IM listeners and the game status listener. Each must be removed again in
     * unregisterListeners, since these anonymous listeners keep a reference to this model.
     */
    public void registerListeners() {
        MessageCenter.getInstance().getConversationStore().addCallback(messageListener);
        MessageCenter.getInstance().getConversationStore().addListener(imMessageListener);
        ServiceLocator.getCloudGameService().addStatusListener(this);
    }

    public void unregisterListeners() {
        MessageCenter.getInstance().getConversationStore().removeCallback(messageListener);
        MessageCenter.getInstance().getConversationStore().removeListener(imMessageListener);
        ServiceLocator.getCloudGameService().removeStatusListener(this);
        // Only a status of 0 counts as inactive. For example, after onStatusChange(this channel's
        // game id, 0, ...) this branch calls quitWorld.
        if (!isStatusActive()) {
            quitWorld();
        }
    }

    /**
     * Reacts only to removed messages, which may resolve pending help requests; its other
     * callbacks are left empty.
     */
    private final MessageListener imMessageListener = new MessageListener() {

        @Override
        public void onPairResult(String s, int i, String s1, Pair<MessageInfo, MessageInfo> pair) {

        }

        @Override
        public void onMessagesRemoved(String s, List<MessageInfo> list) {
            removeResolvedHelpIds(list);
        }


        @Override
        public void onMessagePair(String s, MessageInfo messageInfo, Pair<MessageInfo, MessageInfo> pair) {

        }

        @Override
        public void onMessageUpdated(String s, MessageInfo messageInfo) {

        }

        @Override
        public void onMessagesUpdated(String s, List<MessageInfo> list) {

        }

        @Override
        public void onMessageState(String s, int i, String s1) {

        }
    };

    /**
     * Feeds each received message, single or in a list, into addPendingHelpIds. A single message
     * is wrapped in a one-element list so both paths share the same filtering.
     */
    private final com.renlaro.app.libraries.channel.MessageListener messageListener = new com.renlaro.app.libraries.channel.MessageListener() {
        @Override
        public boolean onReceiveMessage(MessageInfo messageInfo) {
            List<MessageInfo> list = new ArrayList<>();
            list.add(messageInfo);
            addPendingHelpIds(list);
            return false;
        }

        @Override
        public boolean onPersistMessage(MessageInfo messageInfo) {
            return false;
        }

        @Override
        public void onPersistMessages(List<MessageInfo> list) {

        }

        @Override
        public void onSendMessage(MessageInfo messageInfo) {

        }

        @Override
        public boolean onReceiveMessageList(List<MessageInfo> list) {
            addPendingHelpIds(list);
            return false;
        }

        @Override
        public void onRecallMessage(int chatType, MessageInfo recallMessage) {

        }

        @Override
        public void onRecallReferMessage(int chatType, List<MessageInfo> recallReferMessageList) {

        }
    };

    /**
     * Drops an id only when the removed message is a help request of this channel's IM group, its
     * id is already in the set, and its status is 2 or 3; any other status leaves the id pending.
     * The listener gets the size even if nothing changed, but not for a null or empty list.
     */
    private void removeResolvedHelpIds(List<MessageInfo> messageInfoList) {
        if (messageInfoList == null || messageInfoList.isEmpty()) return;
        for (MessageInfo messageInfo : messageInfoList) {
            // The group match compares the target id text with the decimal form of the stored IM
            // group id. It therefore only matches once loadSocialDetail has stored this channel's
            // detail.
            if (messageInfo.getChatType() != ChatType.GROUP || !TextUtils.equals(messageInfo.getTargetId(), String.valueOf(socialDetail.getImGroupId())))
                continue;
            if (!TextUtils.equals(messageInfo.getDataType(), "custom_audit_game_help"))
                continue;
            GameHelpMessage gameHelp = messageInfo.getDataObject(GameHelpMessage.class);
            if (gameHelp == null || !pendingHelpIds.contains(gameHelp.id)) continue;
            // help requests in status 2 or 3 are no longer pending
            if (gameHelp.status == 2 || gameHelp.status == 3) {
                pendingHelpIds.remove(gameHelp.id);
            }
        }

        countListener.onCountChanged(pendingHelpIds.size());
    }

    private void addPendingHelpIds(List<MessageInfo> messageInfoList) {
        if (messageInfoList == null || messageInfoList.isEmpty()) return;
        for (MessageInfo messageInfo : messageInfoList) {
            if (messageInfo.getChatType() != ChatType.GROUP || !TextUtils.equals(messageInfo.getTargetId(), String.valueOf(socialDetail.getImGroupId())))
                continue;
            if (!TextUtils.equals(messageInfo.getDataType(), "custom_audit_game_help"))
                continue;
            GameHelpMessage gameHelp = messageInfo.getDataObject(GameHelpMessage.class);
            // Already-known ids are skipped so a message seen twice counts once, and requests
            // already in status 2 or 3 are never added.
            if (gameHelp == null || pendingHelpIds.contains(gameHelp.id)) continue;
            if (gameHelp.status == 2
                || gameHelp.status == 3) {
                continue;
            }
            pendingHelpIds.add(gameHelp.id);
        }

        countListener.onCountChanged(pendingHelpIds.size());
    }

    /**
     * Sends the quit request without a callback, so its result is not observed. Nothing is sent
     * for a non-positive group id.
     */
    private void quitWorld() {
        if (socialGroupId > 0) HttpClient.create()
            .setHost(ChannelHost.CORE)
            .setApi("/client/1/socialGroup.userQuit")
            .put("socialGroupId", socialGroupId)
            .execute(null);
    }

    /**
     * Joins the channel on the server and, on success, replaces socialDetail. This changes the
     * group filter used by the message handlers and the game id used by refreshHelpCount and
     * onStatusChange. A non-positive id shows a toast instead and never calls the callback.
     */
    public void loadSocialDetail(ServiceResultCallback<SocialDetail> callback) {
        if (socialGroupId > 0) {
            HttpClient.create()
                .setHost(ChannelHost.CORE)
                .put("socialGroupId", socialGroupId)
                .setApi("/client/1/socialGroup.joinTheWorld")
                .execute(new DataResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        SocialDetail socialDetail1 = data.getObject("socialGroup", SocialDetail.class);
                        if (socialDetail1 != null) {
                            socialDetail = socialDetail1;
                            callback.onSuccess(socialDetail);
                        } else {
                            // A response without a socialGroup object is routed through onFailure.
                            // The caller then sees onError with code 0, and socialDetail keeps its
                            // previous value.
                            onFailure("", "数据异常");
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        // The server's error code is not passed on; every failure reaches the
                        // caller as code 0.
                        callback.onError(0, message);
                    }
                });
        } else {
            ToastUtils.showAppShortToast("无效的世界频道ID：" + socialGroupId);
        }
    }

    /**
     * Needs a positive game id from the stored detail, so it only has an effect after
     * loadSocialDetail has stored a detail with a game.
     */
    public void refreshHelpCount() {
        if (socialDetail.getGameId() > 0) {
            HttpClient.create()
                .setHost(ChannelHost.NON_CORE)
                .put("gameId", socialDetail.getGameId())
                .setApi("/client/1/help.info.effectCount")
                .execute(new DataResultCallback<IdsData>() {
                    @Override
                    public void onSuccess(IdsData data) {
                        LogFacade.debugObject("IMMessageList help success");
                        // The server list replaces the set rather than merging with it. Ids added
                        // from messages before the response are lost unless the server returns
                        // them. A null body or list leaves the set empty and reports 0.
                        pendingHelpIds.clear();
                        if (data != null && data.list != null) {
                            pendingHelpIds.addAll(data.list);
                        }
                        countListener.onCountChanged(pendingHelpIds.size());
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        // On failure the set and the reported count are left unchanged.
                        LogFacade.debugObject("IMMessageList help fail");
                    }
                });
        }
    }

    @Override
    public void onStatusChange(int gameId, int status, boolean inRoom) {
        // Statuses for other games are ignored.
        if (gameId == socialDetail.getGameId()) {
            gameStatus = status;
        }
    }

    private boolean isStatusActive() {
        return gameStatus != 0;
    }

    public SocialDetail getSocialDetail() {
        return socialDetail;
    }

    public interface HelpCountListener {

        void onCountChanged(int count);
    }

    /**
     * Body of the help count response, holding the ids of the requests still pending.
     */
    @Keep
    public static class IdsData {
        public List<Long> list;
    }

}
