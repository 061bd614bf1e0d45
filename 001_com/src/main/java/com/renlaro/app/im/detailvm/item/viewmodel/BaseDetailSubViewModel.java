/*
 * Base for the per-type sub view models of a detail item: it keeps a MessageStat and a visibility
 * flag, and its empty bindMessage is what the subclasses override to decode the message payload
 * into their own LiveData.
 */
package com.renlaro.app.im.detailvm.item.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.businessbase.basemvvm.BaseViewModel;
import com.renlaro.app.libraries.channel.MessageStat;

/**
 * 消息详情页的消息Item子页面的view model
 */
public abstract class BaseDetailSubViewModel extends BaseViewModel {

    /**
     * 消息stat对象
     */
    private MutableLiveData<MessageStat> detail = new MutableLiveData<>();
    /**
     * Has no initial value, so getVisible holds null until setVisible is called.
     */
    private MutableLiveData<Boolean> visible = new MutableLiveData<>();

    /**
     * 设置消息stat对象
     *
     * @param stat 消息stat对象
     */
    public void setDetail(MessageStat stat) {
        this.detail.setValue(stat);
    }

    /**
     * 获取消息stat对象
     *
     * @return 消息stat对象
     */
    public LiveData<MessageStat> getDetail() {
        return detail;
    }

    public LiveData<Boolean> getVisible() {
        return visible;
    }

    public void setVisible(boolean v) {
        visible.setValue(v);
    }

    /**
     * bind消息信息
     */
    public void bindMessage(MessageInfo info) {

    }
}
