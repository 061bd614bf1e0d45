package cn.gardero.im.group;

/**
 * 群管理接口
 */
public interface GroupApi {

    /**
     * 群公告置顶
     */
    String groupNoticeStick = "cs/app/groupNotice.stick";

    /**
     * 群公告取消置顶
     */
    String groupNoticeUnstick = "cs/app/groupNotice.unstick";

    /**
     * 置顶
     */
    String userConfigStick = "/cs/app/userConfig.stick";

    /**
     * 取消置顶
     */
    String userConfigUnstick = "/cs/app/userConfig.unstick";

    /**
     * 免打扰
     */
    String userConfigMute = "/cs/app/userConfig.mute";

    /**
     * 取消免打扰
     */
    String userConfigUnmute = "/cs/app/userConfig.unmute";

    /**
     * 用户配置列表
     */
    String userConfigList = "/cs/app/userConfig.list";

    //====================群操作相关接口====================

    /**
     * 创建群
     */
    String groupCreate = "cs/app/group.create";

    /**
     * 解散群
     */
    String groupDismiss = "cs/app/group.dismiss";

    /**
     * 群成员主动退群
     */
    String groupMemberQuit = "cs/app/groupMember.quit";

    /**
     * 搜索群
     */
    String groupSearch = "cs/app/group.search";

    /**
     * 获取当前用户加入的群列表
     */
    String groupGetUserGroupList = "cs/app/group.getUserGroupList";

    /**
     * 设置群名
     */
    String groupSetTitle = "cs/app/group.setTitle";

    /**
     * 设置群图标
     */
    String groupSetIcon = "cs/app/group.setIcon";

    /**
     * 获取群信息
     */
    String groupGet = "cs/app/group.get";

    /**
     * 设置群扩展
     */
    String groupSetExtensions = "cs/app/group.setExtensions";

    /**
     * 删除扩展
     */
    String groupRemoveExtensions = "cs/app/group.removeExtensions";

    /**
     * 全员禁言
     */
    String groupBanAll = "cs/app/group.banAll";

    /**
     * 取消全员禁言
     */
    String groupDropBaningForAll = "cs/app/group.dropBaningForAll";

    /**
     * 踢人
     */
    String groupMemberRemoveMembers = "cs/app/groupMember.removeMembers";

    /**
     * 邀请进群
     */
    String groupMemberAddMembers = "cs/app/groupMember.addMembers";

    /**
     * 修改群昵称
     */
    String groupMemberSetNick = "cs/app/groupMember.setNick";

    /**
     * 用户主动加入群
     */
    String groupMemberJoin = "cs/app/groupMember.join";

    /**
     * 设置群成员角色
     */
    String groupMemberSetRole = "cs/app/groupMember.setRole";

    /**
     * 禁言
     */
    String groupMemberBanMembers = "cs/app/groupMember.banMembers";

    /**
     * 取消禁言
     */
    String groupMemberDropBanningByMembers = "cs/app/groupMember.dropBanningByMembers";

    /**
     * 拉取群成员列表
     */
    String groupMemberGetMembers = "cs/app/groupMember.getMembers";

    /**
     * 拉取群成员信息
     */
    String groupMemberGetMember = "cs/app/groupMember.getMember";

    /**
     * 获取禁言用户
     */
    String groupMemberGetBannedMembers = "cs/app/groupMember.getBannedMembers";

    //====================群通知相关接口====================

    /**
     * 创建通知
     */
    String groupNoticeCreate = "cs/app/groupNotice.create";

    /**
     * 删除通知
     */
    String groupNoticeRemove = "cs/app/groupNotice.remove";

    /**
     * 获取通知列表
     */
    String groupNoticeGetGroupNoticeList = "cs/app/groupNotice.getGroupNoticeList";

    /**
     * 更新通知内容
     */
    String groupNoticeUpdate = "cs/app/groupNotice.update";
}
