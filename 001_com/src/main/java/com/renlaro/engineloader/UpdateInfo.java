/*
 * Plain holder for a resource version and an update URL; @Keep keeps its field names through
 * shrinking.
 */
package com.renlaro.engineloader;

import android.support.annotation.Keep;

@Keep
public class UpdateInfo {
    public String resourceVersion;
    public String updateUrl;
}
