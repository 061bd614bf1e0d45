/*
 * ViewModel holding a single package-visible string key.
 */
package com.renlaro.app.libraries.permissionmanaager.bridge;

import android.arch.lifecycle.ViewModel;

public class BridgeModel extends ViewModel {
    String key;
}
