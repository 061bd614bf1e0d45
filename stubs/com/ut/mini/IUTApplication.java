package com.ut.mini;

import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;

/**
 * Stand-in for the UT analytics SDK's app description (the SDK is not served).
 */
public interface IUTApplication {
    boolean isAliyunOsSystem();

    String getUTChannel();

    String getUTAppVersion();

    boolean isUTLogEnable();

    IUTCrashCaughtListner getUTCrashCraughtListener();

    boolean isUTCrashHandlerDisable();

    IUTRequestAuthentication getUTRequestAuthInstance();
}
