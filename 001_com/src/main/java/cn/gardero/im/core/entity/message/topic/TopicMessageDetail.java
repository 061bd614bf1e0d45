/*
 * Extends a page of MessageInfo items with one extra message held in topicMessage. The getList and
 * getPage overrides only return the superclass values.
 */
package cn.gardero.im.core.entity.message.topic;

import android.support.annotation.Keep;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.netadapter.protocal.model.PageInfo;
import cn.gardero.netadapter.protocal.model.PageResult;

import java.util.List;

@Keep
public class TopicMessageDetail extends PageResult<MessageInfo> {

    public MessageInfo topicMessage;

    @Override
    public List<MessageInfo> getList() {
        return super.getList();
    }

    @Override
    public PageInfo getPage() {
        return super.getPage();
    }
}
