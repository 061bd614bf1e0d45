/*
 * Opens a private SharedPreferences file named after the current process, so each process keeps
 * its own values; a null process name yields the file name null_afu_preferences.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.SharedPreferences;

public class AfuPreferences {

    public static SharedPreferences getPreferences(Context context) {
        final String procName = ProcessUtils.getCurrentProcessName(context);
        return context.getSharedPreferences(procName + "_afu_preferences", Context.MODE_PRIVATE);
    }
}
