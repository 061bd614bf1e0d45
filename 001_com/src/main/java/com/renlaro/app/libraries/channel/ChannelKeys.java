/*
 * Shares a single string constant, key, as an implicitly static final field.
 */
package com.renlaro.app.libraries.channel;

public interface ChannelKeys {
    String key = "YOUR_APP_KEY";
}
