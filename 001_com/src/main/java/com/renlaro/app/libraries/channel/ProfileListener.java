/*
 * Callback receiving a user profile, which may be null.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.Nullable;

import cn.gardero.accountsdk.core.model.UserProfile;

public interface ProfileListener {

    void onProfile(@Nullable UserProfile profile);
}
