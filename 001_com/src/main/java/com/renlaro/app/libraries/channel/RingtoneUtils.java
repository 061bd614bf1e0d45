/*
 * Resolves the system default ringtone URI and returns a Ringtone for it, using the application
 * context from AppContext.
 */
package com.renlaro.app.libraries.channel;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class RingtoneUtils {

    public static Ringtone getDefaultRingtone() {

        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        return RingtoneManager.getRingtone(AppContext.getInstance().getContext(), defaultUri);
    }

}
