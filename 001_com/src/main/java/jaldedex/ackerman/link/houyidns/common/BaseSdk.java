/*
 * Stores a supplied device identifier in a named SharedPreferences file and logs the start and any
 * failure. Errors are caught and logged, so init never throws to its caller.
 */
package jaldedex.ackerman.link.houyidns.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlaro.app.libraries.channel.HttpDnsLogger;

public class BaseSdk {

    private static final String TAG = "";
    public static final String BLANK_A = "";
    public static final String SP_NAME = "BaseSDK";

    public static void init(Context context, String deviceId) {
        try {
            HttpDnsLogger.debug(TAG, "Start to init BaseSDK.");
            // The file is opened in multi-process mode under SP_NAME.
            final SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("", deviceId);
            // commit writes synchronously and its boolean result is ignored here.
            editor.commit();
        } catch (Exception e) {
            HttpDnsLogger.error(TAG, e, "Failed to init BaseSDK.");
        }
    }

}
