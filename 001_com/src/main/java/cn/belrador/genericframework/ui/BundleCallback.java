/*
 * Callback interface through which a single Bundle is handed to its implementer.
 */
package cn.belrador.genericframework.ui;

import android.os.Bundle;

public interface BundleCallback {
    public void onBundleReceived(Bundle bundle);
}
