/*
 * Fixed name strings for threads, held as public constants; every constant except
 * THREAD_ACCOUNT_WEBVIEW starts with 'BG-' and separates words with hyphens.
 */
package com.renlaro.app.libraries.channel;

public class ThreadNames {

    public static final String THREAD_PULL_UP = "BG-PULL-UP";

    public static final String THREAD_NETWORK = "BG-NETWORK";

    public static final String THREAD_ACCOUNT_WEBVIEW = "ACCOUNT_WEBVIEW";

    public static final String THREAD_STAT = "BG-STAT";

    public static final String THREAD_INIT = "BG-INIT";

    public static final String THREAD_TASKPOOL = "BG-TASKPOOL";

    public static final String THREAD_RISM = "BG-RISM";

    public static final String THREAD_CACHE = "BG-CACHE";

    public static final String THREAD_SYS_CONFIG = "BG-SYS-CONFIG";
}
