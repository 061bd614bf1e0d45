/*
 * Gathers everything shown for one social group: group info, the current user, the game, channels,
 * rooms, panels and share rooms. Most getters guard against a null nested object and fall back to
 * a fixed default, so callers get 0, "" or a role value instead of an exception. The build*Url
 * methods take a PageType URI string and append query parameters built from these getters. The
 * Parcel constructor reads fields in the exact order writeToParcel writes them, so the two must
 * change together.
 */
package com.renlaro.app.socialgroup.model.pojo;

import com.renlaro.app.socialgroup.R;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.model.game.Game;
import com.renlaro.app.model.im.MessageForwardMenuItem;
import com.renlaro.app.model.socialgroup.ServingPointInfo;
import com.renlaro.app.socialgroup.seekhelp.model.entity.HelpVideoInfo;
import com.renlaro.app.socialgroup.seekhelp.model.entity.SeekHelpInfo;

import java.util.ArrayList;
import java.util.List;

@Keep
public class SocialDetail implements Parcelable {

    /**
     * Fields start as empty objects so a new instance answers getters at once; parsing or
     * unparceling can still replace them with null, which is why the getters check.
     */
    public SocialGroupInfo socialGroupInfo = new SocialGroupInfo();
    public SocialUser currentUserInfo = new SocialUser();
    public Game gameInfo = new Game();
    public List<SocialChannel> socialChannelInfo = new ArrayList<>();
    public List<SocialRoom> roomInfo = new ArrayList<>();
    /**
     * Maps the JSON key "extPannelInfo" onto this field.
     */
    @JSONField(name = "extPannelInfo")
    public List<ExtPanel> extPanelInfo = new ArrayList<>();
    public List<ShareRoom> shareRoomInfo = new ArrayList<>();
    /**
     * 查帮助信息
     */
    public List<SeekHelpInfo> helpInfoList = new ArrayList<>();

    /**
     * 投稿播放列表信息
     */
    public List<HelpVideoInfo> helpPlayList = new ArrayList<>();

    public SocialDetail() {
    }

    /**
     * Read order must match writeToParcel; a mismatch shifts every later value.
     */
    protected SocialDetail(Parcel in) {
        socialGroupInfo = in.readParcelable(SocialGroupInfo.class.getClassLoader());
        currentUserInfo = in.readParcelable(SocialUser.class.getClassLoader());
        gameInfo = in.readParcelable(Game.class.getClassLoader());
        socialChannelInfo = in.createTypedArrayList(SocialChannel.CREATOR);
        roomInfo = in.createTypedArrayList(SocialRoom.CREATOR);
        extPanelInfo = in.createTypedArrayList(ExtPanel.CREATOR);
        shareRoomInfo = in.createTypedArrayList(ShareRoom.CREATOR);
    }

    public ServingPointInfo getServingPointInfo() {
        // Uses the null-guarded id getters, so a missing group or game yields id 0 here.
        return new ServingPointInfo(this.getSocialGroupId(), 2, this.getGameId(), "zpd");
    }

    public boolean isMember() {
        // Needs currentUserInfo to be non-null; unlike getUserRole there is no fallback.
        return currentUserInfo.isMember();
    }

    public boolean isAdmin() {
        // Roles 2, 3 and 4 count as admin; getUserRole returns 1 when user info is null, so a
        // missing user is never an admin.
        return getUserRole() == 2 || getUserRole() == 4 || getUserRole() == 3;
    }

    public boolean isSuperAdmin() {
        // Only roles 3 and 4, a subset of isAdmin.
        return getUserRole() == 4 || getUserRole() == 3;
    }

    public boolean isAllowPrivateLetter() {
        // Only the value 1 allows private letters; 0 or any other value denies.
        return currentUserInfo.allowPrivateLetter == 1;
    }

    public String getUserNickName() {
        return currentUserInfo.userGroupNickName;
    }

