/*
 * A lazily created singleton that keeps MessageCenter's group notification settings in step with
 * the server and drives channel watching, user-info dialogs and seek-help calls. Its constructor
 * registers it for the login notification, so login events posted after the first getInstance call
 * reach onNotify and reload every setting. The three notice loaders share one path: request from
 * the core host, parse the JSON with fastjson, turn the result into GroupNotificationSetting
 * objects through SocialGroupNoticeInfo.convert, and push each one into MessageCenter. Watching
 * and quitting a channel change the local conversation store before calling the store's visit
 * APIs. The seek-help and media methods forward to SeekHelpManager, the room service and the cloud
 * game service.
 */
package com.renlaro.app.socialgroup;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.gardero.accountsdk.base.util.BundleBuilder;
import cn.gardero.im.core.entity.ConversationInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.ui.dialog.LottieLoadingDialog;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ChannelMessageListener;
import com.renlaro.app.libraries.channel.SeekHelpService;
import com.renlaro.app.libraries.channel.MediaService;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.SeekHelpManager;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.model.room.RoomInfo;
import com.renlaro.app.socialgroup.dialog.IMUserInfoDialog;
import com.renlaro.app.socialgroup.model.SocialGroupModel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannelNoticeInfo;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;
import com.renlaro.app.socialgroup.model.pojo.SocialGroupNoticeInfo;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.model.GroupNotificationSetting;

import java.util.List;

/**
 * Implements both SeekHelpService and MediaService, so most MediaService methods are thin aliases
 * over the SeekHelpService ones below.
 */
public class SocialGroupManager implements NotificationObserver, SeekHelpService, MediaService {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread cannot
     * see a reference to a partly built object.
     */
    private static volatile SocialGroupManager instance;

    private SocialGroupManager() {
        // Because registration happens only here, no login reload happens until something has
        // called getInstance at least once.
        EventRegistry.getInstance().registerForKey("notify_account_state_changed_login", this);
    }

