/*
 * Describes one available app update whose fields are filled in from outside. isForceUpdate and
 * isSilentUpdate answer by comparing type against fixed codes. toUniqueFileName derives a name
 * from the version and download fields, so two updates with the same four fields map to one name.
 */
package com.renlaro.app.businessbase.modelapi.appupdate;

import android.support.annotation.Keep;

import com.renlaro.app.libraries.channel.FileDigestUtils;

@Keep
public class AppUpdateInfo {
    private static final int TYPE_FORCE = 1;
    private static final int TYPE_DIALOG = 2;
    private static final int TYPE_SILENT = 3;

    public int type;            // 更新类型
    public String updateUrl;    // APK的下载链接地址
    public String description;  // 更新描述
    public String updateTime;   // 更新日期
    public String iconUrl;      // 图标
    public long size;           // APK 大小
    public String versionName;  // 版本名
    public int versionCode;     // 版本号


    @Override
    public String toString() {
        return "AppUpdateInfo{" +
                "type=" + type +
                ", updateUrl='" + updateUrl + '\'' +
                ", description='" + description + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", size=" + size +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                '}';
    }

    public String toUniqueFileName() {
        // Joins versionName, versionCode, updateUrl and size with no separator and hashes the
        // result with md5; for example 1.2, 30, url, 100 becomes the md5 of "1.230url100".
        return FileDigestUtils.md5(versionName + versionCode + updateUrl + size);
    }

    public boolean isForceUpdate() {
        return type == TYPE_FORCE;
    }

    public boolean isSilentUpdate() {
        return type == TYPE_SILENT;
    }
}
