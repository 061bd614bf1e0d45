package cn.gardero.im.group;

import android.support.annotation.Keep;

import cn.gardero.im.model.GroupAnnouncement;
import cn.gardero.im.model.GroupInfo;
import cn.gardero.im.model.GroupMember;

import java.util.List;

/**
 * Body of the "cmd_group_info_update" push: the event type (see GroupPushHandler.GroupEvent), the
 * group and the operator, with the members or the announcement the event concerns in context.
 */
@Keep
public class GroupInfoMessage {

    private String eventType;

    private long groupId;

    private String operator;

    private GroupInfo group;

    private ContextBean context;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public GroupInfo getGroup() {
        return group;
    }

    public void setGroup(GroupInfo group) {
        this.group = group;
    }

    public ContextBean getContext() {
        return context;
    }

    public void setContext(ContextBean context) {
        this.context = context;
    }

    @Keep
    public static class ContextBean {

        private List<GroupMember> members;

        private GroupAnnouncement groupAnnouncement;

        public List<GroupMember> getMembers() {
            return members;
        }

        public void setMembers(List<GroupMember> members) {
            this.members = members;
        }

        public GroupAnnouncement getGroupAnnouncement() {
            return groupAnnouncement;
        }

        public void setGroupAnnouncement(GroupAnnouncement groupAnnouncement) {
            this.groupAnnouncement = groupAnnouncement;
        }
    }
}
