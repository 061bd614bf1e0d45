/*
 * Holds live state for the URL-card detail page: the message author, the content origin and
 * whether the reply panel is open. bindDetail fills in the author either straight from the topic
 * message or by an asynchronous lookup of its app uid. The panel flag starts false, so togglePanel
 * always has a value to invert. The top message is never shown.
 */
package com.renlaro.app.im.detailvm.mainpage;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;

import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.ThrowableUtils;
import com.renlaro.app.model.im.UserMessageInfo;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;

public class IMUrlMsgDetailMainViewModel extends BaseDetailViewModel {
    public MutableLiveData<User> userData = new MutableLiveData<>();
    /**
     * 入口来源的大分类
     */
    private MutableLiveData<ContentOriginInfo> originData = new MutableLiveData<>();
    private MutableLiveData<Boolean> panelOpen = new MutableLiveData<>();

    public IMUrlMsgDetailMainViewModel() {
        panelOpen.setValue(false);
    }

    public LiveData<User> getUserData() {
        return userData;
    }

    public LiveData<Boolean> getPanelOpenData() {
        return panelOpen;
    }

    public void closePanel() {
        panelOpen.setValue(false);
    }

    @Override
    public void bindDetail(TopicMessageDetail detail) {
        // Any exception, including one from a missing topic message, is logged by its root cause
        // instead of propagating.
        try {
            if (UserMessageInfo.isValidUserMsgInfo(detail.topicMessage)) {
                userData.setValue(((UserMessageInfo) detail.topicMessage).user);
            } else {
                // A null user from the lookup leaves the current value untouched.
                MessageCenter.getInstance().getUser(detail.topicMessage.getAppUid(), user -> updateUser(user));
            }
        } catch (Exception e) {
            LogFacade.debugObject(ThrowableUtils.getRootCause(e));
        }
    }

    private void updateUser(User user) {
        if (user != null) {
            userData.setValue(user);
        }
    }

    public LiveData<ContentOriginInfo> getOriginData() {
        return originData;
    }

    public void setOriginInfo(ContentOriginInfo info) {
        originData.setValue(info);
    }

    public void togglePanel() {
        panelOpen.setValue(!panelOpen.getValue());
    }

    @Override
    protected boolean shouldShowTopMessage() {
        return false;
    }
}