    public static SocialGroupManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer check from each building an instance.
        if (instance == null) {
            synchronized (SocialGroupManager.class) {
                if (instance == null) {
                    instance = new SocialGroupManager();
                }
            }
        }
        return instance;
    }

    public void loadAllNoticeSettings() {
        LogFacade.warnObject("SocialGroup### 加载所有通知设置");
        // A logged-out user gets no request; the settings are fetched later, when the login
        // notification reaches onNotify.
        if (!ServiceLocator.getAccountService().isLogin()) {
            return;
        }
        HttpClient.newRequest().host(ChannelHost.CORE)
            .api("/client/1/socialGroup.queryAllNoticeInfo")
            .execute(new DataResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        // A response without the key applies nothing, so the settings already in
                        // MessageCenter stay as they were.
                        if (!data.containsKey("socialGroupNoticeInfo")) {
                            LogFacade.warnObject("SocialGroup### 加载所有通知设置，返回为空");
                            return;
                        }
                        // The array is turned back into a JSON string so fastjson can bind it to
                        // typed SocialGroupNoticeInfo objects; the list overload of convert then
                        // flattens all groups into one list of settings.
                        List<SocialGroupNoticeInfo> all = JSON.parseArray(data.getJSONArray("socialGroupNoticeInfo").toJSONString(),
                            SocialGroupNoticeInfo.class);
                        List<GroupNotificationSetting> settings = SocialGroupNoticeInfo.convert(all);
                        for (GroupNotificationSetting setting : settings) {
                            MessageCenter.getInstance().updateGroupNotificationSetting(setting);
                        }
                        LogFacade.warnObject("SocialGroup### 加载所有通知设置成功");
                    } catch (Exception e) {
                        // Any parse or update exception ends in a log line only; settings pushed
                        // before the exception stay applied.
                        onFailure("数据解析失败", "");
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    LogFacade.warnObject("SocialGroup### 加载所有通知设置失败" + code + msg);
                }
            });
    }

    /**
     * The request is keyed by detail's social group id, while groupId is only logged and used as
     * the fallback id when the server returns no setting. On success the callback gets the
     * completed SocialGroupNoticeInfo after MessageCenter has been updated; on a request or parse
     * failure it gets onError with code 0 and the code and message joined.
     */
    public void loadGroupNoticeSettings(SocialDetail detail, long groupId, @NonNull final ServiceResultCallback callback) {
        LogFacade.infoObject("SocialGroup### 加载社群通知设置 groupId = " + groupId);
        HttpClient.newRequest().host(ChannelHost.CORE)
            .api("/client/1/socialGroup.queryNoticeInfo")
            .param("socialGroupId", detail.getSocialGroupId())
            .execute(new DataResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        LogFacade.infoObject("SocialGroup### 加载社群通知设置成功 groupId = " + groupId);
                        SocialGroupNoticeInfo info = null;
                        if (data.containsKey("socialGroupNoticeInfo")) {
                            info = JSON.parseObject(data.getJSONObject("socialGroupNoticeInfo").toJSONString(),
                                SocialGroupNoticeInfo.class);
                        }
                        // A missing key or a null parse result both start from an empty
                        // SocialGroupNoticeInfo, so the defaults below still apply.
                        if (info == null) {
                            info = new SocialGroupNoticeInfo();
                        }
                        // A groupId of 0 is taken to mean the server had no setting for this
                        // group, so it gets the passed groupId with muteType 1 and noticeType 2.
                        if (info.groupId == 0) {
                            info.groupId = groupId;
                            info.muteType = 1;
                            info.noticeType = 2;
                        }
                        // Channels without their own setting get a default one
                        for (SocialChannel socialChannel : detail.socialChannelInfo) {
                            // Channels are matched by groupId with a nested scan. Example: detail
                            // lists channels 11 and 12 and the server returned a setting only for
                            // 11, so one entry for 12 with noticeType 3 is appended.
                            boolean found = false;
                            for (SocialChannelNoticeInfo chNoticeInfo : info.socialChannelNoticeInfo) {
                                if (chNoticeInfo.groupId == socialChannel.groupId) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                SocialChannelNoticeInfo channelNoticeInfo = new SocialChannelNoticeInfo();
                                channelNoticeInfo.groupId = socialChannel.groupId;
                                channelNoticeInfo.noticeType = 3;
                                info.socialChannelNoticeInfo.add(channelNoticeInfo);
                            }
                        }
                        // The settings built here include the defaulted channel entries, and they
                        // are applied before the callback runs, so the caller sees MessageCenter
                        // already updated.
                        List<GroupNotificationSetting> settings = SocialGroupNoticeInfo.convert(info);
                        for (GroupNotificationSetting setting : settings) {
                            MessageCenter.getInstance().updateGroupNotificationSetting(setting);
                        }
                        if (callback != null) {
                            callback.onSuccess(info);
                        }
                    } catch (Exception e) {
                        // Because callback.onSuccess runs inside the try, an exception thrown by
                        // the caller's own handler also lands here, and the same callback then
                        // gets onError after onSuccess.
                        onFailure("", "数据解析:" + e.toString());
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    if (callback != null) {
                        callback.onError(0, code + msg);
                    }
                    LogFacade.infoObject("SocialGroup### 加载社群通知设置失败" + code + msg);
                }
            });
    }

    /**
     * A loading dialog covers the request when there is a current activity. Unlike
     * loadGroupNoticeSettings, this fills in no defaults and reports to no callback; it only
     * updates MessageCenter.
     */
    public void loadGroupNoticeWithDialog(final long groupId) {
        Activity activity = Framework.getInstance().getNavigator().getCurrentActivity();
        // final so the anonymous callback can capture it; null when there is no activity, and each
        // dismiss below checks for that.
        final LottieLoadingDialog dialog;
        if (activity != null) {
            dialog = new LottieLoadingDialog(activity);
            dialog.show();
        } else {
            dialog = null;
        }
        HttpClient.newRequest().host(ChannelHost.CORE)
            .api("/client/1/socialGroup.queryNoticeInfo")
            .param("socialGroupId", groupId)
            .execute(new DataResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        // Without the key nothing is applied and no default setting is built.
                        if (data.containsKey("socialGroupNoticeInfo")) {
                            SocialGroupNoticeInfo groupNoticeInfo = JSON.parseObject(
                                data.getJSONObject("socialGroupNoticeInfo").toJSONString(),
                                SocialGroupNoticeInfo.class);

                            List<GroupNotificationSetting> settings = SocialGroupNoticeInfo.convert(groupNoticeInfo);
                            for (GroupNotificationSetting setting : settings) {
                                MessageCenter.getInstance().updateGroupNotificationSetting(setting);
                            }
                        }

                    } catch (Exception e) {
                        LogFacade.warnObject(e);
                    } finally {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
    }

    /**
     * The conversation entry of type 2 is added to the local store before joinVisit runs, so it
     * exists while the join is pending. Stat events bracket the attempt: one before, then a
     * success event or a fail event that also carries the code and message.
     */
    public void watchChannel(final long groupId, final VoidResultCallback callback) {
        LogFacade.infoObject("SocialGroup### 围观频道 groupId = " + groupId);
        BizLogBuilder.map("im_watch_group").putValue("k1", groupId).commitAsync();
        MessageCenter.getInstance().getConversationStore().addConversationInfo(new ConversationInfo(2, String.valueOf(groupId)));
        MessageCenter.getInstance().getConversationStore().joinVisit(2, String.valueOf(groupId), new DataResultCallback<ConversationInfo>() {
            @Override
            public void onSuccess(ConversationInfo info) {
                LogFacade.infoObject("SocialGroup### 围观频道 groupId = " + groupId + " 成功");
                BizLogBuilder.map("im_watch_group_success").putValue("k1", groupId).commitAsync();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                LogFacade.infoObject("SocialGroup### 围观频道 groupId = " + groupId + " 失败 " + code + msg);
                BizLogBuilder.map("im_watch_group_fail").putValue("k1", groupId).putValue("code", code).putValue("message", msg).commitAsync();
                if (callback != null) {
                    callback.onError(0, code + msg);
                }
            }
        });
    }

    /**
     * The local conversation is removed first, and the quitVisit result is only logged; callers
     * get no signal of success or failure.
     */
    public void quitWatchChannel(final long groupId) {
        LogFacade.infoObject("SocialGroup### 退出围观频道 groupId = " + groupId);
        MessageCenter.getInstance().getConversationStore().removeConversation(2, String.valueOf(groupId));
        MessageCenter.getInstance().getConversationStore().quitVisit(2, String.valueOf(groupId), new DataResultCallback<ConversationInfo>() {
            @Override
            public void onSuccess(ConversationInfo info) {
                LogFacade.infoObject("SocialGroup### 退出围观频道 groupId = " + groupId + " 成功");
            }

            @Override
            public void onFailure(String code, String msg) {
                LogFacade.infoObject("SocialGroup### 退出围观频道 groupId = " + groupId + " 失败 " + code + msg);
            }
        });
    }

    public void showAssociationUserInfoDialog(boolean channelLt, boolean groupSq, long gameId, long channelId, long socialId, int manageRole, String permission, long receiverUserId, long settingUserId, SocialGroupModel socialGroupModel) {
        Activity activity = AppContext.getInstance().getTopActivity();
        // No dialog opens when there is no top activity or when the tapped user is the logged-in
        // user.
        if (activity == null) {
            return;
        }

        if (receiverUserId == ServiceLocator.getAccountService().getUid()) {
            return;
        }

        // groupSq picks status "sq" over "zpd" and channelLt picks type "lt" over "nr"; these are
        // the same keys and values SocialStatHelper.createStatEvent sets from a SocialDetail.
        Bundle bundle = new BundleBuilder()
            .putString("status", groupSq ? "sq" : "zpd")
            .putLong("game_id", gameId)
            .putString("type", channelLt ? "lt" : "nr")
            .putLong("ch_id", channelId)
            .getBundle();

        // The association variant passes socialId and the caller's permission string, with the
        // fixed "association_" prefix.
        IMUserInfoDialog infoDialog = new IMUserInfoDialog(activity, receiverUserId, settingUserId, socialId, manageRole, permission, "association_", bundle);
        infoDialog.show();
    }

    /**
     * @param receiverUserId 接收者
     * @param settingUserId  操作者
     *
     */
    public void showWorldChannelUserInfoDialog(long receiverUserId, long settingUserId, long gameId, long mainChannelId, int manageRole) {
        Activity activity = AppContext.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        // As in the association dialog, tapping one's own entry opens nothing.
        if (receiverUserId == ServiceLocator.getAccountService().getUid()) {
            return;
        }
        Bundle bundle = new BundleBuilder()
            .putString("status", "sjpd")
            .putLong("game_id", gameId)
            .getBundle();
        // Orientation picks the prefix passed to the dialog: landscape gives "in_game_", portrait
        // gives "world_channel_". The permission argument is always "world_channel" and
        // mainChannelId takes the place of socialId.
        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        IMUserInfoDialog infoDialog = new IMUserInfoDialog(activity, receiverUserId, settingUserId, mainChannelId, manageRole, "world_channel", isLandscape ? "in_game_" : "world_channel_", bundle);
        infoDialog.show();
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // Only the login notification is handled; any other name is ignored.
        if ("notify_account_state_changed_login".equals(notification.name)) {
            loadAllNoticeSettings();
        }
    }

    @Override
    public void showSeekHelpDialog(long gameId) {
        // Each seek-help method forwards unchanged to the SeekHelpManager singleton, which keeps
        // the state and the listener list.
        SeekHelpManager.getInstance().showSeekHelpDialog(gameId);
    }

    @Override
    public void addListener(ChannelMessageListener listener) {
        SeekHelpManager.getInstance().addListener(listener);
    }

    @Override
    public void removeListener(ChannelMessageListener listener) {
        SeekHelpManager.getInstance().removeListener(listener);
    }

    @Override
    public void hasSeekHelp(long gameId, DataResultCallback<Boolean> callback) {
        SeekHelpManager.getInstance().hasSeekHelp(gameId, callback);
    }

    @Override
    public void getHelpId(long gameId, DataResultCallback<Long> callback) {
        SeekHelpManager.getInstance().getHelpId(gameId, callback);
    }

    // ---- MediaService: the in-game seek-help page and the help-play invite ----

    /** The voice room the user is in, for a help-play invite; fails when in none. */
    @Override
    public void queryRoomId(long gameId, DataResultCallback<Long> callback) {
        RoomInfo room = ServiceLocator.getRoomService().getCurrentRoom();
        // A null room or an id of 0 or below both count as no room, and the failure carries an
        // empty code.
        if (room != null && room.id > 0) {
            callback.onSuccess(room.id);
        } else {
            callback.onFailure("", "not in a room");
        }
    }

    @Override
    public void getSeekHelpState(long gameId, DataResultCallback<Boolean> callback) {
        // Same answer as hasSeekHelp, passed through to SeekHelpManager with the caller's
        // callback.
        hasSeekHelp(gameId, callback);
    }

    @Override
    public void openSeekHelp(long gameId) {
        showSeekHelpDialog(gameId);
    }

    /** Starts the game as the JS bridge's startGame does. */
    @Override
    public void openGame(long gameId) {
        // The cast keeps only the low 32 bits: a gameId of 2147483648 reaches startGame as
        // -2147483648. The third argument is always "small_seek_help".
        ServiceLocator.getCloudGameService().startGame(AppContext.getInstance().getContext(), (int) gameId, "small_seek_help");
    }

    @Override
    public void registerListener(ChannelMessageListener listener) {
        // registerListener and unregisterListener share one listener list with addListener and
        // removeListener.
        addListener(listener);
    }

    @Override
    public void unregisterListener(ChannelMessageListener listener) {
        removeListener(listener);
    }
}
