/*
 * Groups live card data: four raw JSON objects for game, group extras, group and room info, plus
 * nested types for player counts, online users, friends and room danmaku messages. GameInfo
 * equality builds on UserAvatar and UserInfo equality through list comparison.
 */
package com.renlaro.app.index.model.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class CardItemNewInfo {
    /**
     * Kept as untyped JSON objects; no typed parsing happens in this class.
     */
    public JSONObject gameInfos;
    public JSONObject groupExs;
    public JSONObject groupInfos;
    public JSONObject roomInfos;

    @Keep
    public static class GameInfo extends GamePlayerNum {
        public List<UserInfo> friends;
        @JSONField(name = "onlineUser")
        public List<UserAvatar> onlineUserList;

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof GameInfo) {
                GameInfo other = (GameInfo) obj;
                // Equal only when the online count matches and both lists hold pairwise equal
                // users in the same order, as List.equals requires.
                if (this.gamePlayingNum == other.gamePlayingNum && this.onlineUserList.equals(other.onlineUserList) && this.friends.equals(other.friends)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Keep
    public static class GamePlayerNum implements Serializable {
        @JSONField(name = "onlineNum")
        public int gamePlayingNum;
    }

    @Keep
    public static class RoomDanmakuInfo implements Serializable {
        public int cancel;
        public String content;
        public String dataType;
        public String msgId;
        public UserInfo userInfo;

        public boolean isCancel() {
            // Only a value of exactly 1 counts as cancelled; 0 or any other number does not.
            return this.cancel == 1;
        }
    }

    @Keep
    public static class UserAvatar {
        public String avatarUrl;

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof UserAvatar) {
                // TextUtils.equals treats two null URLs as equal.
                return TextUtils.equals(this.avatarUrl, ((UserAvatar) obj).avatarUrl);
            }
            return false;
        }
    }

    @Keep
    public static class UserInfo implements Serializable {
        @JSONField(name = "avatarUrl")
        public String avatar;
        public String nickname;
        public long userId;

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof UserInfo) {
                UserInfo other = (UserInfo) obj;
                // All three fields must match, and two null avatars or nicknames count as equal.
                return TextUtils.equals(this.avatar, other.avatar) && TextUtils.equals(this.nickname, other.nickname) && this.userId == other.userId;
            }
            return false;
        }
    }
}
