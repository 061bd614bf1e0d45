/*
 * Sub view model for recalled messages; binding a message changes nothing.
 */
package com.renlaro.app.im.detailvm.item.viewmodel;

import cn.gardero.im.core.entity.MessageInfo;

public class DetailSubRecallViewModel extends BaseDetailSubViewModel {

    @Override
    public void bindMessage(MessageInfo message) {

    }
}
