/*
 * Supplies extra fields for a crash report: the build values, the uuid and app key from
 * DensityUtil, and the class of the current fragment when the top activity is a HostActivity.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.alibaba.motu.crashreporter.IUTCrashCaughtListener;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.ui.HostActivity;

import java.util.HashMap;
import java.util.Map;

public class CrashCaughtListener implements IUTCrashCaughtListener {
    @Override
    public Map<String, Object> onCrashCaught(Thread thread, Throwable exception) {
        AppContext.getInstance().getApplication();

        Map<String, Object> customInfoMap = new HashMap<String, Object>();

        // Any exception while collecting is logged, and the fields gathered up to that point are
        // still returned, so one failing lookup does not leave the map empty.
        try {
            customInfoMap.put("VERSION_NAME:", AnalyticsBuildConfig.VERSION_NAME);
            customInfoMap.put("VERSION_CODE:", AnalyticsBuildConfig.VERSION_CODE);
            customInfoMap.put("BUILD_ID:", AnalyticsBuildConfig.BUILD_ID);
            customInfoMap.put("UUID:", DensityUtil.getUuid());
            customInfoMap.put("UTDID:", DensityUtil.getAppKey());

            Activity topActivity = Framework.getInstance().getNavigator().getCurrentActivity();
            // instanceof also rejects a null top activity, so no separate null check is needed.
            if (topActivity instanceof HostActivity) {
                Fragment fragment = ((HostActivity) topActivity).getCurrentFragment();
                if (fragment != null) {
                    customInfoMap.put("Current fragment", fragment.getClass().getCanonicalName());
                }
            }

        } catch (Exception e) {
            LogFacade.errorObject(e);
        }

        return customInfoMap;
    }
}
