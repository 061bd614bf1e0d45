/*
 * Exposes the item list of a multi image-text message, parsed from the message by
 * MultiImgTxtMessage, for the detail page.
 */
package com.renlaro.app.im.detailvm.item.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.messageapi.messageinfo.DataTypeProvider;
import com.renlaro.messageapi.messageinfo.MultiImgTxtMessage;

import java.util.List;

/**
 * 多图文消息的子viewModel
 */
public class DetailSubMultiImageTextViewModel extends BaseDetailSubViewModel {

    /**
     * 多图文消息包含的列表
     */
    private MutableLiveData<List<DataTypeProvider>> messages = new MutableLiveData<>();

    public LiveData<List<DataTypeProvider>> getMessages() {
        return messages;
    }

    @Override
    public void bindMessage(MessageInfo message) {
        MultiImgTxtMessage imagText = MultiImgTxtMessage.parseFromMessageInfo(message);
        // If parsing yields null, the previous list is kept rather than cleared.
        if (imagText != null) {
            messages.setValue(imagText.messageList);
        }
    }
}
