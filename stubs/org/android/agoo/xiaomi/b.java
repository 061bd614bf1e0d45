// Stand-in for the Agoo Xiaomi channel (vendor push, not served): no MiPush service here, so it
// reports itself unsupported and registration does nothing.
package org.android.agoo.xiaomi;

import android.app.Application;
import android.content.Context;

public class b {

    public static boolean a(Context context) {
        return false;
    }

    public static void a(Application application, String appId, String appKey) {
    }
}
