package com.renlaro.app.libraries.channel;

import cn.gardero.im.group.ModifyGroupInfoType;
import cn.gardero.im.group.SimpleGroupListener;
import cn.gardero.im.group.UserConfig;
import cn.gardero.im.model.GroupAnnouncement;
import cn.gardero.im.model.GroupInfo;
import cn.gardero.im.model.GroupMember;
import cn.gardero.im.model.MemberParam;

import java.util.List;
import java.util.Map;

/**
 * 群组服务.
 */
public interface GroupService extends LifecycleModule {

    /**
     * 创建群.
     *
     * @param ownerId 群创建者
     * @param title   群名称
     * @param avatar  群头像
     * @param mode    群模式
     * @param members 群成员，可以添加基础成员信息，包括：成员 id、昵称、头像、备注、群内地位等
     */
    void createGroup(long ownerId, String title, String avatar, int mode, List<MemberParam> members,
                      DataResultCallback<Long> callback);

    /**
     * 置顶或取消置顶会话（userConfig.stick / unstick）.
     *
     * @param targetId   会话对象 id
     * @param targetType 会话类型
     */
    void stickConversation(String targetId, int targetType, boolean stick, ResultCallbackAdapter callback);

    /**
     * 开启或关闭会话的免打扰（userConfig.mute / unmute）.
     *
     * @param targetId   会话对象 id
     * @param targetType 会话类型
     */
    void muteConversation(String targetId, int targetType, boolean mute, ResultCallbackAdapter callback);

    /**
     * 获取群信息.
     *
     * @param groupId      群 id
     * @param forceRefresh 是否明确要求刷新
     */
    void getGroupInfo(long groupId, boolean forceRefresh, DataResultCallback<GroupInfo> callback);

    /**
     * 搜索群信息.
     *
     * @param keyword 搜索关键字
     */
    void searchGroups(String keyword, DataResultCallback<List<GroupInfo>> callback);

    /**
     * 获取全部群成员列表.
     *
     * @param forceRefresh 是否强制刷新（SDK 缓存数据）
     */
    void getAllMembers(long groupId, boolean forceRefresh, DataResultCallback<List<GroupMember>> callback);

    /**
     * 获取当前用户自己创建的群和加入的群.
     */
    void getMyGroups(DataResultCallback<List<GroupInfo>> callback);

    /**
     * 获取被禁言成员的列表.
     *
     * @param forceRefresh 是否强制刷新（SDK 缓存数据）
     */
    void getMuteMembers(long groupId, boolean forceRefresh, DataResultCallback<List<GroupMember>> callback);

    /**
     * 分页获取群成员列表，每次最多查询{@code limit}个数据.
     *
     * @param offset 查询数据的偏移量
     * @param limit  单次查询的数据数量
     */
    void getGroupMembers(long groupId, int offset, int limit, DataResultCallback<List<GroupMember>> callback);

    /**
     * 获取指定群成员的信息.
     *
     * @param userId 群成员的用户 id
     */
    void getMemberInfo(long groupId, String userId, boolean forceRefresh, DataResultCallback<GroupMember> callback);

    /**
     * 获取群成员的群昵称.
     *
     * @param userId 群成员 id
     */
    String getGroupAlias(long group, String userId);

    /**
     * 修改群信息.
     *
     * @param type  修改的信息类型
     * @param value 修改后的内容
     */
    void modifyGroupInfo(long groupId, ModifyGroupInfoType type, String value, ResultCallbackAdapter callback);

    /**
     * 修改我在群里的昵称.
     */
    void modifyGroupAlias(long groupId, String alias, ResultCallbackAdapter callback);

    /**
     * 删除群公告.
     */
    void removeAnnouncement(long groupId, String noticeId, ResultCallbackAdapter callback);

    /**
     * 获取群公告.
     */
    void getAnnouncements(long groupId, DataResultCallback<List<GroupAnnouncement>> callback);

    /**
     * 申请加入群（groupMember.join）.
     *
     * @param extensions 随申请发送的扩展字段
     */
    void sendJoinGroupRequest(long groupId, Map<String, Object> extensions, ResultCallbackAdapter callback);

    /**
     * 修改用户配置.
     *
     * @param key   配置 key
     * @param value 配置 value
     */
    void setGroupAttribute(long groupId, String key, String value);

    /**
     * 新建群公告，成功时返回公告 id.
     *
     * @param content 公告内容
     * @param uuid    放在 "ext" 字段里的 id
     */
    void createAnnouncement(long groupId, String content, String uuid, DataResultCallback<String> callback);

    /**
     * 修改群公告.
     *
     * @param noticeId   公告 id
     * @param newContent 新的公告内容
     * @param uuid       放在 "ext" 字段里的 id
     */
    void updateAnnouncement(long groupId, String noticeId, String newContent, String uuid,
                            ResultCallbackAdapter callback);

    /**
     * 设置群成员的角色.
     */
    void setMembersRole(long groupId, int role, List<String> userIds, ResultCallbackAdapter callback);

    /**
     * 添加群成员.
     *
     * @param members 新成员列表
     */
    void addMembers(long groupId, List<MemberParam> members, ResultCallbackAdapter callback);

    /**
     * 删除群自定义字段.
     *
     * @param extensions 要删除的扩展字段
     */
    void removeGroupExtensions(long groupId, List<String> extensions, ResultCallbackAdapter callback);

    /**
     * 置顶或取消置顶群公告.
     *
     * @param stick    true 置顶，false 取消置顶
     * @param noticeId 公告 id
     */
    void stickAnnouncement(long groupId, boolean stick, String noticeId, ResultCallbackAdapter callback);

    /**
     * 修改群标题.
     *
     * @param title 最新的群标题
     */
    void setGroupTitle(long groupId, String title, ResultCallbackAdapter callback);

    /**
     * 更新群自定义字段.
     *
     * @param extra 群自定义扩展字段
     */
    void updateGroupExtra(long groupId, Map<String, Object> extra, ResultCallbackAdapter callback);

    /**
     * 解散群.
     */
    void dismissGroup(long groupId, ResultCallbackAdapter callback);

    /**
     * 离开群.
     */
    void leaveGroup(long groupId, ResultCallbackAdapter callback);

    /**
     * 踢出群成员.
     */
    void kickMember(long groupId, String userId, ResultCallbackAdapter callback);

    /**
     * 移除群成员.
     *
     * @param userIds 要移除的成员 id 列表
     */
    void removeMembers(long groupId, List<String> userIds, ResultCallbackAdapter callback);

    /**
     * 禁言或解除禁言群成员.
     *
     * @param ban       true 禁言，false 解除禁言
     * @param memberIds 成员 id 列表
     * @param hours     禁言时长（小时），只在禁言时发送
     */
    void setMembersBanned(long groupId, boolean ban, List<String> memberIds, int hours, ResultCallbackAdapter callback);

    /**
     * 获取用户配置.
     */
    void getUserConfigs(DataResultCallback<List<UserConfig>> callback);

    /** 注册监听器. */
    void addGroupListener(SimpleGroupListener listener);

    /** 取消监听器. */
    void removeGroupListener(SimpleGroupListener listener);
}
