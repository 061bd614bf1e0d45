/*
 * Route path strings for app pages, each led by a slash; most have two segments, area then page,
 * as gameDetail is "/game/detail".
 */
package com.renlaro.app.libraries.channel;

public interface PagePaths {


    /**
     * 系统设置
     */
    String systemAbout = "/system/about";

    String systemSetting = "/system/setting";

    /**
     * service, privacy and share are single-segment paths.
     */
    String service = "/service";
    String privacy = "/privacy";

    /**
     * 用户数据资料设置
     */
    String userProfile = "/user/profile";

    /**
     * 游戏相关
     */
    String gameList = "/game/list";
    String gameDetail = "/game/detail";
    String gameLibrary = "/game/library";

    /**
     * 搜索
     */
    String searchIndex = "/search/index";

    /**
     * 分享
     */
    String share = "/share";

    /**
     * 通知设置
     */
    String notificationSetting = "/notification/setting";

    /**
     * 举报
     */
    String userReport = "/user/report";

    /**
     * 工具页面
     */
    String gameTool = "/game/tool";

}
