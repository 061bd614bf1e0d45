/*
 * Shared string keys for bundles, JSON bridge params and stat records, so the writer and the
 * reader spell a key the same way; NetworkMonitor, for one, puts the state name under netState.
 * The value, not the field name, is what gets stored, and the styles differ: many values copy
 * their camelCase names while others are snake_case, so keyMinY is stored as "key_min_y". Some
 * values repeat: type and TYPE are both "type", and code and CODE are both "code", so such pairs
 * share one slot in a map. The stat keys at the end are upper-case fields with lower-case values,
 * KEY_1 to KEY_4 being "k1" to "k4".
 */
package com.renlaro.app.libraries.channel;

public class ParamKeys {


    /**
     * 社群相关
     */
    public final static String socialGroup = "socialGroup";
    public final static String socialGroupModel = "socialGroupModel"; //社群模式
    public final static String socialGroupHideTop = "socialGroupHideTop"; //社群是否隐藏顶部
    /**
     * From socialGroup to socialName, each value equals its field name.
     */
    public final static String socialChannel = "socialChannel";
    public final static String socialChannelList = "socialChannelList";
    public final static String socialGroupDetails = "socialGroupDetails";
    public final static String socialChannelDetails = "socialChannelDetails";
    public final static String socialMember = "socialMember";
    public final static String socialEntryType = "socialEntryType";
    public final static String socialChannelName = "socialChannelName";
    public final static String socialChannelDesc = "socialChannelDesc";
    public final static String socialName = "socialName";

    public final static String socialUserDetail = "socialUserDetail";
    public final static String socialInitiative = "socialInitiative";

    /**
     * These two use snake_case values with a key_ prefix, unlike the camelCase entries around
     * them: keyShowY is "key_show_y".
     */
    public final static String keyMinY = "key_min_y";
    public final static String keyShowY = "key_show_y";


    /**
     * IM 禁言
     */
    public final static String imSpeakStatus = "imSpeakStatus";
    //剩余封禁时间
    public final static String imSpeakBanLeftTime = "imSpeakBanLeftTime";
    /**
     * IM 长按菜单列表
     */
    public final static String imLongPressMenuItemList = "imLongPressMenuItemList";

    public final static String imForwardMenu = "imForwardMenu";

    /**
     * IM 是否是新成员状态
     */
    public final static String imIsNewGroupMember = "imIsNewGroupMember";

    /**
     * IM 场景key
     */
    public final static String imSceneKey = "imSceneKey";

    /**
     * IM 场景value
     */
    public final static String imSceneValue = "imSceneValue";

    public final static String imGroupId = "imGroupId";
    public final static String unReadCount = "unReadCount";
    public final static String imUserClick = "imUserClick";

    /**
     * 通用字段
     */
    public final static String from = "from";
    /**
     * The common keys mix styles: rotate through color and pageType match their names, while
     * shrinkMode, disableToolbar, helpStatus, moduleName and pageName become "shrink_mode",
     * "disable_toolbar", "help_status", "module_name" and "page_name".
     */
    public final static String rotate = "rotate";
    public final static String width = "width";
    public final static String contentWidth = "contentWidth";
    public final static String height = "height";
    public final static String color = "color";
    public final static String disable = "disable";
    public final static String shrinkMode = "shrink_mode";
    public final static String disableToolbar = "disable_toolbar";
    public final static String helpStatus = "help_status";
    public final static String moduleName = "module_name";
    public final static String pageName = "page_name";
    public final static String pageType = "pageType";

    /**
     * UserFollowHandler reads "userId" as a literal string, so this value and that literal have to
     * stay the same.
     */
    public final static String userId = "userId";

    /**
     * blackStatus and targetUserId are "black_status" and "target_userId", the latter with mixed
     * case that must be copied exactly, while userName keeps camelCase.
     */
    public final static String blackStatus = "black_status";
    public final static String targetUserId = "target_userId";
    public final static String userName = "userName";

    public final static String isOfficialRoom = "isOfficialRoom";

    /**
     * contentId and contentName are "content_id" and "content_name"; targetId, content and the
     * game and image keys keep their names.
     */
    public final static String targetId = "targetId";
    public final static String content = "content";
    public final static String contentId = "content_id";
    public final static String contentName = "content_name";
    public final static String gamePositionTotalNumber = "gamePositionTotalNumber";
    public final static String gameIcon = "gameIcon";
    public final static String imageUrl = "imageUrl";


    /**
     * autoGamePosition, isSuccess and darkStyle use snake_case values; type below is "type", the
     * same string as the stat key TYPE, and typeId is "type_id".
     */
    public final static String autoGamePosition = "auto_game_position";
    public final static String isSuccess = "is_success";
    public final static String isTransparent = "isTransparent";
    public final static String darkStyle = "dark_style";
    public final static String game = "game";
    /**
     * RoomChannelHandler reads "gameId" and "gameName" as literal strings rather than through
     * these fields, so a changed value here would no longer match those reads.
     */
    public final static String gameId = "gameId";
    public final static String gameName = "gameName";
    public final static String method = "method";
    public final static String args = "args";
    public final static String callbackId = "callbackId";
    public final static String type = "type";
    public final static String typeId = "type_id";

