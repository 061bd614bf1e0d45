/*
 * Lists the string identifiers of custom IM commands as interface fields, each implicitly public
 * static final. Because they are compile-time constants, their values are copied into any class
 * that reads them, so changing a value only reaches callers that are recompiled. Two pairs repeat
 * a value: customInviteConfirmSecond equals customInviteConfirm, and customCancelInviteSecond
 * equals customCancelInvite, so a comparison on the string cannot tell either pair apart.
 */
package com.renlaro.app.libraries.channel;

/**
 * IM 自定义指令
 */
public interface ChannelCommands {
    /**
     * Most values start with cmd_custom_cg_, but the next two and several further down use other
     * prefixes, so matching on that prefix alone would miss them.
     */
    String socialUserKickOut = "cmd_custom_cg_social_user_kick_out";

    String userEnterSocialGroup = "cmd_user_enter_social_group";

    String collectUserReleaseLogInfo = "cmd_collect_user_release_log_info";

    /**
     * 开黑房间邀请
     */
    String customInviteHelpPlay = "cmd_custom_invite_help_play";

    /**
     * 房间邀请确认
     */
    String customInviteConfirm = "cmd_custom_invite_confirm";

    /**
     * 房间邀请取消
     */
    String customCancelInvite = "cmd_custom_cancel_invite";

    /**
     * 帮助请求状态更新
     */
    @Deprecated
    String customHelpUpdate = "cmd_custom_help_update";

    /**
     * 请求连麦
     */
    String customInviteLineMic = "cmd_custom_invite_line_mic";

    /**
     * 房间邀请确认
     */
    String customInviteConfirmSecond = "cmd_custom_invite_confirm";

    /**
     * 房间邀请取消
     */
    String customCancelInviteSecond = "cmd_custom_cancel_invite";

    /**
     * 关注添加
     */
    String followAdd = "cmd_custom_cg_follow_add";

    /**
     * followAdd and followDelete differ only in their last word, so telling them apart needs an
     * exact match on the whole value.
     */
    String followDelete = "cmd_custom_cg_follow_delete";

    /**
     * Enter and exit commands come in pairs for rooms, games and positions, each with its own
     * distinct value.
     */
    String userEnterRoom = "cmd_custom_cg_user_enter_room";

    String userExitRoom = "cmd_custom_cg_user_exit_room";

    String userEnterGame = "cmd_custom_cg_user_enter_game";

    String userExitGame = "cmd_custom_cg_user_exit_game";

    String liveStart = "cmd_custom_cg_live_start";

    String liveEnd = "cmd_custom_cg_live_end";

    String liveChange = "cmd_custom_cg_live_change";

    String roomConfigChange = "cmd_custom_cg_room_config_change";

    String userApplyForPos = "cmd_custom_cg_user_apply_for_pos";

    String agreePos = "cmd_custom_cg_agree_pos";

    String refusePos = "cmd_custom_cg_refuse_pos";

    String gamePosConfigChange = "cmd_custom_cg_game_pos_config_change";

    String userEnterPos = "cmd_custom_cg_user_enter_pos";

    String userInvitePos = "cmd_custom_cg_user_invite_pos";

    String userExitPos = "cmd_custom_cg_user_exit_pos";

    String userKickPos = "cmd_custom_cg_user_kick_pos";

    String userBanChange = "cmd_custom_cg_user_ban_change";

    String userIdentifyChange = "cmd_custom_cg_user_identify_change";

    String userMikeStatusChange = "cmd_custom_cg_user_mike_status_change";

    String userMikeChange = "cmd_custom_cg_user_mike_change";

    String userQueuePosChange = "cmd_custom_cg_user_queue_pos_change";

    // 收到频道广告内容
    String channelAdContentNew = "cmd_channel_ad_content_new";

    // 添加回复
    String userReplyContent = "cmd_user_reply_content";

    //social用户被封禁状态变更
    String socialUserBanChange = "cmd_custom_cg_social_user_ban_change";
}
