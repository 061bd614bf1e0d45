package com.renlaro.app.libraries.channel;

/**
 * Answer to a permission request.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
