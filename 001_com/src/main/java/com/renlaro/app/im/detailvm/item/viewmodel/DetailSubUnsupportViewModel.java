/*
 * Sub view model for unsupported message types; binding a message changes nothing.
 */
package com.renlaro.app.im.detailvm.item.viewmodel;

import cn.gardero.im.core.entity.MessageInfo;

public class DetailSubUnsupportViewModel extends BaseDetailSubViewModel {

    @Override
    public void bindMessage(MessageInfo message) {

    }
}
