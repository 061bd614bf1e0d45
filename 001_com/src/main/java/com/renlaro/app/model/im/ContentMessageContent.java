/*
 * Wraps a channel content item as an IM message payload that can cross a Parcel.
 * transformFromContent builds it from a ContentChannelContent plus a channel name. writeToParcel
 * and the Parcel constructor carry only contentId, channelName, content, replyCount, sendTime and
 * transferUserNickname, in that fixed order.
 */
package com.renlaro.app.model.im;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.model.media.MediaItem;
import com.renlaro.app.model.socialgroup.ContentChannelContent;

import java.util.List;

@Keep
public class ContentMessageContent implements Parcelable {


    public long contentId;
    public String channelName;
    public MessageInfo content;
    public int replyCount;
    public long sendTime;
    public String transferUserNickname;

    /**
     * The cache and image-size fields below are not written to the Parcel, so an instance rebuilt
     * through CREATOR has them at null or zero.
     */
    public String textContentCache;
    public List<MediaItem> imagesCache;
    public int imageWidth;
    public int imageHeight;
    public long duration;

    public ContentMessageContent() {
    }

    /**
     * Reads must follow the exact order and types used in writeToParcel; reordering either side
     * shifts every later value.
     */
    protected ContentMessageContent(Parcel in) {
        contentId = in.readLong();
        channelName = in.readString();
        content = in.readParcelable(MessageInfo.class.getClassLoader());
        replyCount = in.readInt();
        sendTime = in.readLong();
        transferUserNickname = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contentId);
        dest.writeString(channelName);
        dest.writeParcelable(content, flags);
        dest.writeInt(replyCount);
        dest.writeLong(sendTime);
        dest.writeString(transferUserNickname);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * channelContent must not be null; content is assigned by reference, so both objects point at
     * the same MessageInfo.
     */
    public static ContentMessageContent transformFromContent(String channelName, ContentChannelContent channelContent) {
        ContentMessageContent messageContent = new ContentMessageContent();
        messageContent.contentId = channelContent.contentId;
        messageContent.channelName = channelName;
        messageContent.content = channelContent.content;
        messageContent.replyCount = channelContent.replyCount;
        messageContent.sendTime = channelContent.sendTime;

        // originInfo may be null, and then transferUserNickname stays null.
        if (channelContent.originInfo != null) {
            messageContent.transferUserNickname = channelContent.originInfo.transferUserNickname;
        }

        return messageContent;
    }

    public static final Creator<ContentMessageContent> CREATOR = new Creator<ContentMessageContent>() {
        @Override
        public ContentMessageContent createFromParcel(Parcel in) {
            return new ContentMessageContent(in);
        }

        @Override
        public ContentMessageContent[] newArray(int size) {
            return new ContentMessageContent[size];
        }
    };
}
