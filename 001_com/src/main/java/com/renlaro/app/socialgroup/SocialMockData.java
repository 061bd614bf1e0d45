/*
 * Builds fixed sample data for the social-group screens: a full group detail, a member list split
 * into main and other users, and a channel list. Each method creates new objects on every call and
 * touches no network or shared state, so callers may modify what they get back. The values include
 * very large counts, a long description with embedded line breaks, and items with some fields left
 * unset.
 */
package com.renlaro.app.socialgroup;

import com.renlaro.app.model.game.Game;
import com.renlaro.app.model.live.LiveInfo;
import com.renlaro.app.socialgroup.model.SocialMemberList;
import com.renlaro.app.socialgroup.model.pojo.ExtPanel;
import com.renlaro.app.socialgroup.model.pojo.ShareRoom;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;
import com.renlaro.app.socialgroup.model.pojo.SocialGroupInfo;
import com.renlaro.app.socialgroup.model.pojo.SocialRoom;
import com.renlaro.app.socialgroup.model.pojo.SocialUser;

import java.util.ArrayList;
import java.util.List;

public class SocialMockData {

    /**
     * Fills each section of a SocialDetail in turn (game, group info, two channels, two rooms, one
     * share-room entry, two extension panels and the current user) and then returns it.
     */
    public static SocialDetail getMockSocialDetail() {
        SocialDetail socialDetail = new SocialDetail();

        // 游戏信息
        Game gameInfo = new Game();
        gameInfo.gameName = "塞尔达传说";
        socialDetail.gameInfo = gameInfo;

        // 社群基本信息
        SocialGroupInfo socialGroupInfo = new SocialGroupInfo();
        socialGroupInfo.name = "塞尔达传说-旷野之息";
        // The description contains \n breaks, so anything that shows it gets several paragraphs.
        socialGroupInfo.description = "《塞尔达传说：旷野之息》（ゼルダの伝说： ブレスオブザワイルド）是由任天堂企划制作本部与子公司Monolith Soft协力研发制作的开放世界动作冒险游戏。2017年3月3日由任天堂发行，为《塞尔达传说》系列游戏正统续作第15部作品，其他续作有《塞尔达传说：众神的三角力量》、《塞尔达传说2：林克的冒险》、《塞尔达传说：风之杖》、《塞尔达传说：时之笛》等。2019年6月12日，在任天堂E3展前发布会上官方公开了该作续作的首个宣传片，并正在开发中 [1]  。\n游戏故事发生在海拉鲁王国灭亡的100年后，曾经一场大灾难袭击了海拉鲁王国使之灭亡，主角林克在地下遗迹苏醒，追寻着不可思议的声音，开始了冒险之旅 [2]  。\n该作2017年12月8日获得TGA年度游戏、最佳游戏设计和最佳动作冒险游戏 [3]  ；2017年12月23日获GameSpot年度最佳游戏；2018年1月5日获EDGE年度最佳游戏；2018年3月24日获得GDC最佳游戏音效奖、最佳游戏设计奖和年度游戏奖 [4]  ；2018年3月18日获得SXSW最佳游戏性奖、最佳游戏设计奖和年度最佳游戏。";
        // Member count 10086 and onlook count 6666 fall on either side of ten thousand.
        socialGroupInfo.memberNumber = 10086;
        socialGroupInfo.onlookNumber = 6666;
        socialGroupInfo.backgroundUrl = "http://i0.hdslb.com/bfs/archive/b87c03070baa4d10ca1492eabad615e4eaf8830c.jpg";
        socialGroupInfo.iconUrl = "https://im0-tub-com.yandex.net/i?id=875cf168389f4a21de95ca9b4492fb04&n=13";

        socialDetail.socialGroupInfo = socialGroupInfo;

        // 所有频道信息
        SocialChannel socialChannel1 = new SocialChannel();
        // Channel ids 1 and 2 and types 1 and 3 differ, and the second unread count, 12344, is far
        // larger than the first, 123.
        socialChannel1.socialChannelId = 1;
        socialChannel1.name = "主线剧情";
        socialChannel1.unReadCount = 123;
        socialChannel1.type = 1;

        SocialChannel socialChannel2 = new SocialChannel();
        socialChannel2.socialChannelId = 2;
        socialChannel2.name = "英杰之诗";
        socialChannel2.unReadCount = 12344;
        socialChannel2.type = 3;

        List<SocialChannel> socialChannelList = new ArrayList<>();
        socialChannelList.add(socialChannel1);
        socialChannelList.add(socialChannel2);
        socialDetail.socialChannelInfo = socialChannelList;

        // 房间信息（房间名称、直播画面url、在线人数、公开游戏位置号、当前用户游戏位置号）
        SocialRoom socialRoom1 = new SocialRoom();
        socialRoom1.name = "利巴尔的房间";
        // Room one is the fuller case: 5533335 onlookers, position numbers 12 and 3, live type 1,
        // and a LiveInfo carrying a picture link.
        socialRoom1.onlookNumber = 5533335;
        socialRoom1.gamePositionNumber = 12;
        socialRoom1.currentGamePositionNumber = 3;
        socialRoom1.type = 2;
        socialRoom1.liveType = 1;
        LiveInfo liveInfo1 = new LiveInfo();
        liveInfo1.livePicUrl = "https://dss2.baidu.com/6ONYsjip0QIZ8tyhnq/it/u=1377422771,223052604&fm=85&app=92&f=JPEG?w=121&h=75&s=A89431D5621813D499800D150300D0C2";
        socialRoom1.liveInfo = liveInfo1;

        // Room two sets only its name, onlook count, type, and live type 2; its position numbers
        // and liveInfo are not assigned here.
        SocialRoom socialRoom2 = new SocialRoom();
        socialRoom2.name = "达尔克尔的房间";
        socialRoom2.onlookNumber = 666;
        socialRoom2.type = 2;
        socialRoom2.liveType = 2;

        List<SocialRoom> socialRoomList = new ArrayList<>();
        socialRoomList.add(socialRoom1);
        socialRoomList.add(socialRoom2);

        socialDetail.roomInfo = socialRoomList;

        // 所有分享过该游戏房间的用户
        ShareRoom shareRoom = new ShareRoom();
        // A single share-room entry with id 3 and a nickname.
        shareRoom.id = 3;
        shareRoom.nickname = "林克大魔王";
        List<ShareRoom> shareRoomList = new ArrayList<>();
        shareRoomList.add(shareRoom);

        socialDetail.shareRoomInfo = shareRoomList;

        // 拓展面板
        ExtPanel extPanel1 = new ExtPanel();
        extPanel1.title = "工具箱";
        extPanel1.description = "方舟生存计划数据库、装配器、幻化";

        ExtPanel extPanel2 = new ExtPanel();
        extPanel2.title = "数据库";
        extPanel2.description = "新手剑之试炼教程";
        extPanel1.jumpUrl = "renlaro://com.renlaro.app/open?pageType=social_group_tools_dialog&gameId=2";

        List<ExtPanel> extPanels = new ArrayList<>();
        extPanels.add(extPanel1);
        extPanels.add(extPanel2);

        socialDetail.extPanelInfo = extPanels;

        // 用户信息
        SocialUser socialUser = new SocialUser();
        // The current user gets allowPrivateLetter 1, entryType 3 and a title; its other fields
        // are left as constructed.
        socialUser.allowPrivateLetter = 1;
        socialUser.entryType = 3;
        socialUser.userTitle = "喵星人莱恩";
        socialDetail.currentUserInfo = socialUser;

        return socialDetail;

    }

