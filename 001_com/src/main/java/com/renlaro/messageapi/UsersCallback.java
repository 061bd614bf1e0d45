/*
 * Receives a batch of users keyed by user id string, or null on failure or empty input.
 */
package com.renlaro.messageapi;

import android.support.annotation.Nullable;

import com.renlaro.app.model.user.User;

import java.util.Map;

public interface UsersCallback {
    void onGetUsers(@Nullable Map<String, User> userMap);
}
