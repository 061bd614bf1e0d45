package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The installed package's own version (its baseline and version), and whether an upgrade runs on
 * top of it.
 */
public class BaselineInfo {

    private static PackageInfo originPackage() {
        Context context = AppContext.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            LogFacade.warnObject(e);
            return null;
        }
    }

    public static String getBaseline() {
        return VersionUtils.getBaselineOrNull(originPackage());
    }

    public static String getOriginVersion() {
        PackageInfo info = originPackage();
        return info == null ? null : info.versionName;
    }

    public static int getOriginVersionCode() {
        PackageInfo info = originPackage();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * True when an upgrade version was loaded at start (its id stays recorded only then).
     */
    public static boolean isAfuUpgrade() {
        return !TextUtils.isEmpty(VersionUtils.getCurrentVersionId(AppContext.getInstance().getContext()));
    }
}
