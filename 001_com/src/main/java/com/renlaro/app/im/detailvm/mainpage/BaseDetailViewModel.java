/*
 * Turns a TopicMessageDetail into the flat list shown by the detail page and keeps the detail for
 * later reads. loadDetail stores the detail and calls buildMessageList. That method lists the
 * topic message if the subclass wants it, then a reply-count placeholder, then the replies. The
 * reply count comes from the topic message's JSON payload. The right-button mode is a LiveData
 * that starts at NOTHING.
 */
package com.renlaro.app.im.detailvm.mainpage;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageData;
import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;

import com.renlaro.app.businessbase.basemvvm.BaseViewModel;
import com.renlaro.app.libraries.channel.DetailHost;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.messageapi.messageinfo.PlaceHolderAllCountMsg;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDetailViewModel extends BaseViewModel {
    private static final String TEXT_REPLY = "回复";
    private static final String TEXT_TO_TOP = "置顶";
    protected DetailHost host;
    protected TopicMessageDetail detail;
    private final MutableLiveData<RightBtnMode> rightBtnMode = new MutableLiveData<>();

    public BaseDetailViewModel() {
        this.rightBtnMode.setValue(RightBtnMode.NOTHING);
    }

    public LiveData<RightBtnMode> getRightBtnMode() {
        return this.rightBtnMode;
    }

    public void setRightBtnMode(RightBtnMode mode) {
        this.rightBtnMode.setValue(mode);
    }

    protected abstract boolean shouldShowTopMessage();

    /**
     * detail must be non-null. For example, with the top message shown, a reply count of 3 and two
     * replies, the list is [topic, placeholder(3), r1, r2]; BaseDetailMainPage inserts a sent
     * reply right after the placeholder.
     */
    public List<MessageInfo> buildMessageList(TopicMessageDetail detail) {
        List<MessageInfo> messageInfos = new ArrayList<>();
        if (this.shouldShowTopMessage()) {
            messageInfos.add(detail.topicMessage);
        }

        if (this.shouldShowReplyCount()) {
            messageInfos.add(this.createPlaceholder(readReplyCount(detail)));
        }
        if (detail.getList() != null) {
            messageInfos.addAll(detail.getList());
        }

        return messageInfos;
    }

    /**
     * Returns 0 when detail or its topic message is null, or when parsing throws; this includes a
     * null parse result, since reading replyCount from it raises NullPointerException.
     */
    public static int readReplyCount(TopicMessageDetail detail) {
        if (detail != null && detail.topicMessage != null) {
            try {
                return JsonUtils.fromJson(detail.topicMessage.getData(), MessageData.class).replyCount;
            } catch (Exception exception) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Subclasses can return false to leave the placeholder out of the list.
     */
    protected boolean shouldShowReplyCount() {
        return true;
    }

    protected MessageInfo createPlaceholder(int count) {
        PlaceHolderAllCountMsg msg = new PlaceHolderAllCountMsg();
        msg.setMsgCount(count);
        return msg;
    }

    public void setHost(DetailHost host) {
        this.host = host;
    }

    public List<MessageInfo> loadDetail(TopicMessageDetail detail) {
        this.detail = detail;
        return this.buildMessageList(detail);
    }

    public abstract void bindDetail(TopicMessageDetail detail);

    public MessageInfo getTopicMessage() {
        return this.detail != null ? this.detail.topicMessage : null;
    }

    /**
     * Same reading as readReplyCount, applied to the detail stored by loadDetail, so it returns 0
     * before loadDetail runs.
     */
    public int getReplyCount() {
        if (this.detail != null && this.detail.topicMessage != null) {
            try {
                return JsonUtils.fromJson(this.detail.topicMessage.getData(), MessageData.class).replyCount;
            } catch (Exception exception) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Each mode carries its button label; NOTHING has an empty one.
     */
    public enum RightBtnMode {
        TO_TOP("置顶"),
        TO_REPLY_LIST("回复"),
        NOTHING("");

        private final String text;

        private RightBtnMode(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }
    }
}
