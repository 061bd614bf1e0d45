/*
 * Decodes an image message's JSON payload into url, width and height LiveData and keeps the
 * message itself for observers.
 */
package com.renlaro.app.im.detailvm.item.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageImageData;

import com.renlaro.app.libraries.channel.JsonUtils;

/**
 * 图片消息的子viewmodel
 */
public class DetailSubImageViewModel extends BaseDetailSubViewModel {

    /**
     * 图片url
     */
    private MutableLiveData<String> url = new MutableLiveData<>();

    /**
     * 图片宽
     */
    private MutableLiveData<Integer> width = new MutableLiveData<>();

    /**
     * 图片高
     */
    private MutableLiveData<Integer> height = new MutableLiveData<>();

    /**
     * 消息
     */
    private MutableLiveData<MessageInfo> message = new MutableLiveData<>();

    public LiveData<String> getUrl() {
        return url;
    }

    public LiveData<Integer> getWidth() {
        return width;
    }

    public LiveData<Integer> getHeight() {
        return height;
    }

    public LiveData<MessageInfo> getMessage() {
        return message;
    }

    @Override
    public void bindMessage(MessageInfo message) {
        MessageImageData data = JsonUtils.fromJson(message.getData(), MessageImageData.class);
        // A payload that does not parse leaves all four values as they were after any earlier
        // bind.
        if (data != null) {
            // Size and url are set before the message, so an observer of getMessage already sees
            // the matching url and dimensions when it fires.
            width.setValue(data.width);
            height.setValue(data.height);
            url.setValue(data.url);
            this.message.setValue(message);
        }
    }
}
