package com.renlaro.app.libraries.channel;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Url checks of the chat screens.
 */
public class UrlUtils {

    /**
     * True when the whole text is one web url (surrounding blanks ignored).
     */
    public static boolean isUrl(String text) {
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text.trim()).matches();
    }
}
