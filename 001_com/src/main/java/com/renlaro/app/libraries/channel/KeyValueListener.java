/*
 * Callback that receives one key and its string value.
 */
package com.renlaro.app.libraries.channel;

public interface KeyValueListener {
    void onKeyValue(String key, String value);
}
