/*
 * Defines the app's navigation routes as public static final Navigation.PageRoute fields. Each
 * route is built from an id, a display title and a fully qualified fragment or dialog class name
 * given as a plain string, sometimes followed by a fourth argument. The JVM builds every route
 * once, in declaration order, when the class is first used, and calling initPageTypes is one way
 * to trigger that. Routes that open WebViewFragment carry a Bundle whose url joins the ChannelHost
 * H5 host with a path, so they depend on ChannelHost being ready when initialization runs.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.util.BundleBuilder;
import com.renlaro.app.libraries.base.navigation.Navigation;

/**
 * Every member here is static. The fourth constructor argument comes in two shapes. mainPage,
 * socialGroupPage, socialChannelPage, channelWorldPage and imMessageListPage pass the int 6. The
 * others that pass one pass a Bundle: imFollowMomentsPage sets type to 2, and the WebViewFragment
 * routes set url and fullscreen. servicePage and privacyPage also set a title and pass fullscreen
 * as false. browserPage passes no bundle, and readmodeWebviewPage uses a fixed absolute url with a
 * mode entry instead of the host. For example, settingsPage's url is plain concatenation, so a
 * host H gives H/system/setting, and a host ending in a slash gives a double slash.
 */
public class PageType {
    /**
     * As the first static field, this route is built first during class initialization. Static
     * finals are assigned in textual order, so any field that reads another route needs that route
     * declared above it. The class name is only a string, so renaming or moving MainFragment does
     * not break compilation and leaves this route pointing at the old name.
     */
    public static final Navigation.PageRoute mainPage = new Navigation.PageRoute(
            "main", "首页", "com.renlaro.app.main.MainFragment",
            6
    );

    /**
     * Uses the three-argument form: id, display title and class name, with no extra argument.
     * Nothing at compile time ties the string com.renlaro.app.test.TestFragment to an existing
     * class.
     */
    public static final Navigation.PageRoute testPage = new Navigation.PageRoute(
            "test", "测试页", "com.renlaro.app.test.TestFragment"
    );

    /**
     * Also uses the three-argument form. Its class lives in the same com.renlaro.app.main package
     * as mainPage, a fact carried only by the string.
     */
    public static final Navigation.PageRoute demoPage = new Navigation.PageRoute(
            "demo", "演示页", "com.renlaro.app.main.DemoFragment"
    );

    /**
     * Every id in this class is distinct, which was checked against all fields. Adding a route
     * means checking its id against all of them to keep that true, since titles do repeat.
     */
    public static final Navigation.PageRoute devSettingsPage = new Navigation.PageRoute(
            "dev_settings", "开发者选项", "com.renlaro.app.settings.DevSettingFragment"
    );

    /**
     * Shares the im_ id prefix with the IM routes further down, but its class sits in the
     * com.renlaro.app.test package. The prefix says nothing about where the class lives.
     */
    public static final Navigation.PageRoute imTestPage = new Navigation.PageRoute(
            "im_test", "IM测试", "com.renlaro.app.test.IMTestFragment"
    );

    /**
     * This route and bottomPopPageList share the display title 半屏弹出测试 and differ only in id and
     * class name. shareRecentConversationPage and shareFriendPage likewise share 选择聊天, so a title
     * never identifies a route on its own. The class named here is a dialog, as are the social
     * group panel routes, so the same PageRoute type names both fragments and dialogs.
     */
    public static final Navigation.PageRoute bottomPopPageNormal = new Navigation.PageRoute(
            "bottom_pop_page_normal", "半屏弹出测试", "com.renlaro.app.test.TestDialog"
    );

    /**
     * Differs from bottomPopPageNormal only in its id and in naming TestListDialog instead of
     * TestDialog. Both classes are in com.renlaro.app.test.
     */
    public static final Navigation.PageRoute bottomPopPageList = new Navigation.PageRoute(
            "bottom_pop_page_list", "半屏弹出测试", "com.renlaro.app.test.TestListDialog"
    );

    // 首页第一个Tab
    public static final Navigation.PageRoute indexPage = new Navigation.PageRoute(
            "index", "首页第一个Tab", "com.renlaro.app.index.ui.IndexFragment"

    );

