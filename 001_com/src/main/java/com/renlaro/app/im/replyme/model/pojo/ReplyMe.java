/*
 * Plain data for one reply-to-me entry: the user who replied, the reply's content, and the
 * original post it answers, kept whole by the Keep annotation.
 */
package com.renlaro.app.im.replyme.model.pojo;

import android.support.annotation.Keep;

import com.renlaro.app.model.socialgroup.ReplyContent;
import com.renlaro.app.model.user.User;

@Keep
public class ReplyMe {

    /**
     * 评论者.
     */
    public User replyerInfo;

    /**
     * 评论内容.
     */
    public ReplyContent replyContent;

    /**
     * 原帖.
     */
    public ReplyContent originContent;
}