    public void setUserNickName(String nickName) {
        currentUserInfo.userGroupNickName = nickName;
    }

    /**
     * Needs socialGroupInfo to be non-null; the forward item uses the group name as text,
     * mainChannelId as bizId and the IM group id as groupId.
     */
    public MessageForwardMenuItem buildForwardItem() {
        MessageForwardMenuItem item = new MessageForwardMenuItem();
        item.drawableId = R.drawable.cg_community_icon_chat_gray_nor;
        item.displayString = this.socialGroupInfo.name;
        item.bizId = this.socialGroupInfo.mainChannelId;
        item.groupId = this.socialGroupInfo.groupId;
        return item;
    }

    public static final Creator<SocialDetail> CREATOR = new Creator<SocialDetail>() {
        @Override
        public SocialDetail createFromParcel(Parcel in) {
            return new SocialDetail(in);
        }

        @Override
        public SocialDetail[] newArray(int size) {
            return new SocialDetail[size];
        }
    };

    public int getOnlineNumber() {
        // Each group getter returns 0 or "" only when socialGroupInfo is null; a present object
        // with a null string field still returns null.
        return socialGroupInfo != null? this.socialGroupInfo.onlookNumber: 0;
    }

    public int getTotalNumber() {
        return socialGroupInfo != null? this.socialGroupInfo.memberNumber: 0;
    }

    public String getSocialName() {
        return socialGroupInfo != null? this.socialGroupInfo.name: "";
    }

    public String getSocialIcon() {
        return socialGroupInfo != null? this.socialGroupInfo.iconUrl: "";
    }

    public String getSocialBanner() {
        return socialGroupInfo != null? this.socialGroupInfo.backgroundUrl: "";
    }

    public String getSocialDesc() {
        return this.socialGroupInfo != null? this.socialGroupInfo.description: "";
    }

    public long getSocialGroupId() {
        return this.socialGroupInfo != null? this.socialGroupInfo.socialGroupId: 0;
    }

    public long getImGroupId() {
        return this.socialGroupInfo != null? this.socialGroupInfo.groupId: 0;
    }

    public String getGameName() {
        return gameInfo != null? gameInfo.gameName: "";
    }

    public long getGameId() {
        return gameInfo != null? gameInfo.gameId: 0;
    }

    public int getRoomCount() {
        return this.socialGroupInfo != null? this.socialGroupInfo.countRoom: 0;
    }

    public int getUserRole() {
        // When user info is null the role falls back to 1, which neither isAdmin nor isSuperAdmin
        // accepts.
        return this.currentUserInfo != null? this.currentUserInfo.userRole: 1;
    }

    public long getUserId() {
        return this.currentUserInfo != null? this.currentUserInfo.userId: 0;
    }

    public int getSpeakStatus() {
        // Falls back to 2, the same value as SocialUser.CAN_NOT_SEND_MSG, so a missing user is
        // treated as unable to speak.
        return this.currentUserInfo != null? this.currentUserInfo.speakStatus: 2;
    }

    public long getSpeakLeftTime() {
        // Falls back to 60000 when user info is null, while getKickLeftTime falls back to 0.
        return currentUserInfo != null? this.currentUserInfo.banLeftTime: 60000;
    }

    public long getKickLeftTime() {

        return currentUserInfo != null? this.currentUserInfo.kickoutTime : 0;
    }

    /**
     * When the count is odd, the last panel's type is set to 1 on the stored list itself, so the
     * change persists; for example 3 panels mark index 2, and 4 panels are left alone. A null list
     * returns a new empty list without storing it.
     */
    public List<ExtPanel> getExtPanelList() {
        if (extPanelInfo == null) {
            return new ArrayList<>();
        }
        int size = extPanelInfo.size();
        if (size % 2 != 0) {
            extPanelInfo.get(size - 1).type = 1;
        }
        return extPanelInfo;
    }