    /**
     * Returns a member result of type 1. Its mainUsers hold two named users with gender set, one
     * of them also with a playing game name, and its otherUsers hold six users built from a name
     * only.
     */
    public static SocialMemberList.MemberListResult getMockMembers() {
        SocialMemberList.MemberListResult result = new SocialMemberList.MemberListResult();
        result.type = 1;
        List<SocialUser> userList1 = new ArrayList<>();
        SocialUser socialUser1 = new SocialUser("东方月初");
        socialUser1.gender = 1;
        socialUser1.playingGameName = "塞尔达传说时之笛";

        SocialUser socialUser2 = new SocialUser("王权富贵");
        socialUser2.gender = 2;
        userList1.add(socialUser1);
        userList1.add(socialUser2);

        List<SocialUser> userList2 = new ArrayList<>();
        userList2.add(new SocialUser("张三"));
        userList2.add(new SocialUser("李四"));
        userList2.add(new SocialUser("王五"));
        userList2.add(new SocialUser("赵六"));
        userList2.add(new SocialUser("孙七"));
        userList2.add(new SocialUser("周八"));
        result.mainUsers = userList1;
        result.otherUsers = userList2;
        return result;
    }

    /**
     * Returns four channels in fixed order, with unread counts rising from 13 to 5514; no
     * socialChannelId is set, unlike the channels in getMockSocialDetail.
     */
    public static List<SocialChannel> getMockChannels() {
        SocialChannel channel1 = new SocialChannel();
        channel1.name = "主线剧情";
        channel1.unReadCount = 13;
        channel1.type = 1;

        SocialChannel channel2 = new SocialChannel();
        channel2.name = "英杰之诗";
        channel2.unReadCount = 99;
        channel1.type = 3;

        SocialChannel channel3 = new SocialChannel();
        channel3.name = "剑之试炼";
        channel3.unReadCount = 412;
        channel3.type = 3;

        SocialChannel channel4 = new SocialChannel();
        channel4.name = "老流氓之路";
        channel4.unReadCount = 5514;
        channel1.type = 1;

        List<SocialChannel> channelList = new ArrayList<>();
        channelList.add(channel1);
        channelList.add(channel2);
        channelList.add(channel3);
        channelList.add(channel4);

        return channelList;
    }

}