    // 社群首页Fragment
    public static final Navigation.PageRoute socialGroupPage = new Navigation.PageRoute(
            "social_group", "社群首页", "com.renlaro.app.socialgroup.fragment.SocialGroupFragment",
            6
    );

    // 社群聊天子频道 Fragment
    public static final Navigation.PageRoute socialChannelPage = new Navigation.PageRoute(
            "social_channel",
            "社群聊天子频道",
            "com.renlaro.app.socialgroup.fragment" +
                    ".SocialChannelFragment",
            6
    );

    // 社群聊天子频道信息设置 Fragment
    public static final Navigation.PageRoute socialChannelSettingPage = new Navigation.PageRoute(
            "social_channel_setting",
            "社群聊天子频道信息设置",
            "com.renlaro.app.socialgroup" +
                    ".fragment.ChannelInfoSettingFragment"
    );

    // 内容频道转发 fragment
    public static final Navigation.PageRoute contentChannelForwardPage = new Navigation.PageRoute(
            "content_channel_forward",
            "转发内容频道",
            "com.renlaro.app.socialgroup.fragment" +
                    ".ContentChannelForwardFragment"
    );

    // 社群内容频道详情页
    public static final Navigation.PageRoute socialGroupContentDetailPage = new Navigation.PageRoute(
            "social_group_content_detail", "内容频道详情", "com.renlaro.app.socialgroup.fragment.ContentChannelDetailFragment"
    );

    // 社群首页-详情面板
    public static final Navigation.PageRoute socialGroupDetailsDialog = new Navigation.PageRoute(
            "social_group_details_dialog", "社群详情页面板", "com.renlaro.app.socialgroup.dialog.SocialGroupDetailsDialog"
    );

    // 社群首页-聊天子频道面板
    public static final Navigation.PageRoute socialGroupChannelListDialog = new Navigation.PageRoute(
            "social_group_channel_list_dialog", "社群聊天子频道面板", "com.renlaro.app.socialgroup.dialog.ChannelListDialog"
    );

    // 社群-游戏工具面板
    public static final Navigation.PageRoute socialGroupToolsDialog = new Navigation.PageRoute(
            "social_group_tools_dialog", "社群游戏工具面板", "com.renlaro.app.socialgroup.dialog.GameToolsDialog"
    );

    // 社群-游戏详情面板
    public static final Navigation.PageRoute socialGroupGameDetailsDialog = new Navigation.PageRoute(
            "social_group_game_details_dialog", "社群游戏详情面板", "com.renlaro.app.socialgroup.dialog.GameDetailsDialog"
    );

    // 社群房间列表（开黑）
    public static final Navigation.PageRoute socialGroupRoomListDialog = new Navigation.PageRoute(
            "social_group_room_list_dialog", "社群开黑房间列表面板", "com.renlaro.app.socialgroup.dialog.RoomListDialog"
    );

    // 房间邀请列表（开黑)
    public static final Navigation.PageRoute socialGroupRoomInviteListDialog = new Navigation.PageRoute(
            "social_group_room_invite_list_dialog", "社群房间开黑邀请列表面板", "com.renlaro.app.socialgroup.dialog.RoomInviteListDialog"
    );

    // 世界频道
    public static final Navigation.PageRoute channelWorldPage = new Navigation.PageRoute(
            "channel_world", "世界频道", "com.renlaro.app.socialgroup.fragment.ChannelWorldFragment",
            6
    );

    // 帮玩视频详情页
    public static final Navigation.PageRoute helpVideoDetailPage = new Navigation.PageRoute(
            "help_video_detail", "帮玩视频详情", "com.renlaro.app.socialgroup.seekhelp.videodetail" +
            ".HelpVideoDetailFragment"
    );

    // 求助列表面板
    public static final Navigation.PageRoute socialGroupSeekHelpListDialog = new Navigation.PageRoute(
            "social_group_seekhelp_list_dialog", "求助列表", "com.renlaro.app.socialgroup.seekhelp.ui" +
            ".SeekHelpListBottomSheetDialog"
    );

    // 小求助列表
    public static final Navigation.PageRoute socialGroupSmallSeekHelpPage = new Navigation.PageRoute(
            "social_group_small_seek_help", "小求助列表", "com.renlaro.app.socialgroup.seekhelp.ui" +
            ".SmallSeekHelpFragment"
    );

