package cn.gardero.im.group;

import cn.gardero.im.model.GroupAnnouncement;
import cn.gardero.im.model.GroupInfo;
import cn.gardero.im.model.GroupMember;

import java.util.List;

/**
 * Listener of group changes pushed to {@link GroupManager}; override the events of interest. The
 * first argument is the operator (or the user whose alias changed), the second the event type.
 */
public class SimpleGroupListener {

    public void onGroupInfoUpdate(String operator, String eventType, List<GroupInfo> groupInfos) {
    }

    public void onGroupMembersUpdate(String operator, String eventType, long groupId, List<GroupMember> members) {
    }

    public void onGroupAnnouncementUpdate(String operator, String eventType, long groupId,
                                          GroupAnnouncement announcement) {
    }
}
