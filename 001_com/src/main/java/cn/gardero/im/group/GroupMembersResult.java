package cn.gardero.im.group;

import android.support.annotation.Keep;

import cn.gardero.im.model.GroupMember;

import java.util.List;

/**
 * 群成员结果
 */
@Keep
public class GroupMembersResult {

    /**
     * 群成员
     */
    public List<GroupMember> members;

    /**
     * 单个群成员
     */
    public GroupMember member;
}
