/*
 * Receives each share request that ShareDispatcher forwards, together with the caller's Context.
 */
package com.renlaro.app.share;

import android.content.Context;

public interface ShareHandler {

    void handleShare(Context context, ShareParameter shareParam);

}
