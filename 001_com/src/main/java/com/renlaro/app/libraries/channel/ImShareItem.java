/*
 * Share entry for sending to an in-app target, keyed IM_CHANNEL, with its details held in an
 * ImShareParams. The type code picks the fallback title and answers the type tests, while name,
 * avatar, user id and summary are read and written through the item directly on that params
 * object.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renlaro.app.model.user.User;
import com.renlaro.app.share.R;

public class ImShareItem extends ShareChannel {

    /**
     * Values for ImShareParams.type; a params object made with the no-argument constructor keeps
     * 0, which is TYPE_FRIEND.
     */
    public static final int TYPE_FRIEND = 0;

    public static final int TYPE_OFFICIAL_ROOM = 1;

    public static final int TYPE_CHAT_ROOM = 2;

    public static final int TYPE_SOCIAL_GROUP = 3;

    /**
     * Stored by reference, so the setters below also change the object the caller passed in.
     */
    private final ImShareParams params;

    public ImShareItem(final Activity activity, ShareRequestHandler requestHandler, @NonNull ImShareParams params) {
        super(activity, requestHandler);
        this.params = params;
    }

    @Override
    public String getTitle() {
        // A non-empty name wins; otherwise the type picks a label, and the friend and chat-room
        // types both get the friend label.
        if (!TextUtils.isEmpty(params.name)) {
            return params.name;
        }
        if (isOfficialRoom()) {
            return "官方房间";
        } else if (isSocialGroup()) {
            return "社群";
        } else {
            return "我的好友";
        }
    }


    @Override
    public int getIconRes() {
        return R.drawable.cg_share_more_icon;
    }

    @Override
    public String getImageUrl() {
        // Null when the params were built without an avatar.
        return params.avatar;
    }

    public void setSummary(String summary) {
        this.params.summary = summary;
    }

    public static class ImShareParams {

        public User user;

        public long userId;

        public String name;

        public String avatar;

        public String summary;

        public int type;

        public ImShareParams() {

        }

        public ImShareParams(String name, String avatar, int type) {
            this.name = name;
            this.avatar = avatar;
            this.type = type;
        }

        /**
         * Copies id, name and avatar from the user and sets the friend type; a null user throws
         * NullPointerException.
         */
        public ImShareParams(User user) {
            this.user = user;
            this.userId = user.userId;
            this.name = user.name;
            this.avatar = user.avatar;
            this.type = TYPE_FRIEND;
        }
    }

    public String getSummary() {
        return this.params.summary;
    }

    public void setUserId(long userId) {
        this.params.userId = userId;
    }

    public long getUserId() {
        return this.params.userId;
    }

    public void setName(String name) {
        this.params.name = name;
    }

    public void setAvatar(String avatar) {
        this.params.avatar = avatar;
    }

    public boolean isOfficialRoom() {
        return params.type == TYPE_OFFICIAL_ROOM;
    }

    public boolean isChatRoom() {
        return params.type == TYPE_CHAT_ROOM;
    }

    public boolean isSocialGroup() {
        return params.type == TYPE_SOCIAL_GROUP;
    }

    @Override
    public String getKey() {
        return ShareHelper.IM_CHANNEL;
    }
}
