/*
 * A social group channel as parsed from JSON and passed between components as a Parcelable. Type 3
 * marks a content channel, and every other type is handled as a chat channel that carries an IM
 * groupId. convert turns a list of channels into MessageForwardMenuItem entries.
 */
package com.renlaro.app.socialgroup.model.pojo;

import com.renlaro.app.socialgroup.R;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import cn.belrador.genericframework.basic.IResultListener;

import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.model.im.MessageForwardMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 社群频道
 */
@Keep
public class SocialChannel implements Parcelable {

    /**
     * 频道id
     */
    @JSONField(name = "id")
    public long socialChannelId;

    /**
     * 讨论组ID
     */
    public long groupId;

    /**
     * 频道类型，3-内容贴频道
     */
    public int type;

    /**
     * 频道名称
     */
    public String name;

    /**
     * 频道描述
     */
    public String description;

    /**
     * 频道头像
     */
    public String iconUrl;

    /**
     * 频道背景
     */
    public String backgroundUrl;


    /**
     * 未读消息数
     */
    public int unReadCount;

    /**
     * 旁观人数
     */
    public int onlookNumber;

    /**
     * This is the one place the type check is made; convert and SocialChannelDetail both rely on
     * it.
     */
    public boolean isContentChannel() {
        return type == 3;
    }

    public SocialChannel() {
    }

    /**
     * Only seven fields are written, so unReadCount and onlookNumber read back as 0 after
     * unparceling. The constructor below must read in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.socialChannelId);
        dest.writeLong(this.groupId);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.iconUrl);
        dest.writeString(this.backgroundUrl);
    }

    protected SocialChannel(Parcel in) {
        this.socialChannelId = in.readLong();
        this.groupId = in.readLong();
        this.type = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.iconUrl = in.readString();
        this.backgroundUrl = in.readString();
    }

    public static final Parcelable.Creator<SocialChannel> CREATOR = new Parcelable.Creator<SocialChannel>() {
        @Override
        public SocialChannel createFromParcel(Parcel source) {return new SocialChannel(source);}

        @Override
        public SocialChannel[] newArray(int size) {return new SocialChannel[size];}
    };

    /**
     * Returns a new list, empty for null or empty input, with one item per channel in input order.
     * Content channels get groupId 0 and the content icon; others carry the channel's groupId and
     * the chat icon. Every item shares the same resultCallback.
     */
    public static List<MessageForwardMenuItem> convert(List<SocialChannel> socialChannelList, IResultListener resultCallback) {
        if (socialChannelList == null || socialChannelList.isEmpty()) {
            return new ArrayList<>();
        }

        List<MessageForwardMenuItem> itemList = new ArrayList<>();

        for (SocialChannel channel : socialChannelList) {
            MessageForwardMenuItem item = new MessageForwardMenuItem();
            // bizId holds the channel id, not the IM group id.
            item.bizId = channel.socialChannelId;
            item.displayString = channel.name;

            if (channel.isContentChannel()) {
                item.groupId = 0;
            } else {
                item.groupId = channel.groupId;
            }
            item.drawableId = channel.isContentChannel() ?
                R.drawable.cg_community_icon_content_gray_nor :
                R.drawable.cg_community_icon_chat_gray_nor;
            item.resultCallback = resultCallback;

            itemList.add(item);
        }

        return itemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
