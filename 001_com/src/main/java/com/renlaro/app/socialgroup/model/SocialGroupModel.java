/*
 * Holds one social group session: its group id, an optional channel id to enter first, and the
 * SocialDetail cached when the group is entered. Each network method builds HttpClient requests,
 * either one by one or batched through NetClient. On success it updates the cached detail, sends
 * EventRegistry events, and reports through the caller's callback. After register(), the object
 * also receives member-status events and ban or kick push commands, which patch the same cached
 * detail; unregister() removes both listeners. Only the group id and the cached detail survive
 * parceling.
 */
package com.renlaro.app.socialgroup.model;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BatchCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.NetResponse;
import com.renlaro.app.socialgroup.SocialGroupManager;
import com.renlaro.app.socialgroup.model.pojo.EmptyResponse;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannelDetail;
import com.renlaro.app.socialgroup.model.pojo.SocialCommandDetail;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.PushCommandHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @desc 社群实体对象
 */
public class SocialGroupModel implements Parcelable, NotificationObserver, PushCommandHandler {

    /**
     * Zero means the group is not known yet. requestChannelData fills it in from the join response
     * when it is not positive, and listChannels refuses to run while it is zero.
     */
    private long mSocialGroupId;
    /**
     * 首次进入社群所在的频道
     */
    private long mSocialChannelId;

    // 进入社群时请求到的社群详情
    private SocialDetail mSocialDetail = null;

    /**
     * The channel id stays 0 here, so requestChannelData fails at once on an object built this
     * way; use the two-argument constructor for channel entry.
     */
    public SocialGroupModel(long socialGroupId) {
        mSocialGroupId = socialGroupId;
    }

    /**
     * The argument order is channel id first, then group id, which is the reverse of the field
     * order above.
     */
    public SocialGroupModel(long socialChannelId, long socialGroupId) {
        mSocialGroupId = socialGroupId;
        mSocialChannelId = socialChannelId;
    }

    // Parcelable
    //-----------------------------------------------------------------------------------------------------------
    protected SocialGroupModel(Parcel in) {
        // Reads must mirror writeToParcel: the long first, then the parcelable. mSocialChannelId
        // is not in the parcel, so a restored object has channel id 0.
        mSocialGroupId = in.readLong();
        mSocialDetail = in.readParcelable(SocialDetail.class.getClassLoader());
    }

