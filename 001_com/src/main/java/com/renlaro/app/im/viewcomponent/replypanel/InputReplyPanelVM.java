/*
 * Holds what the reply preview shows for a message being answered. bindMessage makes the panel
 * visible, turns the message into a reply type and payload through MessageCenter.toReplyPair, and
 * writes the payload to the LiveData for that type. It then queries the sender asynchronously and
 * fills in the nickname when the result arrives.
 */
package com.renlaro.app.im.viewcomponent.replypanel;

import com.renlaro.app.im.R;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.util.Pair;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageVideoData;

import com.renlaro.app.businessbase.basemvvm.BaseViewModel;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;

public class InputReplyPanelVM extends BaseViewModel {

    /**
     * Each bind updates only the LiveData for its reply type, so the others keep values from
     * earlier binds.
     */
    private MutableLiveData<Boolean> panelVisible = new MutableLiveData<>();
    private MutableLiveData<String> replyNickname = new MutableLiveData<>();
    private MutableLiveData<MessageImageData> imageData = new MutableLiveData<>();
    private MutableLiveData<MessageVideoData> videoData = new MutableLiveData<>();
    private MutableLiveData<MessageCenter.ReplyObjType> replyObjType = new MutableLiveData<>();
    private MutableLiveData<String> replyText = new MutableLiveData<>();
    private MutableLiveData<Integer> textColor = new MutableLiveData<>();

    public LiveData<Boolean> getPanelVisible() {
        return panelVisible;
    }

    public void setPanelVisible(boolean visible) {
        panelVisible.setValue(visible);
    }

    public LiveData<String> getReplyNickname() {
        return replyNickname;
    }

    public LiveData<MessageImageData> getImageData() {
        return imageData;
    }

    public LiveData<MessageVideoData> getVideoData() {
        return videoData;
    }

    public LiveData<String> getReplyText() {
        return replyText;
    }

    public LiveData<Integer> getTextColor() {
        return textColor;
    }

    /**
     * Unlike the other getters, this exposes the mutable form, so callers can also write the reply
     * type.
     */
    public MutableLiveData<MessageCenter.ReplyObjType> getReplyObjType() {
        return replyObjType;
    }

    public void bindMessage(MessageInfo messageInfo) {
        // The panel is made visible before any content is resolved.
        this.setPanelVisible(true);
        //首先处理消息内容
        Pair<MessageCenter.ReplyObjType, ?> result = MessageCenter.toReplyPair(messageInfo);
        // The type is published before its payload, so a type observer can fire while the payload
        // LiveData still holds an older value.
        replyObjType.setValue(result.first);
        // A type with no case here publishes only the type, leaving text, image and video
        // untouched.
        switch (result.first) {
            case STRING:
                replyText.setValue(String.valueOf(result.second));
                // Plain text uses one accent colour and URL cards another; both are read from app
                // resources on each bind.
                textColor.setValue(AppContext.getInstance().getContext().getResources().getColor(R.color.color_accent_alpha_1));
                break;
            case IMAGE_URL:
                imageData.setValue((MessageImageData)result.second);
                break;
            case URL_CARD:
                replyText.setValue(String.valueOf(result.second));
                textColor.setValue(AppContext.getInstance().getContext().getResources().getColor(R.color.color_accent_yellow));
                break;
            case VIDEO_URL:
                videoData.setValue((MessageVideoData)result.second);
                break;
        }

        //然后查询消息的发送者
        MessageCenter.getInstance().queryUser(messageInfo, user -> applyUser(user));
    }

    /**
     * A null user clears the nickname to an empty string instead of keeping the previous sender's
     * name.
     */
    private void applyUser(User user) {
        replyNickname.setValue(user != null ? user.getDisplayNickname() : "");
    }
}
