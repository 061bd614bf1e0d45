/*
 * Holds one reply with its post id, nesting level, reply id, message payload, send time and
 * related game and channel ids.
 */
package com.renlaro.app.model.socialgroup;

import android.support.annotation.Keep;

import com.renlaro.app.model.im.UserMessageInfo;

@Keep
public class ReplyContent {

    public long contentId;

    public int level;

    public long replyId;

    public UserMessageInfo data;

    public long sendTime;

    public String msgId;

    public long gameId;

    public long channelId;
}
