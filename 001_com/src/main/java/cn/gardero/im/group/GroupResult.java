package cn.gardero.im.group;

import android.support.annotation.Keep;

import cn.gardero.im.model.GroupInfo;

import java.util.List;

/**
 * 用户群列表
 */
@Keep
public class GroupResult {

    /**
     * 群列表
     */
    public List<GroupInfo> groups;
}