    // 我的求助
    public static final Navigation.PageRoute socialGroupMySeekHelpDialog = new Navigation.PageRoute(
            "social_group_my_seek_help_dialog", "我的求助", "com.renlaro.app.socialgroup.seekhelp.ui" +
            ".MySeekHelpDialog"
    );

    // 我要求助弹窗
    public static final Navigation.PageRoute socialGroupPostSeekHelpDialog = new Navigation.PageRoute(
            "social_group_post_seek_help_dialog", "我要求助", "com.renlaro.app.socialgroup.seekhelp.ui" +
            ".PostHelpDialog"
    );

    // 房间设置页面
    public static final Navigation.PageRoute roomConfigPage = new Navigation.PageRoute(
            "room_config", "房间设置页", "com.renlaro.app.room.fragment" +
                        ".RoomConfigFragment"
    );

    // 房间游戏选择页面
    public static final Navigation.PageRoute roomGameSelectPage = new Navigation.PageRoute(
            "room_game_select", "房间游戏选择页", "com.renlaro.app.room.fragment" +
                    ".RoomGameSelectFragment"
    );

    // 房间详情页面
    public static final Navigation.PageRoute roomDetailPage = new Navigation.PageRoute(
            "room_detail", "房间详情页", "com.renlaro.app.room.fragment" +
                    ".RoomDetailFragment"
    );

    // 房间
    public static final Navigation.PageRoute roomPage = new Navigation.PageRoute(
            "room", "房间", "com.renlaro.app.room.fragment" +
                    ".RoomFragment"
    );

    // IM Home页
    public static final Navigation.PageRoute imHomePage = new Navigation.PageRoute(
            "im_home", "IM_Home", "com.renlaro.app.im.home" +
            ".IMHomeFragment"
    );

    // IM首页
    public static final Navigation.PageRoute imIndexPage = new Navigation.PageRoute(
            "im_index", "IM首页", "com.renlaro.app.im.index" +
            ".IMIndexFragment"
    );

    // 系统消息列表页
    public static final Navigation.PageRoute imSysMessageListPage = new Navigation.PageRoute(
            "im_sys_message_list", "系统消息列表", "com.renlaro.app.im.index" +
            ".SysMessageListFragment"
    );

    // 系统消息设置页
    public static final Navigation.PageRoute imSysMessageSettingsPage = new Navigation.PageRoute(
            "im_sys_message_settings", "系统消息设置", "com.renlaro.app.im.index" +
            ".SysSettingsFragment"
    );

    // 消息列表页
    public static final Navigation.PageRoute imMessageListPage = new Navigation.PageRoute(
            "im_message_list", "聊天页", "com.renlaro.app.im.message.SingleIMMessageListFragment",
            6
    );

    // 消息设置页
    public static final Navigation.PageRoute imMessageSettingsPage = new Navigation.PageRoute(
            "im_message_settings", "聊天设置", "com.renlaro.app.im.message.IMMessageSettingsFragment"
    );

    // 关注动态
    public static final Navigation.PageRoute imFollowMomentsPage = new Navigation.PageRoute(
            "im_follow_moments", "关注动态", "com.renlaro.app.im.friend" +
            ".IMFriendListFragment",   new BundleBuilder().putInt("type", 2).getBundle()
    );

    // 图文编辑页面
    public static final Navigation.PageRoute imHybridArticleEditPage = new Navigation.PageRoute(
            "im_hybrid_article_edit", "图文编辑", "com.renlaro.app.im.hybridarticle.HybridArticleFragment"
    );

    // 回复我的 页面
    public static final Navigation.PageRoute imReplyMePage = new Navigation.PageRoute(
            "im_reply_me", "回复我的",  "com.renlaro.app.im.replyme.ReplyMeFragment"
    );

    // 分享 - 选择聊天 - 最近联系人 page
    public static final Navigation.PageRoute shareRecentConversationPage = new Navigation.PageRoute(
            "share_recent_conversation", "选择聊天",  "com.renlaro.app.im.forward.IMForwardRecentFragment"
    );

