package com.renlaro.app.libraries.channel;

/**
 * 调试工具
 */
public class DebugUtils 
{
    /**
     * No-op.
     */
    public static void setLogEnabled(boolean enabled, String appName) {

    }

}
