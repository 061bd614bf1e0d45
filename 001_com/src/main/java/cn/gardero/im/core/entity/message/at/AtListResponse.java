/*
 * Page of remote message results for the mention list, with the page info.
 */
package cn.gardero.im.core.entity.message.at;

import android.support.annotation.Keep;

import cn.gardero.im.core.message.model.MessageRemoteModel;
import cn.gardero.netadapter.protocal.model.PageInfo;
import cn.gardero.netadapter.protocal.model.PageResult;

import java.util.List;

@Keep
public class AtListResponse extends PageResult<MessageRemoteModel.MessageResult> {
    /**
     * Both overrides only call PageResult and change nothing.
     */
    @Override
    public List<MessageRemoteModel.MessageResult> getList() {
        return super.getList();
    }

    @Override
    public PageInfo getPage() {
        return super.getPage();
    }

}
