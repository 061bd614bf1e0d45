/*
 * Receives one user lookup result, or null when no profile was resolved.
 */
package com.renlaro.messageapi;

import android.support.annotation.Nullable;

import com.renlaro.app.model.user.User;

public interface UserCallback {
    void onGetUser(@Nullable User user);
}
