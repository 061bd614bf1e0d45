/*
 * Turns on MotuCrashReporter with a configuration partly taken from AnalyticsBuildConfig, attaches
 * CrashCaughtListener to add report fields, and registers lifecycle callbacks; setUserNick later
 * updates the nick on the running reporter.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;

public class CrashReporterInit {

    public static void initCrashReporter(Context context, String appKey, String nick, String ciphertext, String account) {
        //初始化crashreporter
        ReporterConfigure configure = new ReporterConfigure();
        configure.setEnableDebug(AnalyticsBuildConfig.DEBUG_ENABLED);
        configure.setEnableDumpSysLog(true);
        configure.setEnableDumpRadioLog(true);
        configure.setEnableDumpEventsLog(true);
        configure.setEnableCatchANRException(true);
        configure.setEnableANRMainThreadOnly(true);
        configure.setEnableDumpAllThread(true);
        configure.enableDeduplication = false;
        configure.isCloseMainLooperSampling = true;

        // The app id argument is the key with @android appended, so a key K becomes K@android; the
        // application context is passed rather than the given context.
        MotuCrashReporter.getInstance().enable(context.getApplicationContext(), appKey + "@android", appKey, nick, ciphertext, account, configure);
        MotuCrashReporter.getInstance().setCrashCaughtListener(new CrashCaughtListener());
        //在SDK初始化时注册回调，通过这个回调就可以监控到应用生命周期。
        MotuCrashReporter.getInstance().registerLifeCallbacks(context);
    }

    public static void setUserNick(String nickname) {
        MotuCrashReporter.getInstance().setUserNick(nickname);
    }
}
