/*
 * Chooses which vendor push channels to start, based on ThirdPartPushSupport's device checks. Each
 * chosen channel gets the Application object and its settings. The three branches are independent,
 * so a device that passes several checks gets each matching setup.
 */
package com.renlaro.app.agoo.thirdpart;

import android.app.Application;
import android.os.Build;

import com.renlaro.app.agoo.R;
import com.renlaro.app.libraries.base.config.ConfigManager;
import com.renlaro.app.libraries.channel.AppContext;
import com.xiaomi.mipush.sdk.k;

public class PushInitializer {

    public static void initPushChannels() {
        Application application = AppContext.getInstance().getApplication();

        // init xiaomi platform
        if (ThirdPartPushSupport.isXiaomi(application)) {
            // The id and key come from string resources, so changing them means changing resources
            // rather than code.
            org.android.agoo.xiaomi.b.a(application,
                application.getString(R.string.mi_push_id),
                application.getString(R.string.mi_push_key));
            k.i(application);
        }

        // init huawei platform
        if (ThirdPartPushSupport.isHuaweiOrHonor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs only on Android 8.0 (O) and later, which is the same condition
            // isHuaweiSupported checks; keep the two in step.
            org.android.agoo.huawei.b.a(application);
        }

        // init meizu platform
        if (ThirdPartPushSupport.isMeizu()) {
            MeizuPushConfig defaultConfig = new MeizuPushConfig();
            // The default object is the fallback handed to ConfigManager, and enable, appId and
            // appKey are read from whichever object comes back. The null check still guards that
            // result.
            MeizuPushConfig meizuConfig = ConfigManager.getInstance().get("meizuPushConfig", MeizuPushConfig.class, defaultConfig);
            if (meizuConfig != null && meizuConfig.enable) {
                org.android.agoo.mezu.a.a(application, meizuConfig.appId, meizuConfig.appKey);
            }
        }
    }
}