    public final static String params = "params";
    public final static String data = "data";
    public final static String result = "result";
    public final static String msg = "msg";

    /**
     * 登录相关
     */
    public final static String sid = "sid";
    /**
     * serviceTicket keeps camelCase while stUcid is "st_ucid"; sid, st and mode equal their names.
     */
    public final static String serviceTicket = "serviceTicket";
    public final static String st = "st";
    public final static String stUcid = "st_ucid";
    public final static String mode = "mode";

    /**
     * WebView 与 WebPage 一些公用字段
     */
    public final static String url = "url";
    /**
     * Of the WebView keys, postData and tabTag are "post_data" and "tab_tag", and netState is
     * "net_state", the key under which NetworkMonitor puts the network state name.
     */
    public final static String urlPicture = "urlPicture";
    public final static String postData = "post_data";
    public final static String target = "target";
    public final static String fullscreen = "fullscreen";
    public final static String title = "title";
    public final static String statusBarHeight = "statusBarHeight";
    public final static String pullUpFrom = "pullUpFrom";
    public final static String foreground = "foreground";
    public final static String tabTag = "tab_tag";
    public final static String netState = "net_state";

    // 聊天增加参数
    public final static String messageId = "message_id";
    /**
     * This chat group, messageId above included, is snake_case through forwardMode:
     * groupForwardChanList is "group_forward_chan_list".
     */
    public final static String messageIds = "message_ids";
    public final static String messageInfo = "message_info";
    public final static String groupForwardChanList = "group_forward_chan_list";
    public final static String forwardList = "forward_list";
    public final static String forwardItem = "forward_item";

    public final static String forwardMode = "forward_mode";

    public final static String showToolbar = "show_toolbar";
    /**
     * code is "code", the same string as the stat key CODE; errorCode and errorMsg stay camelCase,
     * while showToolbar, chatType, helpId, selectId, mainPage and extraBundle are snake_case.
     */
    public final static String code = "code";
    public final static String chatType = "chat_type";
    public final static String errorCode = "errorCode";
    public final static String errorMsg = "errorMsg";
    public final static String helpId = "help_id";
    public final static String selectId = "select_id";
    public final static String route = "route";
    public final static String mainPage = "main_page";
    public final static String extraBundle = "extra_bundle";

    /**
     * 队伍处理（房间）
     */
    public final static String roomConfig = "roomConfig";
    /**
     * The room keys equal their field names; roomId is the same string RoomChannelHandler reads
     * with getLongValue.
     */
    public final static String roomDetail = "roomDetail";
    public final static String roomId = "roomId";
    public final static String roomName = "roomName";
    public final static String roomCount = "roomCount";
    public final static String roomInvite = "roomInvite";
    public final static String videoMute = "videoMute";

    public final static String userDetail = "userDetail";

    /**
     * 角色类型
     */
    public final static String userRole = "userRole";

    /**
     * gamePosition is camelCase, unlike autoGamePosition, which is stored as "auto_game_position".
     */
    public final static String gamePosition = "gamePosition";
    public final static String queueNumber = "queueNumber";

    public final static String position = "position";
    public final static String applyResult = "applyResult";
    public final static String isApply = "isApply";

    public final static String statInfo = "statInfo";
    public final static String statPrefix = "statPrefix";

    /**
     * socialGroupId, socialGroupName, socialChannelId and socialBizId keep camelCase, but
     * isWorldSocialGroup is "is_world_social_group".
     */
    public final static String socialGroupId = "socialGroupId";
    public static final String socialGroupName = "socialGroupName";
    public final static String isWorldSocialGroup = "is_world_social_group";
    public final static String socialChannelId = "socialChannelId";
    public final static String socialBizId = "socialBizId";

    // Stat keys (the rest of this class, once kept in ParamKeys.2.java).

    /** 设备唯一标识 */
    public static final String GUID = "guid";

    /** 唯一流水 */
    public static final String TRACE_ID = "trace_id";
    /** 序列号 */
    public static final String SEQ_NO = "seq_no";

    /** 分类 */
    public static final String TYPE = "type";
    /** 耗时 */
    public static final String COST_TIME = "cost_time";

    /** 建链的接入点分配的唯一流水 */
    public static final String CHAIN_ID = "chain_id";
    /** 建链的终端生成的唯一流水 */
    public static final String SESSION_ID = "session_id";

    /** 错误编码 */
    public static final String CODE = "code";
    /** 错误消息 */
    public static final String MESSAGE = "message";
    /** 地址 */
    public static final String ADDRESS = "address";
    /** 数量 */
    public static final String COUNT = "count";

    /** 参数1 */
    public static final String KEY_1 = "k1";
    /** 参数2 */
    public static final String KEY_2 = "k2";
    /** 参数3 */
    public static final String KEY_3 = "k3";
    /** 参数4 */
    public static final String KEY_4 = "k4";
}
