/*
 * Result holder wrapping a list of GroupAnnouncement notices, null until assigned.
 */
package cn.gardero.im.group;

import android.support.annotation.Keep;

import cn.gardero.im.model.GroupAnnouncement;

import java.util.List;

@Keep
public class GroupAnnouncementResult {

    /**
     * 公告列表
     */
    public List<GroupAnnouncement> notices;
}
