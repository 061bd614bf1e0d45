/*
 * One black-list entry: the user's id, nickname and avatar URL, kept by @Keep.
 */
package com.renlaro.app.businessbase.modelapi.user.pojo;

import android.support.annotation.Keep;

@Keep
public class BlackListItem {
    public long userId;
    public String nickname, avatarUrl;
}