    /**
     * Standard Parcelable factory; each instance is rebuilt through the Parcel constructor above.
     */
    public static final Creator<SocialGroupModel> CREATOR = new Creator<SocialGroupModel>() {
        @Override
        public SocialGroupModel createFromParcel(Parcel in) {
            return new SocialGroupModel(in);
        }

        @Override
        public SocialGroupModel[] newArray(int size) {
            return new SocialGroupModel[size];
        }
    };

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Enters a channel and loads the sibling channel list. If the group id is known, both requests
     * run as one batch; otherwise the join runs first and supplies the group id for the list
     * request. A non-member is first put on the IM group through watchChannel, and success is
     * reported only after that call succeeds.
     */
    public void requestChannelData(PagedCallback<SocialChannelDetail, List<SocialChannel>> callback) {
        // A channel id of 0, for example after unparceling or after the one-argument constructor,
        // ends the call with a failure before any request.
        if (mSocialChannelId == 0) {
            callback.onFailure("", "频道ID为0");
            return;
        }

        // This join request is used by both branches below. The scene value 2 is sent as is.
        HttpClient joinChannelClient = HttpClient.create()
            .host(ChannelHost.CORE)
            .path("/client/1/socialChannel.join")
            .param("socialChannelId", mSocialChannelId)
            .param("scene", 2);

        // Final because the batch callback looks up its response by this same instance, and the
        // sequential branch rewrites its socialGroupId param before running it. One page of up to
        // 1000 channels is requested.
        final HttpClient listChannelClient = HttpClient.create()
            .host(ChannelHost.CORE)
            .path("/client/1/socialChannel.listSocialChannel")
            .param("socialGroupId", mSocialGroupId)
            .page(1, 1000);

        // Only a positive id allows the parallel batch. Zero or a negative id takes the sequential
        // path, which learns the id from the join response first.
        if (mSocialGroupId > 0) {
            List<HttpClient> clientList = new ArrayList<>();
            clientList.add(joinChannelClient);
            clientList.add(listChannelClient);
            NetClient.getInstance().batchRequest(clientList, new BatchCallback() {
                @Override
                public void onComplete(Map<HttpClient, NetResponse> responses) {
                    // The response map is keyed by the HttpClient objects themselves, so lookups
                    // must use the exact instances placed in clientList.
                    NetResponse joinResponse = responses.get(joinChannelClient);
                    NetResponse listResponse = responses.get(listChannelClient);
                    // Only a missing join response fails the call. A missing or failed list
                    // response is tolerated and leaves the channel list empty.
                    if (joinResponse == null) {
                        callback.onFailure("获取数据失败", "");
                    } else {
                        if (joinResponse.isSuccess()) {
                            // The join payload is read from the "socialGroup" key as a
                            // SocialChannelDetail.
                            final SocialChannelDetail channel = joinResponse.getData().getObject("socialGroup", SocialChannelDetail.class);
                            List<SocialChannel> list = new ArrayList<>();
                            // The list is re-serialized to a string and parsed again into typed
                            // SocialChannel objects. When this step is skipped, the empty
                            // ArrayList above is what reaches the callback.
                            if (listResponse != null && listResponse.isSuccess()) {
                                JSONArray array = listResponse.getData().getJSONArray("list");
                                String jsonString = array.toString();
                                list = JSON.parseArray(jsonString, SocialChannel.class);
                            }

                            // In this branch only negative IM group ids are rejected, so 0 is
                            // accepted. The sequential branch below requires a value above 0.
                            if (channel.getImGroupId() < 0) {
                                callback.onFailure("", "无效的群ID:" + channel.getImGroupId());
                            } else {
                                LogFacade.infoObject("SocialGroup### 进入频道" + mSocialGroupId +
                                    " channelId = " + channel.getChannelId() + " groupId = " + channel.getImGroupId());
                                // Non-members are added to the IM group before the callback runs.
                                // If watchChannel reports an error, the caller gets onFailure with
                                // that message and no channel data.
                                if (!channel.isMember()) {
                                    // Copied into a final local so the anonymous callback can
                                    // capture the list, which was reassigned above.
                                    final List<SocialChannel> channels = list;
                                    SocialGroupManager.getInstance().watchChannel(channel.getImGroupId(), new VoidResultCallback() {
                                        @Override
                                        public void onSuccess() {
                                            callback.onSuccess(channel, channels);
                                        }

                                        @Override
                                        public void onError(int code, String message) {
                                            if (callback != null) {
                                                callback.onFailure("", message);
                                            }
                                        }
                                    });
                                } else {
                                    callback.onSuccess(channel, list);
                                }
                            }
                        } else {
                            // The numeric error code is turned into a String by concatenation to
                            // fit the callback's signature.
                            callback.onFailure(joinResponse.getError().getCode() + "", joinResponse.getError().getMessage());
                        }
                    }
                }
            }, false);
        } else {
            // 不知道社群ID时，先进入频道再确定
            joinChannelClient.execute(new DataResultCallback<JSONObject>() {
                // Sequential path: the join must succeed first, because its response is the only
                // source of the group id.
                @Override
                public void onSuccess(JSONObject data) {
                    final SocialChannelDetail channel = data.getObject("socialGroup", SocialChannelDetail.class);
                    // Stores the learned group id on the model, so later calls such as
                    // listChannels and parceling use it.
                    mSocialGroupId = channel.getSocialGroupId();
                    // Here an IM group id of 0 fails as well as negatives; for example, imGroupId
                    // 0 reaches the failure branch at the else below.
                    if (channel.getImGroupId() > 0) {
                        // The list client was built with the old, non-positive id, so the param is
                        // replaced with the learned one before executing.
                        listChannelClient.param("socialGroupId", mSocialGroupId);
                        // A failure of the list request fails the whole call. This differs from
                        // the batch path, where a list failure only empties the list.
                        listChannelClient.execute(new DataResultCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                JSONArray array = data.getJSONArray("list");
                                String jsonString = array.toString();
                                List<SocialChannel> list = JSON.parseArray(jsonString, SocialChannel.class);
                                // Same ordering as the batch path: a non-member is watched into
                                // the IM group before success is reported.
                                if (!channel.isMember()) {
                                    SocialGroupManager.getInstance().watchChannel(channel.getImGroupId(), new VoidResultCallback() {
                                        @Override
                                        public void onSuccess() {
                                            callback.onSuccess(channel, list);
                                        }

                                        @Override
                                        public void onError(int code, String message) {
                                            callback.onFailure("", message);
                                        }
                                    });
                                } else {
                                    callback.onSuccess(channel, list);
                                }
                            }

                            @Override
                            public void onFailure(String errorCode, String errorMsg) {
                                callback.onFailure(errorCode, errorMsg);
                            }
                        });
                    } else {
                        callback.onFailure("", "无效的群ID:" + channel.getImGroupId());
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * 进入社群并拉取频道列表，非成员时先加入IM群组再回调
     *
     * @param sgId       社群ID
     * @param initiative 是否主动加入
     * @param callback   加入结果回调
     */
    public void enterSocialGroup(long sgId, boolean initiative, @Nullable final PagedCallback callback) {

        // initiative true is sent as 2 and false as 1.
        final HttpClient groupClient = HttpClient.create()
            .host(ChannelHost.CORE)
            .path("/client/1/socialGroup.join")
            .param("socialGroupId", sgId)
            .param("initiative", initiative ? 2 : 1);

        // The channel list is requested in the same batch, with one page of up to 1000 channels.
        final HttpClient listClient = HttpClient.create()
            .host(ChannelHost.CORE)
            .path("/client/1/socialChannel.listSocialChannel")
            .param("socialGroupId", sgId)
            .page(1, 1000);

        List<HttpClient> clientList = new ArrayList<>();
        clientList.add(groupClient);
        clientList.add(listClient);
        // Both requests go out together, and onComplete receives every response in one map keyed
        // by client instance.
        NetClient.getInstance().batchRequest(clientList, new BatchCallback() {
            @Override
            public void onComplete(Map<HttpClient, NetResponse> responses) {
                // Any exception thrown while reading the responses, such as a missing
                // "socialGroup" object, is turned into onFailure with a parse-error message
                // instead of propagating.
                try {
                    NetResponse groupResponse = responses.get(groupClient);
                    NetResponse listResponse = responses.get(listClient);
                    // A missing group response fails the call. A missing list response only leaves
                    // channels empty.
                    if (groupResponse == null) {
                        if (callback != null) {
                            callback.onFailure("获取数据失败", "");
                        }
                    } else {
                        if (groupResponse.isSuccess()) {
                            JSONObject jsonObject = groupResponse.getData();
                            SocialDetail detail = jsonObject.getObject("socialGroup", SocialDetail.class);
                            // 空的时候就是初始化，同一社群时只覆盖当前用户信息和社群人数
                            if (mSocialDetail == null) {
                                // With no cached detail yet, the new detail becomes the cache as
                                // is.
                                mSocialDetail = detail;
                            } else if (mSocialDetail.getSocialGroupId() == detail.getSocialGroupId()) {
                                // Same group: only currentUserInfo and socialGroupInfo are
                                // replaced, and every other field of the cached object is kept.
                                mSocialDetail.currentUserInfo = detail.currentUserInfo;
                                mSocialDetail.socialGroupInfo = detail.socialGroupInfo;
                            } else {
                                // A different group id replaces the cached detail completely.
                                mSocialDetail = detail;
                            }

                            // 频道列表
                            List<SocialChannel> channels = new ArrayList<>();
                            if (listResponse != null && listResponse.isSuccess()) {
                                JSONArray array = listResponse.getData().getJSONArray("list");
                                channels = JSON.parseArray(array.toString(), SocialChannel.class);
                                // The channels are set on the newly parsed detail. When the cache
                                // was merged instead of replaced, the cached object's own
                                // socialChannelInfo is left as it was.
                                detail.socialChannelInfo = channels;
                            }

                            // The log line includes toReadable's label for the entry type; for
                            // example, type 3 logs the first-join label.
                            LogFacade.infoObject("SocialGroup### 进入社群 " + toReadable(detail.getEntryType()) +
                                " SGID = " + sgId + " groupId = " + detail.getImGroupId());
                            // Non-member branch. The IM group id is read from the cached detail,
                            // while the callback later receives the newly parsed detail and
                            // channel list.
                            if (!detail.isMember()) {
                                final List<SocialChannel> list = channels;
                                final SocialDetail finalDetail = detail;
                                // 进入IM群组，然后回调
                                SocialGroupManager.getInstance().watchChannel(mSocialDetail.getImGroupId(), new VoidResultCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Success is only reported after the IM group watch
                                        // succeeds, and enterSocialGroupCallback still rejects a
                                        // negative IM group id.
                                        enterSocialGroupCallback(finalDetail, list, callback);
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        if (callback != null) {
                                            callback.onFailure("", message);
                                        }
                                    }
                                });
                                // This toast is shown right away, without waiting for
                                // watchChannel. The duration part is empty when kickLeftTime is 0;
                                // otherwise it is formatted by TimeUtils.formatDurationCompact.
                                if (initiative) {
                                    ToastUtils.showAppShortToast("你已被踢出社群，" +
                                        (mSocialDetail.getKickLeftTime() == 0 ? "" : TimeUtils.formatDurationCompact(mSocialDetail.getKickLeftTime())) +
                                        "无法重新进入");
                                }
                            } else {
                                // Member branch. Notice settings are loaded with no callback, and
                                // a member-status event is sent. If this object is registered,
                                // onNotify receives that event and copies the entry type back into
                                // the cached detail.
                                SocialGroupManager.getInstance().loadGroupNoticeSettings(mSocialDetail, mSocialDetail.getImGroupId(), null);
                                EventRegistry.getInstance().sendEvent("social_group_member_status_change",
                                    new BundleBuilder()
                                        .putLong("socialGroupId", sgId)
                                        .putBoolean("socialMember", true)
                                        .putInt("socialEntryType", mSocialDetail.getEntryType())
                                        .getBundle());
                                // 统计自己加入
                                if (initiative) {
                                    // A join is logged as "self" when initiative is true.
                                    // Otherwise it is logged as "auto" only when the new detail's
                                    // entry type is 3; entry types 1, 2 and 4 without initiative
                                    // log nothing. Both use the cached detail's game id and member
                                    // counts.
                                    BizLogBuilder.map("association_add")
                                        .putValue("game_id", mSocialDetail.getGameId())
                                        .putValue("type", "self")
                                        .putValue("num", mSocialDetail.getTotalNumber())
                                        .putValue("k1", mSocialDetail.getOnlineNumber())
                                        .commitAsync();
                                } else if (detail.getEntryType() == 3) {
                                    // 首次入群统计为自动加入
                                    BizLogBuilder.map("association_add")
                                        .putValue("game_id", mSocialDetail.getGameId())
                                        .putValue("type", "auto")
                                        .putValue("num", mSocialDetail.getTotalNumber())
                                        .putValue("k1", mSocialDetail.getOnlineNumber())
                                        .commitAsync();
                                }
                                // Members get the callback immediately, with the new detail and
                                // channels.
                                enterSocialGroupCallback(detail, channels, callback);
                            }
                        } else {
                            if (callback != null) {
                                // Server errors pass the code as a String, along with the server
                                // message.
                                callback.onFailure(groupResponse.getError().getCode() + "", groupResponse.getError().getMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                    // The exception text is appended to the failure message, so the caller sees
                    // the exception type and message.
                    if (callback != null) {
                        callback.onFailure("", "数据解析异常:" + e.toString());
                    }
                }
            }
        }, false);
    }

    /**
     * Final check shared by both enterSocialGroup branches. A negative IM group id fails and 0
     * passes. A null callback makes this a no-op.
     */
    private void enterSocialGroupCallback(SocialDetail detail, List<SocialChannel> channels, PagedCallback callback) {
        if (detail.getImGroupId() < 0) {
            if (callback != null) {
                callback.onFailure("", "无效的群ID:" + detail.getImGroupId());
            }
        } else {
            if (callback != null) {
                callback.onSuccess(detail, channels);
            }
        }
    }

    /**
     * 刷新频道列表
     *
     * @param callback 结果回调
     */
    public void listChannels(@Nullable final PagedCallback<List<SocialChannel>, Void> callback) {
        // Needs a known group id. For example, a model built from a channel id still has 0 here
        // until requestChannelData has filled it in.
        if (mSocialGroupId == 0) {
            if (callback != null) {
                callback.onFailure("", "社群ID为0");
            }
            return;
        }
        // This uses a different endpoint from the list requests above, again with one page of up
        // to 1000 entries.
        HttpClient.create()
            .host(ChannelHost.CORE)
            .path("/client/1/social.listChannel")
            .param("socialGroupId", mSocialGroupId)
            .page(1, 1000)
            .execute(new DataResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    // A null payload is sent to this same callback's onFailure with code "0",
                    // which then forwards it to the caller.
                    if (data == null) {
                        onFailure("0", "null data");
                        return;
                    }
                    JSONArray array = data.getJSONArray("list");
                    String jsonString = array.toString();
                    List<SocialChannel> list = JSON.parseArray(jsonString, SocialChannel.class);
                    if (callback != null) {
                        // The second argument is null because this callback's second type is Void.
                        callback.onSuccess(list, null);
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg);
                    }
                }
            });
    }

    /**
     * The group id comes from the argument, but on success the cached detail is updated whether or
     * not its group id matches sgId.
     */
    public void exitSocialGroup(final long sgId, @Nullable final DataResultCallback callback) {
        HttpClient.create()
            .host(ChannelHost.CORE)
            .path("/client/1/socialGroup.userQuit")
            .param("socialGroupId", sgId)
            .execute(new DataResultCallback<EmptyResponse>() {
                @Override
                public void onSuccess(EmptyResponse data) {
                    // Stays 0 when nothing is cached. It is then used only in the log line.
                    long groupId = 0;
                    if (mSocialDetail != null) {
                        groupId = mSocialDetail.getImGroupId();
                        long gameId = mSocialDetail.getGameId();
                        // Only for a cached member: watchChannel is called with the IM group id
                        // and no callback, and the local conversation of every IM group id in the
                        // detail is deleted.
                        if (mSocialDetail.isMember()) {
                            SocialGroupManager.getInstance().watchChannel(groupId, null);
                            List<Long> imGroupIds = mSocialDetail.getImGroupIds();
                            for (Long item : imGroupIds) {
                                MessageCenter.getInstance().deleteConversation(item);
                            }
                        }
                        // Entry type 2 is the logged-in-but-left state in toReadable. The member
                        // count is then decreased by one, which also happens when the cached
                        // detail was not a member.
                        mSocialDetail.currentUserInfo.entryType = 2;
                        mSocialDetail.socialGroupInfo.memberNumber--;

                        // 埋点
                        BizLogBuilder.map("association_exit")
                            .putValue("game_id", gameId)
                            .putValue("num", mSocialDetail.getTotalNumber())
                            .putValue("k1", mSocialDetail.getOnlineNumber())
                            .commitAsync();
                    }
                    // The member-status event after this line is sent even when nothing was
                    // cached, always with socialMember false and entry type 2.
                    LogFacade.infoObject("SocialGroup### 退出社群" + sgId + " groupId = " + groupId);

                    // 通知成员状态变化
                    EventRegistry.getInstance()
                        .sendEvent("social_group_member_status_change", new BundleBuilder()
                            .putLong("socialGroupId", sgId)
                            .putBoolean("socialMember", false)
                            .putInt("socialEntryType", 2)
                            .getBundle());

                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg);
                    }
                }
            });
    }

    /**
     * 设置群昵称，自己在此群的昵称
     *
     * @param sgId     社群ID
     * @param nick     群昵称
     * @param callback 执行结果回调
     */
    public void setNickName(final long sgId, final String nick, @NonNull final DataResultCallback callback) {
        // The callback is annotated NonNull and is called without a null check in both outcomes.
        HttpClient.create()
            .host(ChannelHost.CORE)
            .path("/client/1/socialGroup.setGroupNickname")
            .param("socialGroupId", sgId)
            .stringParam("groupNickname", nick)
            .execute(new DataResultCallback<EmptyResponse>() {
                @Override
                public void onSuccess(EmptyResponse data) {
                    // When no detail is cached, the nickname event carries IM group id 0, but it
                    // is still sent.
                    long imGroupId = 0;
                    if (mSocialDetail != null) {
                        mSocialDetail.setUserNickName(nick);
                        imGroupId = mSocialDetail.getImGroupId();
                    }
                    EventRegistry.getInstance()
                        .sendEvent("social_group_member_nick_name_change",
                            new BundleBuilder()
                                .putLong("socialGroupId", sgId)
                                .putLong("imGroupId", imGroupId)
                                .putString("userName", nick)
                                .getBundle());
                    // The message center is told that the current account, identified by its uid
                    // as a String, has changed.
                    MessageCenter.getInstance().notifyUserChanged(String.valueOf(ServiceLocator.getAccountService().getUid()));
                    callback.onSuccess(data);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }
            });
    }

    /**
     * Server and cache use the same encoding: 1 allows private letters and 2 forbids them.
     */
    public void setAllowPrivateLetter(final long sgId, final boolean status,
                                      @NonNull final DataResultCallback callback) {
        HttpClient.create()
            .host(ChannelHost.CORE)
            .path("/client/1/socialGroup.setAllowPrivateLetter")
            .param("socialGroupId", sgId)
            .param("allowPrivateLetter", status ? 1 : 2)
            .execute(new DataResultCallback<EmptyResponse>() {
                @Override
                public void onSuccess(EmptyResponse data) {
                    if (mSocialDetail != null) {
                        // The cache is only patched after the server accepts the change, and only
                        // if a detail is cached.
                        mSocialDetail.currentUserInfo.allowPrivateLetter = status ? 1 : 2;
                    }
                    callback.onSuccess(data);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }
            });
    }

    /**
     * 清除社群聊天消息记录
     */
    public void clearAllMessage() {
        // Clears local messages for every IM group id of the cached detail, using conversation
        // type 2 each time. With no cached detail it does nothing.
        if (mSocialDetail != null) {
            List<Long> imGroupIds = mSocialDetail.getImGroupIds();
            for (Long item : imGroupIds) {
                MessageCenter.getInstance().getConversationStore().clearMessages(2, String.valueOf(item));
            }
        }
    }

    /**
     * 登录后提示非成员加入社群，确认后进入社群
     *
     * @param sgId 社群ID
     */
    public void showNotMemberDialog(final long sgId, @Nullable final PagedCallback<SocialDetail, List<SocialChannel>> callback) {
        // The login state is read before login() runs, so the confirm dialog appears only for
        // users who were already logged in. Users who log in now enter the group directly.
        final boolean showJoinDialog = ServiceLocator.getAccountService().isLogin();
        final LoginOptions loginOptions = LoginOptions.create("social_group");
        // login() is called in both cases, and every outcome is routed through the
        // BindPhoneCallback below.
        ServiceLocator.getAccountService().login(loginOptions, new BindPhoneCallback() {
            @Override
            public void onSuccess() {

                // Without a current Activity the method returns silently, and the caller's
                // callback is never invoked.
                Activity context = Framework.getInstance().getNavigator().getCurrentActivity();
                if (context == null) {
                    return;
                }
                if (showJoinDialog) {
                    new MessageDialog(context)
                        .setSubContent("加入社群后才可继续操作")
                        .setCancelText("取消")
                        .setConfirmText("加入社群")
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (callback != null) {
                                    // Declining the dialog is reported as a failure, so callers
                                    // can tell it apart from success.
                                    callback.onFailure("", "取消了加入社群");
                                }
                            }
                        })
                        .setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming enters with initiative true, so a successful join is
                                // logged as "self".
                                enterSocialGroup(sgId, true, callback);
                            }
                        })
                        .show();
                } else {
                    enterSocialGroup(sgId, true, callback);
                }
            }

            @Override
            public void onError(String tag, int errorCode, String message) {
                if (callback != null) {
                    // The integer login error code is passed on as a String; the tag is dropped.
                    callback.onFailure(String.valueOf(errorCode), message);
                }
            }

            @Override
            public void onCancel() {
                // A cancelled login is reported through onFailure with a fixed message.
                if (callback != null) {
                    callback.onFailure("", "取消了登录");
                }
            }
        });
    }

    // 社群成员状态变化的通知
    @Override
    public void onNotify(FrameworkNotification np) {
        // Only member-status events are handled, and only when they match the cached group id.
        // They include the events this class sends itself from enterSocialGroup, exitSocialGroup
        // and handleUserKickOut.
        if ("social_group_member_status_change".equals(np.name)) {
            if (mSocialDetail != null && mSocialDetail.getSocialGroupId() == BundleUtils.getLong(np.data, "socialGroupId")) {
                // Only entryType changes here; membership flags and counters are left alone.
                mSocialDetail.currentUserInfo.entryType = BundleUtils.getInt(np.data, "socialEntryType");
            }
        }
    }

    @Override
    public void onPushCommand(String action, Object message) {
        // 当前用户被禁言或被踢出
        if ("cmd_custom_cg_social_user_ban_change".equals(action)
            || "cmd_custom_cg_social_user_kick_out".equals(action)) {
            // The payload is parsed from a String into SocialCommandDetail before any filtering.
            SocialCommandDetail socialCommandDetail = JSON.parseObject((String) message, SocialCommandDetail.class);
            // Commands are ignored unless they name both the cached user and the cached group.
            // With no cached detail, every command is ignored.
            if (socialCommandDetail == null
                || mSocialDetail == null
                || socialCommandDetail.getUserId() != mSocialDetail.getUserId()
                || socialCommandDetail.getSocialGroupId() != mSocialDetail.getSocialGroupId()
            ) {
                return;
            }
            // The two registered actions are split: the ban change goes to the speak handler, and
            // anything else reaching this point is the kick-out.
            if ("cmd_custom_cg_social_user_ban_change".equals(action)) {
                handleUserSpeakStatusChange(socialCommandDetail);
            } else {
                handleUserKickOut(socialCommandDetail);
            }
        }
    }

    /**
     * Returns null for every action; onPushCommand parses its own payload from the message String.
     */
    @Override
    public Class getCommandDataClass(String action) {
        return null;
    }

    /**
     * Applies a ban or unban push to the cached user and then sends an event.
     */
    private void handleUserSpeakStatusChange(SocialCommandDetail socialCommandDetail) {
        if (mSocialDetail == null) {
            return;
        }
        // 社群禁言状态
        if (socialCommandDetail.isBanSpeak()) {
            // The remaining time is formatted with TimeUtils.formatDurationCompact and only passed
            // to ToastUtils.ignoreMessage with a debug prefix.
            String bannedTip = MessageFormat.format("当前用户被禁言，{0}后解封", TimeUtils.formatDurationCompact(socialCommandDetail.getBanLeftTime()));
            ToastUtils.ignoreMessage("debug:" + bannedTip);
            // Only the ban branch writes banLeftTime. After an unban, the event below carries
            // whatever value was stored earlier.
            mSocialDetail.currentUserInfo.banLeftTime = socialCommandDetail.getBanLeftTime();
        } else {
            ToastUtils.ignoreMessage("debug:当前用户被解除禁言");
        }
        // 社群禁言状态
        mSocialDetail.currentUserInfo.setSpeakStatus(socialCommandDetail.getSpeakStatus());
        // The event values are read back from the cached detail after the update, so they reflect
        // the new speak status.
        EventRegistry.getInstance().sendEvent("social_group_member_ban_speak_change",
            new BundleBuilder()
                .putLong("socialGroupId", mSocialDetail.getSocialGroupId())
                .putInt("imSpeakStatus", mSocialDetail.currentUserInfo.speakStatus)
                .putLong("imSpeakBanLeftTime", mSocialDetail.currentUserInfo.banLeftTime)
                .getBundle());
    }

    /**
     * Applies a kick-out push. Non-members only get the debug message; nothing in the cache
     * changes for them.
     */
    private void handleUserKickOut(SocialCommandDetail socialCommandDetail) {
        if (mSocialDetail == null) {
            return;
        }
        // 社群踢人状态
        String bannedTip = MessageFormat.format("debug:当前用户被踢出此社群，{0}后可再次加入", TimeUtils.formatDurationCompact(socialCommandDetail.getKickOutTime()));
        ToastUtils.ignoreMessage(bannedTip);
        // For a member: store the kick-out time, switch the entry type to 2, call watchChannel
        // with no callback, and send a member-status event. Its entry type is read after the
        // switch, so it carries 2.
        if (mSocialDetail.isMember()) {
            mSocialDetail.currentUserInfo.kickoutTime = socialCommandDetail.getKickOutTime();
            mSocialDetail.currentUserInfo.entryType = 2;
            SocialGroupManager.getInstance().watchChannel(mSocialDetail.getImGroupId(), null);
            EventRegistry.getInstance().sendEvent("social_group_member_status_change", new BundleBuilder()
                .putLong("socialGroupId", socialCommandDetail.getSocialGroupId())
                .putBoolean("socialMember", false)
                .putInt("socialEntryType", mSocialDetail.getEntryType())
                .getBundle());
        }
    }

    /**
     * Must be called before onNotify or onPushCommand can run. Both command actions are registered
     * to this same handler.
     */
    public void register() {
        EventRegistry.getInstance().registerForKey("social_group_member_status_change", this);

        MessageCenter.getInstance().registerCommandHandler("cmd_custom_cg_social_user_ban_change", this);
        MessageCenter.getInstance().registerCommandHandler("cmd_custom_cg_social_user_kick_out", this);
    }

    /**
     * Removes this object from EventRegistry and from the command handlers; pair each register()
     * call with this.
     */
    public void unregister() {
        EventRegistry.getInstance().unregister(this);

        MessageCenter.getInstance().unregisterCommandHandler(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, the long first and then the parcelable, must match the Parcel
        // constructor. The channel id is not written.
        dest.writeLong(mSocialGroupId);
        dest.writeParcelable(mSocialDetail, flags);
    }

    /**
     * Turns an entry-type code into a Chinese label for logging: 1 is a logged-out spectator, 2 a
     * logged-in spectator who left, 3 a first join and 4 a repeat join. Any other value gives the
     * unknown label.
     */
    private String toReadable(int entryType) {
        String readable;
        switch (entryType) {
            case 1:
                readable = "未登录用户围观";
                break;
            case 2:
                readable = "登录用户(退群的)围观";
                break;
            case 3:
                readable = "登录用户首次入群";
                break;
            case 4:
                readable = "登录用户非首次入群";
                break;
            default:
                readable = "未知的入社群方式";
                break;
        }
        return readable;
    }

}