    /**
     * Counts the rooms actually loaded in roomInfo, unlike getRoomCount, which reads the countRoom
     * value held in the group info.
     */
    public int roomCount() {
        if (this.roomInfo == null || this.roomInfo.isEmpty()) {
            return 0;
        }
        return this.roomInfo.size();
    }

    /**
     * Returns the first room, in list order, whose liveType and type are both 1. Unlike
     * SocialRoom.isLiveRoom, it does not require liveInfo.
     */
    public SocialRoom findLiveRoom() {
        if (roomInfo == null || roomInfo.isEmpty()) {
            return null;
        }
        for (SocialRoom room : roomInfo) {
            //官方俱乐部
            //开启了直播功能了
            if (room.liveType == 1 && room.type == 1) {
                return room;
            }
        }
        return null;
    }

    public ShareRoom findShareRoom() {
        // Needs shareRoomInfo to be non-null; only the first entry is ever returned.
        if (this.shareRoomInfo.isEmpty()) {
            return null;
        }
        return this.shareRoomInfo.get(0);
    }

    /**
     * The main IM group id comes first, then each channel's groupId in list order, with duplicates
     * kept; group 10 with channels 11 and 12 gives [10, 11, 12].
     */
    public List<Long> getImGroupIds() {
        List<Long> ids = new ArrayList<>();
        ids.add(this.socialGroupInfo.groupId);
        for (SocialChannel channel : socialChannelInfo) {
            ids.add(channel.groupId);
        }
        return ids;
    }

    public int getEntryType() {
        // Needs currentUserInfo to be non-null.
        return this.currentUserInfo.entryType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the parcel layout read by the Parcel constructor.
        dest.writeParcelable(socialGroupInfo, flags);
        dest.writeParcelable(currentUserInfo, flags);
        dest.writeParcelable(gameInfo, flags);
        dest.writeTypedList(socialChannelInfo);
        dest.writeTypedList(roomInfo);
        dest.writeTypedList(extPanelInfo);
        dest.writeTypedList(shareRoomInfo);
    }

    public String buildChannelListUrl() {
        // Parameters are appended as raw text after the PageType URI string, each with a leading
        // "&".
        return PageType.socialGroupChannelListDialog.toUri().toString()
                + "&socialGroupId=" + getSocialGroupId()
                + "&gameId=" + getGameId();
    }

    public String buildToolsListUrl() {
        return PageType.socialGroupToolsDialog.toUri().toString()
                + "&gameId=" + getGameId();
    }

    public String buildGameDetailsUrl() {
        // 弹窗默认显示在屏幕高度 30% 的位置
        int defaultShowY = (int) (DensityUtil.getScreenHeight() * 0.3f);
        return PageType.socialGroupGameDetailsDialog.buildUri(new BundleBuilder()
                .putString("url", ChannelHost.H5.getDefaultHost() + "/game/detail?gameId=" + getGameId() + "&from=room")
                .putInt("key_show_y", defaultShowY)
                .putInt("key_min_y", defaultShowY)
                .getBundle()).toString();
    }

    public String buildRoomListUrl() {
        ShareRoom room = findShareRoom();
        // With no share room the values fall back to roomId 0 and an empty userName; for group 5
        // and game 7 the tail is "&socialGroupId=5&gameId=7&roomId=0&userName=".
        return PageType.socialGroupRoomListDialog.toUri().toString() + "&"
                + "socialGroupId" + "=" + getSocialGroupId() + "&"
                + "gameId" + "=" + getGameId() + "&"
                + "roomId" + "=" + (room != null? room.id : 0L) + "&"
                + "userName" + "=" + (room != null? room.nickname : "");
    }

    public String buildSeekHelpUrl() {
        // The world-group flag is always sent as false.
        return PageType.socialGroupSeekHelpListDialog.toUri().toString()
                + "&socialGroupId=" + getSocialGroupId()
                + "&gameId=" + getGameId()
                + "&is_world_social_group=false";
    }
}
