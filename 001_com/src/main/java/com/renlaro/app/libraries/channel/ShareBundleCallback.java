package com.renlaro.app.libraries.channel;

import android.os.Bundle;

public interface ShareBundleCallback {

    /**
     * Receives the share content bundle that ShareHelper.share2 reads.
     */
    void onResult(Bundle info);

}
