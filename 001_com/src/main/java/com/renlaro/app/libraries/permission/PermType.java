/*
 * Groups Android runtime permission strings into request categories, so one enum constant stands
 * for every manifest permission a feature needs.
 */
package com.renlaro.app.libraries.permission;

public enum PermType {
    /**
     * 位置信息
     */
    LOCATION(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION),
    /**
     * 相机
     */
    CAMERA(android.Manifest.permission.CAMERA),
    /**
     * 存储空间权限
     */
    STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE),
    /**
     * 手机IEMI
     */
    IMEI(android.Manifest.permission.READ_PHONE_STATE),
    /**
     * 录音
     */
    RECORD_AUDIO(android.Manifest.permission.RECORD_AUDIO),
    ;

    /**
     * Holds the constructor's varargs array as given; PermissionRequester flattens these arrays
     * into one request list.
     */
    public final String[] permissions;

    PermType(String... permissions) {
        this.permissions = permissions;
    }
}
