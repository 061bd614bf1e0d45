/*
 * Routes share requests to a single process-wide ShareHandler held in a static field. setHandler
 * replaces any earlier handler, and dispatch silently drops requests until one is set.
 */
package com.renlaro.app.share;

import android.content.Context;

public class ShareDispatcher {

    private static ShareHandler handler;

    public static void setHandler(ShareHandler handler) {
        ShareDispatcher.handler = handler;
    }

    public static void dispatch(Context context, ShareParameter param) {
        if (handler != null) {
            handler.handleShare(context, param);
        }
    }
}
