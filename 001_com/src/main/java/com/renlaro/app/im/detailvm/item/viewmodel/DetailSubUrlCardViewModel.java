/*
 * Decodes a link-card message's JSON payload into an UrlParseResultMessage for the card view.
 */
package com.renlaro.app.im.detailvm.item.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

/**
 * 链接卡片消息的子viewModel
 */
public class DetailSubUrlCardViewModel extends BaseDetailSubViewModel {

    /**
     * 链接卡片数据
     */
    private MutableLiveData<UrlParseResultMessage> urlCard = new MutableLiveData<>();

    public LiveData<UrlParseResultMessage> getUrlCard() {
        return urlCard;
    }

    @Override
    public void bindMessage(MessageInfo message) {
        UrlParseResultMessage urlParseResultMessage = JsonUtils.fromJson(message.getData(), UrlParseResultMessage.class);
        // Unlike the image and text sub models, a failed parse is published too, so urlCard can
        // become null.
        urlCard.setValue(urlParseResultMessage);
    }

}
