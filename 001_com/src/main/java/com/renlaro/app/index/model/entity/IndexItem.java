/*
 * Base feed card deserialized from JSON, with shared game, media and editor comment fields. Helper
 * getters use only the first media item or comment and treat 1 as true for the hot and hasRoom
 * flags. Subclasses override getCardType with fixed values.
 */
package com.renlaro.app.index.model.entity;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class IndexItem implements Serializable {
    public String bgUrl;
    @JSONField(name = "contentType")
    public int cardType;
    public List<EditorComment> commentList;
    @JSONField(name = "supplierId")
    public String gameAreaId;
    @JSONField(name = "coverUrl")
    public String gameIconUrl;
    public long gameId;
    /**
     * Not read from or written to JSON, so it is filled in locally.
     */
    @JSONField(deserialize = false, serialize = false)
    public CardItemNewInfo.GameInfo gameInfo;
    @JSONField(name = "gameName")
    public String gameTitle;
    public int hasRoom;
    public int hot;
    public String introduction;
    public List<MediaItem> mediaList;
    /**
     * Stays -1 when the JSON omits roomCount.
     */
    public int roomCount = -1;
    public String thumbUrl;
    public String toolName;

    @Keep
    public static class EditorComment {
        public String avatarUrl;
        public String comment;
        public String editorName;
    }

    @JSONField(deserialize = false, serialize = false)
    public boolean isHot() {
        return 1 == this.hot;
    }

    @JSONField(deserialize = false, serialize = false)
    public boolean hasRoom() {
        return 1 == this.hasRoom;
    }

    @JSONField(deserialize = false, serialize = false)
    public String getVideoUrl() {
        // Returns "" for a null or empty media list, otherwise the first item's chosen video URL.
        List<MediaItem> list = this.mediaList;
        return (list == null || list.size() == 0) ? "" : this.mediaList.get(0).getVideoUrl();
    }

    @JSONField(deserialize = false, serialize = false)
    public String getCoverUrl() {
        // Uses only the first media item, preferring gifCover, then webpCover, then cover; for
        // example, an empty gifCover with a set webpCover returns the webpCover.
        if (this.mediaList == null || this.mediaList.isEmpty()) {
            return "";
        }
        if (!TextUtils.isEmpty(this.mediaList.get(0).gifCover)) {
            return this.mediaList.get(0).gifCover;
        }
        return !TextUtils.isEmpty(this.mediaList.get(0).webpCover) ? this.mediaList.get(0).webpCover : this.mediaList.get(0).cover;
    }

    public int getCardType() {
        return this.cardType;
    }

    @JSONField(deserialize = false, serialize = false)
    public EditorComment getEditorComment() {
        List<EditorComment> list = this.commentList;
        // Returns null, not an empty object, when there are no comments.
        if (list == null || list.size() <= 0) {
            return null;
        }
        return this.commentList.get(0);
    }
}
