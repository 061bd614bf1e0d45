/*
 * Receives pushed group commands, parses their JSON into GroupInfoMessage and routes each one by
 * eventType. Member events first update the local member table through the injected
 * GroupMemberDbHelper, then fire onMemberEvent and onGroupEvent, while group and notice events
 * only fire hooks. The three hook methods are empty here, so a subclass overrides them to react.
 * The database is written before the hooks run, so a hook that reads the member table sees the new
 * state. setGroupMemberHelper must be called before any member event arrives, because accept uses
 * the helper without a null check.
 */
package cn.gardero.im.group;

import android.text.TextUtils;

import cn.gardero.im.model.GroupAnnouncement;
import cn.gardero.im.model.GroupInfo;
import cn.gardero.im.model.GroupMember;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.CommandFilter;
import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.CommandMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupPushHandler implements CommandFilter {

    private static final String LOG_TAG = "cn.gardero.im.group.d";

    private GroupMemberDbHelper groupMemberHelper;

    public GroupMemberDbHelper getGroupMemberHelper() {
        return groupMemberHelper;
    }

    public void setGroupMemberHelper(GroupMemberDbHelper groupMemberHelper) {
        this.groupMemberHelper = groupMemberHelper;
    }

    @Override
    public boolean accept(CommandMessage packet) {

        GroupInfoMessage infoMessage = JSONObject.parseObject(packet.getData(), GroupInfoMessage.class);
        if (infoMessage == null) {
            return false;
        }

        // The packet is consumed as soon as it parses, before eventType and groupId are checked. A
        // message with an empty type or a groupId of 0 or less is therefore still consumed while
        // accept returns false.
        packet.consume();

        // 推送消息内容
        String eventType = infoMessage.getEventType();
        long groupId = infoMessage.getGroupId();
        String operator = infoMessage.getOperator();

        if (TextUtils.isEmpty(eventType) || groupId <= 0) {
            return false;
        }

        GroupInfoMessage.ContextBean ctx = infoMessage.getContext();
        // Event types not listed reach default and still return true.
        switch (eventType) {
            case GroupEvent.GROUP_BALL_ALL:
            case GroupEvent.GROUP_DROP_BANING:
            case GroupEvent.GROUP_CREATE:
            case GroupEvent.GROUP_DISMISS:
            case GroupEvent.GROUP_SET_ICON:
            case GroupEvent.GROUP_SET_TITLE:
            case GroupEvent.GROUP_SET_EXTENSIONS:
            case GroupEvent.GROUP_REMOVE_EXTENSIONS:
                // The message's group is passed as a one-element list, and nothing is written to
                // the member table.
                onGroupEvent(operator, eventType, Collections.singletonList(infoMessage.getGroup()));
                break;
            case MemberEvent.MEMBER_ADD:
                // 添加成员到数据库
                groupMemberHelper.addOrUpdateMembers(groupId, ctx.getMembers(), false);
                onMemberEvent(operator, eventType, groupId, ctx.getMembers());
                onGroupEvent(operator, eventType, Collections.singletonList(infoMessage.getGroup()));
                break;
            case MemberEvent.MEMBER_REMOVE:
                List<GroupMember> members = ctx.getMembers();
                // A removal with a null or empty member list changes nothing and fires no hooks.
                // The other member events notify even when their list is empty.
                if (members != null && !members.isEmpty()) {
                    List<String> memberIds = new ArrayList<>();
                    for (GroupMember member : members) {
                        memberIds.add(member.memberId);
                    }
                    groupMemberHelper.removeMembers(groupId, memberIds);
                    onMemberEvent(operator, eventType, groupId, ctx.getMembers());
                    onGroupEvent(operator, eventType, Collections.singletonList(infoMessage.getGroup()));
                }
                break;
            case MemberEvent.MEMBER_SET_ROLE:
            case MemberEvent.MEMBER_BAN:
            case MemberEvent.MEMBER_DROP_BANNING:
            case MemberEvent.MEMBER_SET_EXTENSIONS:
            case MemberEvent.MEMBER_SET_NICK:
                // eventType is passed on so the helper writes only the columns this event changes.
                groupMemberHelper.updateMemberFields(eventType, groupId, ctx.getMembers());
                onMemberEvent(operator, eventType, groupId, ctx.getMembers());
                onGroupEvent(operator, eventType, Collections.singletonList(infoMessage.getGroup()));
                break;
            case NoticeEvent.NOTICE_ADD:
            case NoticeEvent.NOTICE_UPDATE:
            case NoticeEvent.NOTICE_REMOVE:
            case NoticeEvent.NOTICE_STICK:
            case NoticeEvent.NOTICE_UNSTICK:
                // Notice events carry an announcement in the context instead of members and leave
                // the database untouched.
                onAnnouncementEvent(operator, eventType, groupId, infoMessage.getContext().getGroupAnnouncement());
                break;
            default:
                break;
        }

        // Logged only for messages that passed the type and group checks.
        ImLog.debug(LOG_TAG, "onPushData() called with: packet = [" + new String(packet.getData()) + "]");

        return true;
    }

    public void onAnnouncementEvent(String operator, String eventType, long groupId, GroupAnnouncement announcement) {

    }

    public void onMemberEvent(String operator, String eventType, long groupId, List<GroupMember> members) {

    }

    public void onGroupEvent(String operator, String eventType, List<GroupInfo> infos) {

    }

    /**
     * The values of GroupEvent, MemberEvent and NoticeEvent are compared with the pushed eventType
     * to select the group, member and notice branches of accept.
     */
    public interface GroupEvent {

        String GROUP_CREATE = "GROUP_CREATE";
        String GROUP_DISMISS = "GROUP_DISMISS";
        String GROUP_SET_ICON = "GROUP_SET_ICON";
        String GROUP_SET_TITLE = "GROUP_SET_TITLE";
        String GROUP_BALL_ALL = "GROUP_BALL_ALL";
        String GROUP_DROP_BANING = "GROUP_DROP_BANING";
        String GROUP_SET_EXTENSIONS = "GROUP_SET_EXTENSIONS";
        String GROUP_REMOVE_EXTENSIONS = "GROUP_REMOVE_EXTENSIONS";
    }

    public interface MemberEvent {
        String MEMBER_ADD = "MEMBER_ADD";
        String MEMBER_REMOVE = "MEMBER_REMOVE";
        String MEMBER_SET_ROLE = "MEMBER_SET_ROLE";
        String MEMBER_BAN = "MEMBER_BAN";
        String MEMBER_DROP_BANNING = "MEMBER_DROP_BANNING";
        String MEMBER_SET_NICK = "MEMBER_SET_NICK";
        String MEMBER_SET_EXTENSIONS = "MEMBER_SET_EXTENSIONS";
    }

    public interface NoticeEvent {
        String NOTICE_ADD = "NOTICE_ADD";
        String NOTICE_UPDATE = "NOTICE_UPDATE";
        String NOTICE_REMOVE = "NOTICE_REMOVE";
        String NOTICE_STICK = "NOTICE_STICK";
        String NOTICE_UNSTICK = "NOTICE_UNSTICK";
    }
}
