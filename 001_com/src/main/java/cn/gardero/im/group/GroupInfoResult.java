/*
 * Result holder wrapping a single GroupInfo object, null until assigned.
 */
package cn.gardero.im.group;

import android.support.annotation.Keep;

import cn.gardero.im.model.GroupInfo;

@Keep
public class GroupInfoResult {

    /**
     * 群信息
     */
    public GroupInfo group;
}
