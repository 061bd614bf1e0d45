/*
 * Pairs one reply's content with the user who wrote it; @Keep preserves names for JSON binding.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.support.annotation.Keep;

import com.renlaro.app.model.socialgroup.ReplyContent;
import com.renlaro.app.model.user.User;

/**
 * 内容贴的回复
 */
@Keep
public class ContentReply {
    public User replyerInfo;

    public ReplyContent replyContent;

    public ContentReply() {

    }
}
