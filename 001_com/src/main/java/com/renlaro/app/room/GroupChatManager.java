/*
 * Relays one live room's group-chat messages from the shared message center to registered room
 * chat listeners. As a single enum instance it registers itself with the conversation store once,
 * then receives incoming, sent and recalled messages through MessageListener callbacks. Loading
 * history, sending text and user-entry notices all end in listener calls. Incoming and sent
 * messages are posted to AppTaskExecutor and kept only when their chat type is 2, their target
 * equals the current room's group id and the chat item is visible. The room id saved by
 * initConversation is reused to log send failures and refresh the room.
 */
package com.renlaro.app.room;

import android.app.Activity;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;
import cn.gardero.im.core.entity.message.MessageTextData;
import cn.belrador.genericframework.basic.Framework;

import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.MessageListener;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.RoomChatListener;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.room.pojo.ChatItem;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.room.stat.RoomStatUtil;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.MessageCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 直播间讨论组消息管理
 */
public enum GroupChatManager implements MessageListener {

    /**
     * 全局单例
     */
    INSTANCE;

    public static final String SHARE_MSG = "custom_game_invite";

    /**
     * Copy-on-write so listeners can be added or removed while another thread iterates the list
     * during a dispatch.
     */
    private List<RoomChatListener> mListenerList = new CopyOnWriteArrayList<>();

    /**
     * Set by initConversation; read later by send-failure logging and by the refresh dialog.
     */
    private long mRoomId;

    GroupChatManager() {
        // Runs once, when INSTANCE is first initialised, and nothing here removes the callback
        // again.
        MessageCenter.getInstance().getConversationStore().addCallback(this);
    }

