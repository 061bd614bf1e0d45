package com.renlaro.app.libraries.channel;

import android.os.Bundle;

import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;

import com.renlaro.app.model.socialgroup.ContentOriginInfo;

/**
 * Host of a message detail page: loads the detail page by page and gives the content origin and
 * the stat context of the page.
 */
public interface DetailHost {

    void queryDetail(String messageId, int page, int size, DataResultCallback<TopicMessageDetail> cb);

    ContentOriginInfo getContentOrigin();

    Bundle getStatInfo();

    String getStatPrefix();
}