    // 分享 - 选择聊天 - 我的好友 page
    public static final Navigation.PageRoute shareFriendPage = new Navigation.PageRoute(
            "share_friend", "选择聊天",  "com.renlaro.app.im.forward.IMForwardFriendFragment"
    );

    // 分享 - 社群 page
    public static final Navigation.PageRoute shareInGroupPage = new Navigation.PageRoute(
            "share_in_group", "社群转发", "com.renlaro.app.im.forward.IMGroupForwardFragment"
    );

    // 我的个人资料页
    public static final Navigation.PageRoute mineProfilePage = new Navigation.PageRoute(
            "mine_profilepage", "我的个人资料", "com.renlaro.app.mine.ui.ProfilePageFragment"
    );

    // 我的粉丝与关注列表页面
    public static final Navigation.PageRoute mineFansAndFollowPage = new Navigation.PageRoute(
            "mine_fans_and_follow", "粉丝与关注列表", "com.renlaro.app.mine.ui.FansAndFollowListFragment"
    );

    // 语聊测试页
    public static final Navigation.PageRoute voiceChatTestPage = new Navigation.PageRoute(
            "voicechat_test", "语聊测试", "com.renlaro.app.test.VoiceChatFragment"
    );

    // 直播测试页
    public static final Navigation.PageRoute liveTestPage = new Navigation.PageRoute(
            "live_test", "直播测试", "com.renlaro.app.test.LiveTestFragment"
    );

    // 登录测试页
    public static final Navigation.PageRoute accountTestPage = new Navigation.PageRoute(
            "account_test", "登录界面", "com.renlaro.app.test.AccountTestFragment"
    );
    // 设置页
    public static final Navigation.PageRoute settingsPage = new Navigation.PageRoute(
        "settings", "设置页", "com.renlaro.app.businessbase.webview.WebViewFragment"
    ,new BundleBuilder()
            .putString("url", ChannelHost.H5.getDefaultHost() + "/system/setting")
            .putBoolean("fullscreen", true)
            .getBundle()
    );

    // 关于页
    public static final Navigation.PageRoute aboutPage = new Navigation.PageRoute(
            "about", "关于页", "com.renlaro.app.businessbase.webview.WebViewFragment"
            ,new BundleBuilder()
            .putString("url", ChannelHost.H5.getDefaultHost() + "/system/about")
            .putBoolean("fullscreen", true)
            .getBundle()
    );

    //服务协议
    public static final Navigation.PageRoute servicePage = new Navigation.PageRoute(
            "service", "服务协议", "com.renlaro.app.businessbase.webview.WebViewFragment"
            ,new BundleBuilder()
            .putString("url", ChannelHost.H5.getDefaultHost() + "/service")
            .putString("title", "服务协议")
            .putBoolean("fullscreen", false)
            .getBundle()
    );

    //隐私协议
    public static final Navigation.PageRoute privacyPage = new Navigation.PageRoute(
            "privacy", "隐私协议", "com.renlaro.app.businessbase.webview.WebViewFragment"
            ,new BundleBuilder()
            .putString("url", ChannelHost.H5.getDefaultHost() + "/privacy")
            .putString("title", "隐私协议")
            .putBoolean("fullscreen", false)
            .getBundle()
    );

    //游戏库
    public static final Navigation.PageRoute gameLibraryPage = new Navigation.PageRoute(
            "game_library", "游戏库", "com.renlaro.app.businessbase.webview.WebViewFragment"
            ,new BundleBuilder()
            .putString("url", ChannelHost.H5.getDefaultHost() + "/game/library")
            .putBoolean("fullscreen", true)
            .getBundle()
    );

    //搜索
    public static final Navigation.PageRoute searchPage = new Navigation.PageRoute(
            "search", "搜索", "com.renlaro.app.businessbase.webview.WebViewFragment"
            ,new BundleBuilder()
            .putString("url", ChannelHost.H5.getDefaultHost() + "/search/index")
            .putBoolean("fullscreen", true)
            .getBundle()
    );

    // 个人主页
    public static final Navigation.PageRoute userPage = new Navigation.PageRoute(
            "user_page", "个人主页", "com.renlaro.app.businessbase.webview.WebViewFragment"
            ,new BundleBuilder()
            .putString("url",ChannelHost.H5.getDefaultHost() + "/user/profile")
            .putBoolean("fullscreen", true)
            .getBundle()
    );

