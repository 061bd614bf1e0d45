package com.renlaro.app.libraries.channel;

import android.os.Bundle;

public interface ShareBundleCallback {

    /**
     * Receives the share content bundle that ShareHelper.share reads.
     */
    void onResult(Bundle info);

}
