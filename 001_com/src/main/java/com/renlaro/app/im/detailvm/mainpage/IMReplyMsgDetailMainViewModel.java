/*
 * View model for the reply list page: its one flag hides both the top message and the reply count,
 * and bindDetail adds nothing.
 */
package com.renlaro.app.im.detailvm.mainpage;

import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;

/**
 * 回复消息详情主界面VM 即show回复列表面板的VM
 */
public class IMReplyMsgDetailMainViewModel extends BaseDetailViewModel {
    private boolean hideReplyInfo;

    @Override
    protected boolean shouldShowTopMessage() {
        return !hideReplyInfo;
    }

    @Override
    protected boolean shouldShowReplyCount() {
        return !hideReplyInfo;
    }

    @Override
    public void bindDetail(TopicMessageDetail detail) {
    }

    /**
     * The reply list page sets this from its forward flag.
     */
    public void setHideReplyInfo(boolean hideReplyInfo) {
        this.hideReplyInfo = hideReplyInfo;
    }
}