    // 举报页
    public static final Navigation.PageRoute reportPage = new Navigation.PageRoute(
            "report_page", "举报页", "com.renlaro.app.businessbase.webview.WebViewFragment"
            ,new BundleBuilder()
            .putString("url", ChannelHost.H5.getDefaultHost() + "/user/report")
            .putBoolean("fullscreen", true)
            .getBundle()
    );

    // 游戏列表
    public static final Navigation.PageRoute gameListPage = new Navigation.PageRoute(
            "game_list", "游戏列表", "com.renlaro.app.businessbase.webview.WebViewFragment"
            ,new BundleBuilder()
            .putString("url", ChannelHost.H5.getDefaultHost() + "/game/list")
            .putBoolean("fullscreen", true)
            .getBundle()
    );

    // 游戏详情
    public static final Navigation.PageRoute gameDetailPage = new Navigation.PageRoute(
            "game_detail", "游戏详情", "com.renlaro.app.businessbase.webview.WebViewFragment"
            ,new BundleBuilder()
            .putString("url", ChannelHost.H5.getDefaultHost() + "/game/detail")
            .putBoolean("fullscreen", true)
            .getBundle()
    );

    // 社群通知设置
    public static final Navigation.PageRoute socialGroupNotificationSettingPage = new Navigation.PageRoute(
            "social_group_notification_setting", "通知设置", "com.renlaro.app.businessbase.webview.WebViewFragment"
            ,new BundleBuilder()
            .putString("url", ChannelHost.H5.getDefaultHost() + "/notification/setting")
            .putBoolean("fullscreen", true)
            .getBundle()
    );

    // 初始化用户资料
    public static final Navigation.PageRoute initUserProfilePage = new Navigation.PageRoute(
            "init_user_profile", "初始化用户资料", "com.renlaro.app.account.userprofile.NewUserProfileFragment"
    );

    // 启动权限
    public static final Navigation.PageRoute startupPermissionPage = new Navigation.PageRoute(
            "startup_permission", "启动权限", "com.renlaro.app.modules.launcher.StartPermissionFragment"
    );

    // 浏览器
    public static final Navigation.PageRoute browserPage = new Navigation.PageRoute(
            "browser", "远端页", "com.renlaro.app.businessbase.webview.WebViewFragment"
    );


    // 实人认证
    public static final Navigation.PageRoute realnameAuthPage = new Navigation.PageRoute(
            "realname_auth", "实人认证界面", "com.renlaro.app.modules.aliyunauth.RealnameAuthFragment"
    );

    // 阅读模式web页
    public static final Navigation.PageRoute readmodeWebviewPage = new Navigation.PageRoute(
            "readmode_webview", "阅读模式网页", "com.renlaro.app.businessbase.webview.WebViewFragment"
            ,new BundleBuilder()
            .putString("url", "https://www.bilibili.com/video/av8416304")
            .putInt("mode", 1)
            .getBundle()
    );

    // IM消息详情页外壳
    public static final Navigation.PageRoute imMessageDetailPage = new Navigation.PageRoute(
            "im_message_detail", "IM消息详情页外壳", "com.renlaro.app.im.detailvm.mainpage" +
            ".IMMessageDetailFragment"
    );

    // 运营小号切换
    public static final Navigation.PageRoute switchAccountListPage = new Navigation.PageRoute(
            "switch_account_list", "运营小号切换", "com.renlaro.app.account.operateaccount" +
            ".OperateAccountListFragment"
    );

    /**
     * Calling this forces the class to load, which builds every static route. Routes that use
     * ChannelHost.H5.getDefaultHost() read the base URL once, at that moment. A later change to the
     * host does not update those stored URLs.
     */
    public static final void initPageTypes() {
        // By the time this line runs, the JVM has already initialized PageType, because invoking a
        // static method first runs every static field initializer above in order. The log call
        // itself builds nothing. If any initializer throws, for example a failing
        // ChannelHost.H5.getDefaultHost() call, the invocation ends with
        // ExceptionInInitializerError before reaching this line. After that, every later use of
        // PageType in the same class loader throws NoClassDefFoundError.
        LogFacade.infoObject("PageType init");
    }
}
