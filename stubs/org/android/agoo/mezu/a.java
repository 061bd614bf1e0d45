// Stand-in for the Agoo Meizu channel (vendor push, not served): registration does nothing.
package org.android.agoo.mezu;

import android.content.Context;

public class a {

    public static void a(Context context, String appId, String appKey) {
    }
}
