package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class MetaDataReader {

    /**
     * Meta-data keys read from the manifest.
     */
    public static final String statReporterKey = "afu_stat_reporter";
    public static final String baselineKey = "afu_baseline";
    public static final String preloadCompleteListenerKey = "afu_preload_complete_listener";
    public static final String packageCheckerKey = "afu_package_checker";

    public static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                return metaData.getString(key);
            }
        } catch (Exception e) {
            AfuLogger.logWarning(e);
        }

        return null;
    }

    /**
     * Builds an instance of the class named under the manifest key using its no-argument
     * constructor; any failure, including a wrong type, yields null or a later ClassCastException
     * at the caller.
     */
    public static <T> T newInstanceFromMeta(Context context, String key) {
        try {
            String className = readMetaData(context, key);
            if (!TextUtils.isEmpty(className)) {
                Class<?> cls = context.getClassLoader().loadClass(className);
                Object instance = cls.newInstance();
                return (T) instance;
            }
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }
        return null;
    }
}
