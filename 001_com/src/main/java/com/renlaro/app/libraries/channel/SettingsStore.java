/*
 * Key-value string storage supplied by the host, with reads that take a default and writes that
 * return a boolean.
 */
package com.renlaro.app.libraries.channel;

/**
 * 设置持久化
 */
public interface SettingsStore {
    String getSetting(String key, String defVal);

    boolean putSetting(String key, String val);

    boolean hasSetting(String key);
}
