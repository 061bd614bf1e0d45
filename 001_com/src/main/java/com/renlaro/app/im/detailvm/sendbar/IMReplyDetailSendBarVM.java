/*
 * Holds the reply send bar's state: LiveData for text, mode, sending, visibility and hint, plus
 * the MessageInfo being replied to as a plain field. visible starts at false, while the other
 * LiveData start with no value. Every setter uses setValue, so calls belong on the main thread.
 */
package com.renlaro.app.im.detailvm.sendbar;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.businessbase.basemvvm.BaseViewModel;

public class IMReplyDetailSendBarVM extends BaseViewModel {

    private MutableLiveData<String> text;

    private MutableLiveData<Integer> mode;

    private MutableLiveData<Boolean> sending;

    private MutableLiveData<Boolean> visible;

    private MutableLiveData<String> hint;

    private MessageInfo messageInfo;

    public IMReplyDetailSendBarVM() {
        text = new MutableLiveData<>();
        mode = new MutableLiveData<>();
        sending = new MutableLiveData<>();
        visible = new MutableLiveData<>();
        hint = new MutableLiveData<>();
        visible.setValue(false);
    }

    public void setVisible(boolean value) {
        visible.setValue(value);
    }

    public LiveData<String> getHint() {
        return hint;
    }

    public void setHint(String value) {
        hint.setValue(value);
    }

    /**
     * Returned as MutableLiveData, unlike the read-only LiveData from the other getters, so
     * callers can write the input text directly.
     */
    public MutableLiveData<String> getText() {
        return text;
    }

    /**
     * Falls back to an empty string when no message has been set, so callers can concatenate it
     * without a null check.
     */
    public String getConversationId() {
        return messageInfo == null ? "" : messageInfo.getTargetId();
    }

    public void setText(String value) {
        text.setValue(value);
    }

    public void setSending(boolean value) {
        sending.setValue(value);
    }

    public LiveData<Integer> getMode() {
        return mode;
    }

    public void setMode(int value) {
        mode.setValue(value);
    }

    public LiveData<Boolean> getSending() {
        return sending;
    }

    public void setMessageInfo(MessageInfo value) {
        messageInfo = value;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }
}
