package com.alibaba.motu.crashreporter;

import java.util.Map;

/**
 * Stand-in for the crash reporter's listener (the reporter is not served): extra info for a crash.
 */
public interface IUTCrashCaughtListener {
    Map<String, Object> onCrashCaught(Thread thread, Throwable exception);
}
