// Stand-in for Taobao ACCS (push connection SDK, not served): its log, written to the Android log.
package com.taobao.accs.utl;

import android.util.Log;

public class ALog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
