/*
 * Holds a help message with its posting user and a status code, and offers null-tolerant helpers
 * that compare or read that user's id.
 */
package com.renlaro.app.socialgroup.seekhelp.model.entity;

import android.support.annotation.Keep;

import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.messageinfo.GameHelpMessage;

@Keep public class SeekHelpInfo {

    public User user;
    public GameHelpMessage msg;
    public int status;

    /**
     * Returns false when user is null.
     */
    public boolean isMe() {
        return user != null && ServiceLocator.getAccountService().getCurrentUserId() == user.userId;
    }

    /**
     * Returns 0 when user is null, so callers cannot tell a missing user from an id of 0.
     */
    public long getUserId() {
        if (user != null) {
            return user.userId;
        } else {
            return 0;
        }
    }

}
