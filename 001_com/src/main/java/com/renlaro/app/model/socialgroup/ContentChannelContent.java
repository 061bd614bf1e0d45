/*
 * Holds one post: its id, author, message body, reply count, send time, an optional game and the
 * channel it came from. writeToParcel writes the id, author, body, reply count, send time and game
 * in that order. The Parcel constructor reads them back in the same order, using each type's class
 * loader for the nested objects.
 */
package com.renlaro.app.model.socialgroup;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.model.game.Game;
import com.renlaro.app.model.user.User;

/**
 * 帖子详情
 */
@Keep
public class ContentChannelContent implements Parcelable {

    /**
     * contentId
     */
    public long contentId;

    /**
     * 用户信息
     */
    public User userInfo;

    /**
     * 内容
     */
    public MessageInfo content;

    /**
     * 	回复数量
     */
    public int replyCount;

    /**
     * 发送时间
     */
    public long sendTime;

    /**
     * 游戏信息, 可以null
     */
    public Game gameInfo;

    /**
     * 内容位置信息
     */
    public ContentOriginInfo originInfo;

    public ContentChannelContent() {
    }

    protected ContentChannelContent(Parcel in) {
        this.contentId = in.readLong();
        this.userInfo = in.readParcelable(User.class.getClassLoader());
        this.content = in.readParcelable(MessageInfo.class.getClassLoader());
        this.replyCount = in.readInt();
        this.sendTime = in.readLong();
        // gameInfo may be null. writeParcelable stores a null marker for it, and readParcelable
        // returns null in that case.
        this.gameInfo = in.readParcelable(Game.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field by field. A long read as an int,
        // or two swapped fields, would shift and corrupt every later value.
        dest.writeLong(this.contentId);
        dest.writeParcelable(this.userInfo, flags);
        dest.writeParcelable(this.content, flags);
        dest.writeInt(this.replyCount);
        dest.writeLong(this.sendTime);
        dest.writeParcelable(this.gameInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ContentChannelContent> CREATOR = new Parcelable.Creator<ContentChannelContent>() {
        @Override
        public ContentChannelContent createFromParcel(Parcel source) {
            return new ContentChannelContent(source);
        }

        @Override
        public ContentChannelContent[] newArray(int size) {
            return new ContentChannelContent[size];
        }
    };
}
