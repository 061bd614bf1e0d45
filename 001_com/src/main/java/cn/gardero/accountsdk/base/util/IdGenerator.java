package cn.gardero.accountsdk.base.util;

import android.view.View;

/**
 * Unique ids, each one new in this process; safe to use as view ids, as they never clash with the
 * ids of the app's resources.
 */
public class IdGenerator {

    public static int nextId() {
        return View.generateViewId();
    }
}
