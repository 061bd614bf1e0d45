/*
 * Mutable description of one bridge job. It holds the source it runs from, a TYPE_ constant that
 * chooses which screen BridgeDispatcher launches, the permission strings used only for
 * TYPE_REQUEST_PERMISSIONS, and the callback run when the receiver reports completion.
 */
package com.renlaro.app.libraries.permissionmanaager.bridge;

import com.renlaro.app.libraries.channel.PermissionSource;

final public class BridgeRequest {
    public static final int TYPE_SETTING = 1;
    public static final int TYPE_REQUEST_PERMISSIONS = 2;
    public static final int TYPE_INSTALL_APK = 3;
    public static final int TYPE_NOTIFICATION_SETTING = 4;
    public static final int TYPE_OVERLAY = 5;
    public static final int TYPE_WRITE_SETTINGS = 6;
    public static final int TYPE_NOTIFICATION_LISTENER = 7;
    public static final int TYPE_USAGE_ACCESS = 8;

    private final PermissionSource source;
    /**
     * Defaults to 0, which matches no TYPE_ constant until setType is called.
     */
    private int type;
    /**
     * BridgeDispatcher calls onComplete on this without a null check, so it must be set before the
     * request is queued.
     */
    private CompletionCallback callback;
    private String[] permissions;

    public BridgeRequest(PermissionSource source) {
        this.source = source;
    }

    public PermissionSource getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CompletionCallback getCallback() {
        return callback;
    }

    public void setCallback(CompletionCallback callback) {
        this.callback = callback;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public interface CompletionCallback {
        void onComplete();
    }

}
