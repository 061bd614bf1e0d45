package com.ut.mini.crashhandler;

import java.util.Map;

/**
 * Stand-in for the UT SDK's crash listener (not served): extra info for a crash.
 */
public interface IUTCrashCaughtListner {
    Map<String, Object> onCrashCaught(Thread thread, Throwable exception);
}
