/*
 * Receives one group lookup result, or null when none could be loaded.
 */
package com.renlaro.messageapi;

import android.support.annotation.Nullable;

import com.renlaro.app.model.group.Group;

public interface GroupCallback {
    void onGetGroup(@Nullable Group group);
}
