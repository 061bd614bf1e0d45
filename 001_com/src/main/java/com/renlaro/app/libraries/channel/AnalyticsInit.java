/*
 * Starts usage analytics and crash reporting for the application. initialize first gives
 * UTAnalytics an IUTApplication whose answers come from the build values, the channel id and a
 * version string, then enables the crash reporter with the same app key, version string, channel
 * id and uuid. The version string is built once, when the class is first used, so its afu suffix
 * reflects BaselineInfo only at that moment.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;

import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

public class AnalyticsInit {

    /**
     * Computed once, at class initialization. It is VERSION_NAME, "_", BUILD_ID, plus "_afu" if
     * BaselineInfo.isAfuUpgrade() was true at that moment (an upgraded build is running).
     */
    private static String appVersion = AnalyticsBuildConfig.VERSION_NAME + "_" + AnalyticsBuildConfig.BUILD_ID +
            (BaselineInfo.isAfuUpgrade() ? "_afu" : "");

    public static void initialize(Application application) {
        initAnalytics(application);
        // appVersion, the channel id and the uuid go into the nick, ciphertext and account
        // positions of initCrashReporter, in that order.
        CrashReporterInit.initCrashReporter(application, AnalyticsBuildConfig.APP_KEY, appVersion,
                ChannelIdProvider.getChannelId(), DensityUtil.getUuid());
    }

    private static void initAnalytics(Application application) {
        UTAnalytics.getInstance().setAppApplicationInstance(application, new IUTApplication() {

            @Override
            public boolean isAliyunOsSystem() {
                return false;
            }

            @Override
            public String getUTChannel() {
                return ChannelIdProvider.getChannelId();
            }

            @Override
            public String getUTAppVersion() {
                return appVersion;
            }

            @Override
            public boolean isUTLogEnable() {
                return AnalyticsBuildConfig.DEBUG_ENABLED;
            }

            @Override
            public IUTCrashCaughtListner getUTCrashCraughtListener() {
                return null;
            }

            // Returning true turns off UT's own crash capture; crashes are reported through the
            // CrashReporterInit setup made in initialize instead.
            @Override
            public boolean isUTCrashHandlerDisable() {
                // 开启/关闭UT提供的崩溃捕获功能
                return true;
            }

            // A new authentication object is built from APP_KEY on every call rather than kept and
            // reused.
            @Override
            public IUTRequestAuthentication getUTRequestAuthInstance() {
                return new UTSecuritySDKRequestAuthentication(AnalyticsBuildConfig.APP_KEY);
            }
        });
    }
}
