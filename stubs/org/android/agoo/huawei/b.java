// Stand-in for the Agoo Huawei channel (vendor push, not served): registration does nothing.
package org.android.agoo.huawei;

import android.app.Application;

public class b {

    public static void a(Application application) {
    }
}
