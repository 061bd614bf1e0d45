/*
 * Groups the social-group module's shared string constants into two nested interfaces: names that
 * identify events raised within the module, and server request paths for group, channel, ad, tool
 * and relation operations. Fields declared in an interface are implicitly public, static and
 * final, so every value here is a compile-time constant that callers can use directly, including
 * as string switch cases.
 */
package com.renlaro.app.socialgroup;

/**
 * 社群常量类
 */
public interface SocialConstants {

    /**
     * Each key is a plain string, so two constants given the same value could not be told apart by
     * anything that matches on the value.
     */
    interface EventNames {
        /**
         * 切换社群通知开关
         */
        String EVENT_TOGGLE_SETTING = "toggle_setting";

        /**
         * 频道名称修改
         */
        String EVENT_CHANNEL_NAME_CHANGE = "channel_name_change";

        /**
         * 用户主动退群
         */
        String EVENT_DIALOG_EXIT_SELF = "dialog_exit_self";

        /**
         * 群成员禁言状态修改
         */
        String EVENT_USER_BAN_STATUS_CHANGE = "social_user_ban_status_change";

        /**
         * 房间用户被踢出
         */
        String EVENT_ROOM_USER_KICKOUT = "room_user_kickout";

        /**
         * 房间列表关闭
         */
        String EVENT_ROOM_LIST_CLOSE = "room_list_close";

        /**
         * These constant names differ from their values, which start with social_group; renaming a
         * constant leaves its string unchanged, and editing the string leaves the name unchanged.
         */
        String EVENT_GROUP_TO_OP_POSITION = "social_group_to_op_position";

        String EVENT_SEEKHELP_POSTED = "social_group_my_seekhelp_posted";

        String EVENT_SEEKHELP_DELETED = "social_group_my_seekhelp_deleted";

        String EVENT_SEEKHELP_RESOLVE = "social_group_my_seekhelp_resolve";


    }

    /**
     * Relative request paths: every one sits under the /client/1/ prefix and names a resource
     * followed by a dot-separated action, so the host and scheme must be supplied by whatever
     * sends the request.
     */
    interface ApiPaths {
        //加入群聊
        String PATH_JOIN_GROUP = "/client/1/socialGroup.join";
        //退出群聊
        String PATH_USER_QUIT = "/client/1/socialGroup.userQuit";
        //加入频道
        String PATH_JOIN_CHANNEL = "/client/1/socialChannel.join";
        //设置群内昵称
        String PATH_SET_GROUP_NICKNAME = "/client/1/socialGroup.setGroupNickname";
        //设置是否允许私信
        String PATH_SET_ALLOW_PRIVATE_LETTER = "/client/1/socialGroup.setAllowPrivateLetter";
        //查询群通知
        String PATH_QUERY_ALL_NOTICE_INFO = "/client/1/socialGroup.queryAllNoticeInfo";
        //查询所有频道列表
        String PATH_LIST_SOCIAL_CHANNEL = "/client/1/socialChannel.listSocialChannel";
        //查询群通知开关状态
        String PATH_QUERY_NOTICE_INFO = "/client/1/socialGroup.queryNoticeInfo";
        //发布广告素材
        String PATH_AD_PUBLISH = "/client/1/ad.publish";
        //取消广告素材
        String PATH_AD_CANCEL = "/client/1/ad.cancel";
        //查询广告素材列表
        String PATH_AD_LIST = "/client/1/ad.list";
        //社群小组禁言
        String PATH_SET_SPEAK_STATUS = "/client/1/socialGroup.setSpeakStatus";
        //群踢人
        String PATH_KICK_OUT_USER = "/client/1/socialGroup.kickOutUser";
        //用户信息
        String PATH_GET_USER_INFO = "/client/1/socialGroup.getUserInfoByUserId";
        //关注状态
        String PATH_FOLLOW_STATUS = "/client/1/relation.follow.followStatus";
        //所有开放的房间
        String PATH_LIST_OPEN_ROOM = "/client/1/socialGroup.listOpenRoom";
        //分享过的房间
        String PATH_LIST_SHARE_ROOM = "/client/1/socialGroup.listShareRoom";
        //查询工具配置
        String PATH_QUERY_TOOL_CONFIG = "/client/1/tool.queryConfig";
        //查询社群在线成员
        String PATH_ONLINE_USERS = "/client/1/socialGroup.onlineUsers";
        //更新频道名字
        String PATH_UPDATE_CHANNEL_INFO = "/client/1/socialChannel.updateChannelInfo";

    }
}
