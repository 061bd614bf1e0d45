/*
 * Declares a single string key constant for stored preferences.
 */
package com.renlaro.app.libraries.channel;

public interface PrefsKeys {

    String USER_DEFAULT_NICK_NAME_KEY = "prefs_key_is_user_default_nick_name";

}