    /**
     * 注册监听
     */
    public void registerChatListener(RoomChatListener listener) {
        // Registering the same listener twice is ignored, so it receives each event once.
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    /**
     * 解注册监听
     */
    public void unregisterChatListener(RoomChatListener listener) {
        mListenerList.remove(listener);
    }

    /**
     * 初始化讨论组会话
     */
    public void initConversation(final String conversationId, long roomId) {
        mRoomId = roomId;
        // The result arrives through onQueryFinish, which forwards to onQueryLoaded; listeners are
        // called from that callback directly, not posted to AppTaskExecutor.
        MessageCenter.getInstance().getConversationStore().fetchMessages(2, conversationId, 15, new QueryCallback<MessageList>() {
            @Override
            public void onQueryFinish(MessageList o) {
                onQueryLoaded(o);
            }

            public void onQueryLoaded(MessageList list) {
                List<MessageInfo> messageList = list;
                // A null or empty result, or one whose items are all invisible, notifies no
                // listener.
                if (messageList != null && messageList.size() > 0) {
                    List chatList = new ArrayList<>();
                    for (MessageInfo item : messageList) {
                        ChatItem chatItem = ChatItem.fromMessage(item);
                        if (chatItem.isVisible()) {
                            chatList.add(chatItem);
                        }
                    }
                    LogFacade.debugObject("RoomManager### GroupChatManager load im list success:" + conversationId + " dataSize:" + chatList.size());
                    // If the conversation id is not numeric, groupId stays 0 and listeners still
                    // receive the list with that id.
                    int groupId = 0;
                    try {
                        groupId = Integer.parseInt(conversationId);
                    } catch (Exception e) {
                        LogFacade.warnObject(e);
                    }
                    if (!chatList.isEmpty()) {
                        for (RoomChatListener listener : mListenerList) {
                            listener.onChatItemsLoaded(groupId, chatList);
                        }
                    }
                }
            }
        });
    }

    /**
     * 发送文字消息
     */
    public void sendTextMessage(String conversationId, String content) {
        // Blank content is rejected after trimming, but the length limit checks the untrimmed
        // text: "  hi  " passes as 6 characters, while 41 characters are refused.
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtils.showAppShortToast("不能发布空消息");
            return;
        }
        if (content.length() > 40) {
            ToastUtils.showAppShortToast("弹幕长度不能超过40");
            return;
        }

        MessageTextData textData = new MessageTextData(content);
        // Captured before sending so the click statistic in the success callback refers to the
        // room that was current at send time.
        RoomDetail currentRoom = RoomManager.getInstance().getCurrentRoom();

        MessageInfo info = new MessageInfo();
        // The id derives from the text's hash, so two messages with the same text get the same id.
        info.setMessageId(String.valueOf(content.hashCode()));
        info.setTargetId(ChatType.GROUP, conversationId);
        info.setAppUid(getIMUid());
        info.setChatType(ChatType.GROUP);
        info.setData(JsonUtils.toJson(textData));
        info.setDataType("text");
        info.setState(5);
        info.setSendTime(System.currentTimeMillis());
        MessageCenter.getInstance().sendMessage(info, "room", null, new MessageStatusListener() {
            @Override
            public void onMessageSent(@NonNull MessageInfo message) {
                RoomStatUtil.addAction("bscreen_click", currentRoom);

                ToastUtils.ignoreMessage("消息发送成功");
                List<MessageInfo> messageInfoList = new ArrayList<>();
                messageInfoList.add(message);
                // The sent message goes through the same path as incoming ones, so it appears only
                // if its target matches the current room's group id and its item is visible.
                handleShowMessage(messageInfoList);
            }

            @Override
            public void onMessageFailed(@NonNull MessageInfo message, int errorCode, @NonNull String reason) {
                ToastUtils.showAppShortToast("消息发送失败: " + reason);
                // Failure details, including the saved room id, go to a technical log before any
                // dialog is shown.
                BizLogBuilder.createTech("send_message_fail_tech")
                        .putValue("column", "room")
                        .putValue("k1", message.getTraceId())
                        .putValue("k2", message.getMessageId())
                        .putValue("k3", message.getTargetId())
                        .putValue("k9", errorCode)
                        .putValue("room_id", mRoomId)
                        .putValue("reason", reason)
                        .commitAsync();
                // Only these two error codes offer a refresh; with no current activity the failure
                // ends after the toast and log.
                if (errorCode == 5000001 || errorCode == 5000003) {
                    Activity activity = Framework.getInstance().getNavigator().getCurrentActivity();
                    if (activity == null) {
                        return;
                    }
                    new MessageDialog(activity)
                            .setContent((CharSequence) "消息发送失败，请刷新页面")
                            .setConfirmText("确认")
                            .setCancelVisible(false)
                            .setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming refreshes the room saved by initConversation,
                                    // which may differ from the room current when the dialog
                                    // appeared.
                                    RoomManager.getInstance().refreshRoom(mRoomId);
                                }
                            })
                            .show();
                }

            }
        });
    }

    private String getIMUid() {
        // Uses the account uid when logged in, otherwise the value from DensityUtil.getUuid().
        return ServiceLocator.getAccountService().isLogin() ? String.valueOf(ServiceLocator.getAccountService().getUid())
                : DensityUtil.getUuid();
    }

    @Override
    public boolean onPersistMessage(MessageInfo msg) {
        return false;
    }

    @Override
    public void onPersistMessages(List<MessageInfo> msg) {
    }

    @Override
    public boolean onReceiveMessage(MessageInfo msg) {
        LogFacade.debugObject("RoomManager### GroupChatManager onReceiveMessage " + msg);

        // Wrapped in a one-item list so single and batch messages share handleShowMessage.
        List<MessageInfo> list = new ArrayList<>();
        list.add(msg);

        handleShowMessage(list);
        return false;
    }

    @Override
    public boolean onReceiveMessageList(List<MessageInfo> list) {
        handleShowMessage(list);
        return false;
    }

    @Override
    public void onSendMessage(MessageInfo msg) {
        LogFacade.debugObject("RoomManager### GroupChatManager onSendMessage " + msg);
    }

    @Override
    public void onRecallMessage(int i, MessageInfo messageInfo) {
        // The recall's int argument is not used; only the message decides what is removed.
        handleRemoveMessage(messageInfo);
    }

    @Override
    public void onRecallReferMessage(int i, List<MessageInfo> list) {
    }

    private void handleRemoveMessage(final MessageInfo messageInfo) {
        // Work is posted to AppTaskExecutor, and the current room is read when the task runs, not
        // when the recall arrived.
        AppTaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();

                // Unlike the show path, removal does not check visibility, so listeners are told
                // about invisible items too.
                if (messageInfo != null && 2 == messageInfo.getChatType() && !TextUtils.isEmpty(messageInfo.getTargetId())
                        && messageInfo.getTargetId().equals(String.valueOf(roomDetail.roomInfo.groupId))) {
                    ChatItem chatItem = ChatItem.fromMessage(messageInfo);
                    LogFacade.debugObject("RoomManager### GroupChatManager handleRemoveMessage " + chatItem.isVisible() + " " + messageInfo);
                    for (RoomChatListener listener : mListenerList) {
                        listener.onChatItemRemoved(roomDetail.roomInfo.groupId, chatItem);
                    }
                }
            }
        });
    }

    private void handleShowMessage(final List<MessageInfo> messages) {
        AppTaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty batch posts a task that does nothing.
                if (messages == null || messages.isEmpty()) {
                    return;
                }
                for (MessageInfo info : messages) {
                    // Read per message inside the task; for example, with group id 123 only
                    // messages of chat type 2 targeting "123" pass the check.
                    RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();

                    if (info != null && 2 == info.getChatType() && !TextUtils.isEmpty(info.getTargetId())
                            && info.getTargetId().equals(String.valueOf(roomDetail.roomInfo.groupId))) {
                        ChatItem chatItem = ChatItem.fromMessage(info);
                        LogFacade.debugObject("RoomManager### GroupChatManager handleShowMessage " + chatItem.isVisible() + " " + info);
                        if (chatItem.isVisible()) {
                            for (RoomChatListener listener : mListenerList) {
                                listener.onChatItemAdded(roomDetail.roomInfo.groupId, chatItem);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 处理用户进入群聊
     */
    public void handleUserEnterRoom(UserDetail userDetail) {
        ChatItem chatItem = ChatItem.fromUserDetail(userDetail);
        // 自定义messageId
        chatItem.messageId = String.valueOf(SystemClock.uptimeMillis());

        RoomDetail roomDetail = RoomManager.getInstance().getCurrentRoom();

        // Dispatched on the caller's thread with no visibility check, unlike messages from the
        // message center.
        for (RoomChatListener listener : mListenerList) {
            listener.onChatItemAdded(roomDetail.roomInfo.groupId, chatItem);
        }
    }
}
