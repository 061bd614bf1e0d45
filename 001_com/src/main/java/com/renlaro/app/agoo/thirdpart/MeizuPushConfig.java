/*
 * Settings object for the Meizu push channel; PushInitializer falls back to these defaults.
 */
package com.renlaro.app.agoo.thirdpart;

import android.support.annotation.Keep;

@Keep
public class MeizuPushConfig {

    public boolean enable = true;

    public String appId = "TODO";
    public String appKey = "TODO";
}
