package com.renlaro.app.room;

/**
 * Event names and paths here must match the keys used by the sending and receiving sides exactly,
 * since lookups are by string equality.
 */
public interface RoomConstants {

    /**
     * Event names used within the room module
     */
    interface RoomEvents {

        /**
         * Events below are sent through EventRegistry; several carry a Bundle with "userDetail",
         * "userRole" or "position" keys.
         */
        String EXIT_SELF = "room_exit_self";

        String DIALOG_EXIT_SELF = "dialog_exit_self";

        String REFRESH_SELF = "room_refresh_self";

        String SHOW_VIDEO_ZONE = "room_show_video_zone";

        String HIDE_VIDEO_ZONE = "room_hide_video_zone";

        String CHANGE_VIDEO = "room_change_video";

        String CHANGE_VIDEO_MUTE = "room_change_video_mute";

        // Number of queued position applications changed
        String POSITION_QUEUE_NUM_CHANGE = "room_position_queue_num_change";

        // Position list changed
        String POSITION_LIST_CHANGE = "room_position_list_change";

        // A single position changed
        String POSITION_CHANGE = "room_position_change";

        // User took a position
        String USER_ENTER_POS = "room_user_enter_pos";

        // User left a position
        String USER_EXIT_POS = "room_user_exit_pos";

        // User's message ban status changed
        String USER_BAN_STATUS_CHANGE = "room_user_ban_status_change";

        // User microphone status change
        String USER_MAC_BAN_STATUS_CHANGE = "room_user_mac_ban_status_change";

        // User role changes.
        String USER_ROLE_CHANGE = "room_user_role_change";

        // User applied for a position
        String USER_APPLY_POSITION = "room_user_apply_position";

        // Result of a position application
        String USER_APPLY_RESULT = "room_user_apply_result";

        String SHOW = "room_show";

        String HANG_UP = "room_hang_up";
    }

    /**
     * Shared-preference keys; renaming one makes the stored value unreachable.
     */
    interface RoomPrefKeys {

        String SHOW_START_GAME_TIP_HASH = "sp_hash_show_start_game_tip";

        String ROOM_VIDEO_MUTE = "sp_room_video_mute";

        String ROOM_MIC_OPEN = "sp_room_mic_open";
    }

    /**
     * Server API paths
     */
    interface ApiUrls {

        /**
         * Paths are relative. UserManager sends them against ChannelHost.CORE.
         */
        String LIST_OPEN_ROOM = "/client/1/room.listOpenRoom";

        String GUEST_LOGIN = "/client/1/room.guestLogin";

        /**
         * Room management
         */

        String SET_OWNER = "/client/1/room.setOwner";

        /**
         * SET_OR_CANCEL_ADMIN takes operateType 1 to set and 2 to revoke.
         */
        String SET_OR_CANCEL_ADMIN = "/client/1/room.setOrCancelAdmin";

        /**
         * SET_SPEAK_STATUS and SET_MIKE_STATUS take 1 for allowed and 2 for banned.
         */
        String SET_SPEAK_STATUS = "/client/1/room.setSpeakStatus";

        String SET_MIKE_STATUS = "/client/1/room.setMikeStatus";

        String SYNC_MIKE_STATUS = "/client/1/room.syncMikeStatus";

        String LIST_USER = "/client/1/room.listUser";

        String SHOW_ROOM_SHARE = "/client/1/room.showShareRoom";

        String COUNT_GAME_POSITION_APPLY_QUEUE = "/client/1/room.countGamePositionApplyQueue";

        String SET_AUTO_GAME_POSITION = "/client/1/room.setAutoGamePosition";

        String SHOW_SOCIAL_GROUP_SHARE_ROOM = "/client/1/socialGroup.showShareRoom";

        String LIST_SHARE_ROOM = "/client/1/room.listShareRoom";

        /**
         * Creates a room
         */
        String CREATE_ROOM = "/client/1/room.create";

        /**
         * Room history
         */
        String GET_HISTORY = "/client/1/room.getHistory";

        /**
         * Access to the room tab list
         */
        String GAME_ROOM_TAB_LIST = "/client/1/game.room.tabList";

        /**
         * Access to the recently played game list
         */
        String GAME_RECENT_GAME_LIST = "/client/1/game.user.recentGameList";

        /**
         * Room type list
         */
        String GAME_ROOM_TYPE_LIST = "/client/1/game.room.typeList";

        /**
         * Modify the room information
         */
        String MODIFY_ROOM = "/client/1/room.modify";

        /**
         * Joins a room
         */
        String JOIN_ROOM = "/client/1/room.join";

        /**
         * Quick entry
         */
        String QUICK_JOIN_ROOM = "/client/1/room.quickJoin";

        /**
         * Leave the room
         */
        String USER_LOGOUT = "/client/1/room.userLogout";

        /**
         * A user shares a room
         */
        String USER_SHARE_ROOM = "/client/1/room.userShareRoom";

        /**
         * Modifies a game position application
         */
        String MODIFY_GAME_POSITION_APPLY = "/client/1/room.modifyGamePositionApply";

        /**
         * Adds a game position
         */
        String ADD_GAME_POSITION = "/client/1/room.addGamePosition";

        /**
         * Kicks a user out of a game position
         */
        String KICK_OUT_GAME_POSITION = "/client/1/room.kickOutGamePosition";

        /**
         * Game position application queue
         */
        String LIST_GAME_POSITION_APPLY_QUEUE = "/client/1/room.listGamePositionApplyQueue";

        /**
         * Rejects a game position application
         */
        String REJECT_GAME_POSITION_APPLY = "/client/1/room.rejectGamePositionApply";

        /**
         * Leaves a game position
         */
        String LOGOUT_GAME_POSITION = "/client/1/room.logoutGamePosition";

        /**
         * Applies for a game position
         */
        String APPLY_GAME_POSITION = "/client/1/room.applyGamePosition";

        /**
         * Access to the detailed information of users
         */
        String USER_INFO = "/client/1/room.userInfo";

    }
}
