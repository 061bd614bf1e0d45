/*
 * Holds one group's notification and do-not-disturb settings, plus per-channel entries, and
 * flattens them into GroupNotificationSetting objects. convert emits one setting for the group
 * followed by one per channel. Channels set to follow the group take the group's values. type()
 * folds notice type and mute type into a single code, and each endTime is the conversion moment
 * plus the remaining mute time. Parceling writes and reads the same six fields in the same order.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.renlaro.messageapi.model.GroupNotificationSetting;

import java.util.ArrayList;
import java.util.List;

@Keep
public class SocialGroupNoticeInfo implements Parcelable {
    public long socialGroupId;
    public long groupId;
    public int noticeType; //1 全部通知 2 @你的消息通知 3 跟随俱乐部设置
    public int muteType; //免打扰设置 (MUTE_TYPE_） 1 不设置 2 定时免打扰 3 永久免打扰
    public long banLeftTime; //免打扰剩余时间
    public List<SocialChannelNoticeInfo> socialChannelNoticeInfo = new ArrayList<>();

    public final static int MUTE_TYPE_NO = 1;
    public final static int MUTE_TYPE_FOR_TIME = 2;
    public final static int MUTE_TYPE_FOR_ALWAYS = 3;

    public final static int NOTICE_TYPE_ALL = 1;
    public final static int NOTICE_TYPE_ME = 2;
    public final static int NOTICE_TYPE_FOLLOW = 3;

    private final static long DAY_1 = 24 * 3600 * 1000L;
    private final static long HOUR_8 = 8 * 3600 * 1000L;
    private final static long HOUR_1 = 3600 * 1000L;
    private final static long MIN_15 = 15 * 60 * 1000L;

    public SocialGroupNoticeInfo() {
    }

    /**
     * Order must match writeToParcel; the channel list is rebuilt with readList into a fresh list.
     */
    protected SocialGroupNoticeInfo(Parcel in) {
        socialGroupId = in.readLong();
        groupId = in.readLong();
        noticeType = in.readInt();
        muteType = in.readInt();
        banLeftTime = in.readLong();
        socialChannelNoticeInfo = new ArrayList<>();
        in.readList(socialChannelNoticeInfo, SocialChannelNoticeInfo.class.getClassLoader());
    }


    /**
     * Concatenates each group's settings in input order; two groups with 1 and 2 channels give 2 +
     * 3 = 5 settings, and a null or empty input gives an empty list.
     */
    public static List<GroupNotificationSetting> convert(List<SocialGroupNoticeInfo> noticeInfo){
        if (noticeInfo == null || noticeInfo.isEmpty()){
            return new ArrayList<>();
        }
        List<GroupNotificationSetting> list = new ArrayList<>();
        for (SocialGroupNoticeInfo groupInfo : noticeInfo){
            list.addAll(convert(groupInfo));
        }
        return list;
    }

    /**
     * Requires socialChannelNoticeInfo to be non-null; the group's own setting is always at index
     * 0.
     */
    public static List<GroupNotificationSetting> convert(SocialGroupNoticeInfo m){
        if (m == null){
            return new ArrayList<>();
        }
        List<GroupNotificationSetting> list = new ArrayList<>();
        GroupNotificationSetting g = convertSocialGroup(m);
        list.add(g);
        for (SocialChannelNoticeInfo cInfo : m.socialChannelNoticeInfo){
            list.add(convertSocialChannel(cInfo, m));
        }
        return list;
    }

    public static GroupNotificationSetting convertSocialGroup(SocialGroupNoticeInfo m){
        GroupNotificationSetting g = new GroupNotificationSetting();
        g.groupId = m.groupId;
        // preSetType keeps the raw noticeType even when the mute type overrides the combined type.
        g.type = type(m.noticeType, m.muteType);
        g.preSetType = m.noticeType;
        //免打扰结束时间的记录:免打扰的结束时间=客户端最近一次刷新免打扰状态的时间+剩余免打扰时间
        long now = System.currentTimeMillis();
        // endTime is fixed at conversion time: with now at 1,000,000 ms and banLeftTime at
        // 3,600,000 it is 4,600,000, and converting later moves it forward.
        g.endTime = now + m.banLeftTime;
        return g;
    }


    public static GroupNotificationSetting convertSocialChannel(SocialChannelNoticeInfo m, SocialGroupNoticeInfo groupInfo){
        GroupNotificationSetting g = new GroupNotificationSetting();
        g.groupId = m.groupId;
        // A following channel copies the group's notice type, mute type and remaining time. With a
        // null group it drops to the else branch, where type(3, 1) returns -1.
        if (m.noticeType == NOTICE_TYPE_FOLLOW && groupInfo != null){
            g.type = type(groupInfo.noticeType, groupInfo.muteType);
            g.preSetType = groupInfo.noticeType;
            //免打扰结束时间的记录:免打扰的结束时间=客户端最近一次刷新免打扰状态的时间+剩余免打扰时间
            long now = System.currentTimeMillis();
            g.endTime = now + groupInfo.banLeftTime;
        }else {
            g.type = type(m.noticeType, m.muteType);
            g.preSetType = m.noticeType;
            //免打扰结束时间的记录:免打扰的结束时间=客户端最近一次刷新免打扰状态的时间+剩余免打扰时间
            long now = System.currentTimeMillis();
            g.endTime = now + m.banLeftTime;
        }
        return g;
    }



    /**
     * Mute type is checked first and overrides the notice type: mute 3 gives 2 and mute 2 gives 3.
     * With mute 1, notice 1 gives 1 and notice 2 gives 0. Every other combination, including
     * notice 3 or an unknown mute type, gives -1; for example notice 1 with mute 2 gives 3.
     */
    public static int type(int noticeType, int muteType){
        if (muteType == MUTE_TYPE_FOR_ALWAYS)
        {
            return 2;
        }
        else if (muteType == MUTE_TYPE_FOR_TIME)
        {
            return 3;
        }
        else if (muteType == MUTE_TYPE_NO)
        {
            if (noticeType == NOTICE_TYPE_ALL)
            {
                return 1;
            }
            else if (noticeType == NOTICE_TYPE_ME)
            {
                return 0;
            }
        }
        return -1;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout must mirror the Parcel constructor: two longs, two ints, a long, then the channel
        // list.
        dest.writeLong(socialGroupId);
        dest.writeLong(groupId);
        dest.writeInt(noticeType);
        dest.writeInt(muteType);
        dest.writeLong(banLeftTime);
        dest.writeList(socialChannelNoticeInfo);
    }

    public static final Creator<SocialGroupNoticeInfo> CREATOR = new Creator<SocialGroupNoticeInfo>() {
        @Override
        public SocialGroupNoticeInfo createFromParcel(Parcel in) {
            return new SocialGroupNoticeInfo(in);
        }

        @Override
        public SocialGroupNoticeInfo[] newArray(int size) {
            return new SocialGroupNoticeInfo[size];
        }
    };
}
