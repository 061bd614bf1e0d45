/*
 * Holds the LiveData that one message item on the detail page binds to: the message, its formatted
 * send time, its sender and, when enabled, the quoted source message and that message's sender.
 * loadMessage is the entry point. It stores the message, decodes the quoted source from the
 * message JSON, and fills each sender either from a UserMessageInfo or through
 * MessageCenter.resolveUser. It formats the send time last. The anchor view, content origin,
 * attribute handler and status are plain setters. setSourceVisible has to be called before
 * loadMessage, because loadMessage reads the flag when deciding whether to keep the source.
 */
package com.renlaro.app.im.detailvm.item.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.view.View;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageData;

import com.renlaro.app.businessbase.basemvvm.BaseViewModel;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.MessageStat;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.model.im.UserMessageInfo;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

import java.util.Objects;

/**
 * 单个消息的 Detail 页面 Item 的 ViewModel
 */
public class BaseDetailContainerViewModel extends BaseViewModel {

    /**
     * 消息数据
     */
    private MutableLiveData<MessageInfo> messageInfo = new MutableLiveData<>();

    /**
     * 消息对应的日期
     */
    private MutableLiveData<String> sendTime = new MutableLiveData<>();

    /**
     * 消息用户的附加View
     */
    private MutableLiveData<View> anchorView = new MutableLiveData<>();

    /**
     * 消息的发送者
     */
    private MutableLiveData<User> user = new MutableLiveData<>();

    /**
     * 被引用的消息内容发送者
     */
    private MutableLiveData<User> sourceUser = new MutableLiveData<>();

    /**
     * 被转发的原始消息发送来自哪里
     */
    private MutableLiveData<ContentOriginInfo> contentOrigin = new MutableLiveData<>();

    /**
     * 被引用的原始消息
     */
    private MutableLiveData<MessageInfo> sourceMessage = new MutableLiveData<>();

    /**
     * 是否显示被引用的原始消息
     */
    private MutableLiveData<Boolean> sourceVisible = new MutableLiveData<>();

    /**
     * 支持的附加操作定义
     */
    private MutableLiveData<MessageAttributeLayout.AttributeActionHandler> attributes = new MutableLiveData<>();

    /**
     * 消息的状态信息
     */
    private MutableLiveData<MessageStat> sendBar = new MutableLiveData<>();

    /**
     * 构造方法
     */
    public BaseDetailContainerViewModel() {
        // Seeding an empty User gives observers of getUser a non-null value before loadMessage
        // fills in the real sender.
        user.setValue(new User());
        // Defaults to false, so loadMessage drops the quoted source unless setSourceVisible(true)
        // was called first; it also keeps the Boolean read in loadMessage from meeting null.
        sourceVisible.setValue(false);
    }

    /**
     * 获取消息对象
     *
     * @return 消息对象
     */
    public LiveData<MessageInfo> getMessageInfo() {
        return messageInfo;
    }

    /**
     * 获取消息发送时间
     *
     * @return 日期
     */
    public LiveData<String> getSendTime() {
        return sendTime;
    }

    public LiveData<View> getAnchorView() {
        return anchorView;
    }

    public LiveData<User> getUser() {
        return user;
    }

    public LiveData<User> getSourceUser() {
        return sourceUser;
    }

    public LiveData<ContentOriginInfo> getContentOrigin() {
        return contentOrigin;
    }

    /**
     * 加载显示的消息数据
     *
     * @param message 消息对象
     */
    public void loadMessage(MessageInfo message) {
        messageInfo.setValue(message);

        try {
            // A parse exception and a null parse result both leave sourceMessage null, so a
            // malformed payload only hides the quote instead of failing the whole load.
            MessageData data = JsonUtils.fromJson(message.getData(), MessageData.class);
            if (data == null || !this.sourceVisible.getValue()) {
                this.sourceMessage.setValue(null);
            } else {
                this.sourceMessage.setValue(data.source);
            }
        } catch (Exception e) {
            this.sourceMessage.setValue(null);
        }

        // When the message already carries its user, that user is used at once; otherwise the
        // sender is looked up and applied in onUserLoaded.
        if (UserMessageInfo.isValidUserMsgInfo(message)) {
            user.setValue(((UserMessageInfo) message).user);
        } else {
            MessageCenter.getInstance().resolveUser(message, u -> onUserLoaded(message, u));
        }

        // Read back after the try block, so the source sender is only resolved when a quote was
        // actually kept; null here resolves nothing and leaves sourceUser as it was.
        MessageInfo source = this.sourceMessage.getValue();
        if (UserMessageInfo.isValidUserMsgInfo(source)) {
            sourceUser.setValue(((UserMessageInfo) source).user);
        } else if (source != null) {
            MessageCenter.getInstance().resolveUser(source, u -> onSourceUserLoaded(source, u));
        }

        sendTime.setValue(TimeUtils.formatRelativeDateTime(message.getSendTime()));
    }

    /**
     * 消息用户数据加载完毕
     *
     * @param message 消息
     * @param user    用户对象
     */
    private void onUserLoaded(MessageInfo message, User user) {
        // The result is dropped when it is null or when its userId, turned into a string, differs
        // from the message's app uid; for example userId 42 is applied only if getAppUid() returns
        // "42".
        if (user == null || !Objects.equals(String.valueOf(user.userId), message.getAppUid())) {
            return;
        }

        this.user.setValue(user);
    }

    /**
     * 被引用消息的用户数据加载完毕
     *
     * @param message 被引用的消息
     * @param user    用户对象
     */
    private void onSourceUserLoaded(MessageInfo message, User user) {
        // Same check as onUserLoaded but against the quoted message's app uid, so a user resolved
        // for another message cannot land in sourceUser.
        if (user == null || !Objects.equals(String.valueOf(user.userId), message.getAppUid())) {
            return;
        }

        sourceUser.setValue(user);
    }

    /**
     * 设置锚定view
     *
     * @param view 锚定View
     */
    public void setAnchorView(View view) {
        anchorView.setValue(view);
    }

    /**
     * 设置消息来源信息
     *
     * @param value 消息来源信息
     */
    public void setContentOrigin(ContentOriginInfo value) {
        contentOrigin.setValue(value);
    }

    /**
     * 设置是否显示被引用的原始消息
     *
     * @param visible 是否显示
     */
    public void setSourceVisible(boolean visible) {
        sourceVisible.setValue(visible);
    }

    public LiveData<Boolean> getSourceVisible() {
        return sourceVisible;
    }

    /**
     * 设置可供操作的附加操作
     *
     * @param attributeActionHandler 附加操作包装
     */
    public void setAttributes(MessageAttributeLayout.AttributeActionHandler attributeActionHandler) {
        this.attributes.setValue(attributeActionHandler);
    }

    /**
     * 设置可供操作的消息状态
     *
     * @param stat 消息状态
     */
    public void setSendBar(MessageStat stat) {
        this.sendBar.setValue(stat);
    }

    public LiveData<MessageAttributeLayout.AttributeActionHandler> getAttributes() {
        return attributes;
    }

    public LiveData<MessageStat> getSendBar() {
        return sendBar;
    }

    public LiveData<MessageInfo> getSourceMessage() {
        return sourceMessage;
    }
}
