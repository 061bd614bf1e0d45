package com.renlaro.app.libraries.channel;

import android.content.Context;

/**
 * Where a permission request comes from: its context starts the bridge screen.
 */
public interface PermissionSource {
    Context getContext();
}
