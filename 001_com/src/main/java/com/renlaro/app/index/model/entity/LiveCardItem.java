/*
 * Live card for the index feed. It reports card type 2 and can turn itself into a fake game card
 * that remembers its room id.
 */
package com.renlaro.app.index.model.entity;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class LiveCardItem extends IndexItem {
    public static final int TYPE = 2;
    public long groupId;
    public long liveId;
    public String livePicUrl;
    public List<LiveVideoResource> liveVideoResourceList;
    public long roomId;
    public String roomName;

    @JSONField(deserialize = false, serialize = false)
    public String getLiveUrl() {
        // Empty string when there are no resources, otherwise the first resource's URL.
        List<LiveVideoResource> list = this.liveVideoResourceList;
        return (list == null || list.isEmpty()) ? "" : this.liveVideoResourceList.get(0).liveUrl;
    }

    public String getCover() {
        if (!TextUtils.isEmpty(this.livePicUrl)) {
            return this.livePicUrl;
        }
        List<MediaItem> list = this.mediaList;
        // With no media, livePicUrl itself is returned, so the result may be null or empty.
        return (list == null || list.isEmpty()) ? this.livePicUrl : this.mediaList.get(0).cover;
    }

    public GameCardItem convToGameCardItem() {
        // Copies the shared fields by reference, so the lists are shared; hasRoom is not copied
        // and stays 0.
        GameCardItem gameCardItem = new GameCardItem();
        gameCardItem.cardType = 1;
        gameCardItem.gameAreaId = this.gameAreaId;
        gameCardItem.gameIconUrl = this.gameIconUrl;
        gameCardItem.gameId = this.gameId;
        gameCardItem.gameTitle = this.gameTitle;
        gameCardItem.hot = this.hot;
        gameCardItem.mediaList = this.mediaList;
        gameCardItem.bgUrl = this.bgUrl;
        gameCardItem.thumbUrl = this.thumbUrl;
        gameCardItem.gameInfo = this.gameInfo;
        gameCardItem.toolName = this.toolName;
        gameCardItem.roomCount = this.roomCount;
        gameCardItem.toolName = this.toolName;
        gameCardItem.commentList = this.commentList;
        gameCardItem.introduction = this.introduction;
        // Marks the copy as fake and stores roomId as its fake room id.
        gameCardItem.setFakeCard(true, this.roomId);
        return gameCardItem;
    }

    @Override
    public int getCardType() {
        return 2;
    }
}
