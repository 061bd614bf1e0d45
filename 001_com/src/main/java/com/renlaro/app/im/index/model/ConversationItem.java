/*
 * Holds one row of a conversation list: display fields that the caller fills in, a pinned flag,
 * and an ordering that puts pinned rows first and then the most recent activity first.
 * ensureLoaded fills a missing name from the user lookup in MessageCenter, and fills the avatar
 * too when it is also missing, before it runs the given callback.
 */
package com.renlaro.app.im.index.model;

import android.support.annotation.Nullable;

import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;

public class ConversationItem implements Comparable {

    public static final String TYPE_USER = "user";
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_SYSTEM = "system";
    public static final String TYPE_REPLY_ME = "reply_me";
    public static final String TYPE_FOLLOWS = "follows";
    public static final String TYPE_STRANGERS = "strangers";
    /**
     * is top
     */
    public boolean top;
    public String type;
    public String userId;
    public String name;
    public String avatar;
    public String subtitle;
    public String lastMessage;
    public long lastActiveTime;
    public int unreadCount;
    public String extra;
    public boolean muted;

    @Override
    public int compareTo(Object o) {
        // Casts without checking, so comparing against anything that is not a ConversationItem
        // throws ClassCastException.
        return compareRecency((ConversationItem) o);
    }

    /**
     * Returns a negative value when this row should come first, and a null item sorts after
     * everything. Pinned rows lead unpinned ones. When both rows have the same pin state, the
     * larger lastActiveTime leads: with times 200 and 100, -Long.compare(200, 100) gives -1, so
     * 200 comes first.
     */
    public int compareRecency(ConversationItem item) {
        if (item == null) {
            return -1;
        }
        if (this.top == item.top) {
            return -Long.compare(lastActiveTime, item.lastActiveTime);
        }
        return top ? -1 : 1;
    }

    /**
     * Only a null name starts the lookup. The callback runs in every case, even when the user
     * comes back null, and then name stays null.
     */
    public void ensureLoaded(final Runnable callback) {
        if (name == null) {
            MessageCenter.getInstance().getUser(userId, new UserCallback() {

                @Override
                public void onGetUser(@Nullable User user) {
                    if (user != null) {
                        name = user.name;
                        if (avatar == null) {
                            avatar = user.avatar;
                        }
                    }
                    callback.run();
                }
            });
        } else {
            callback.run();
        }
    }
}
