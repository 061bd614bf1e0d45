// Stand-in for Xiaomi MiPush (vendor push, not served): its start-up call does nothing.
package com.xiaomi.mipush.sdk;

import android.app.Application;

public class k {

    public static void i(Application application) {
    }
}
