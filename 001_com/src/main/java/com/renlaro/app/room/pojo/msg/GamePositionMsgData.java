/*
 * Pairs a game position with a user detail as one message payload, with no check that either is
 * set.
 */
package com.renlaro.app.room.pojo.msg;

import android.support.annotation.Keep;

import com.renlaro.app.model.user.UserDetail;
import com.renlaro.app.room.pojo.GamePosition;

@Keep
public class GamePositionMsgData {
    public GamePosition gamePositionInfo;
    public UserDetail    userInfo;
}
