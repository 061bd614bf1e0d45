/*
 * Static device checks that decide which push channels apply. Brand tests compare
 * Build.MANUFACTURER and Build.BRAND without regard to case, and the Huawei check also asks
 * RomInfo.
 */
package com.renlaro.app.agoo.thirdpart;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renlaro.app.libraries.channel.RomInfo;

public class ThirdPartPushSupport {

    /**
     * 是否小米手机
     */
    public static boolean isXiaomi(Context context) {
        return org.android.agoo.xiaomi.b.a(context);
    }

    /**
     * 华为平台
     */
    public static boolean isHuaweiOrHonor() {
        // The ROM check runs first, and either brand name alone is also enough; for example, BRAND
        // "HONOR" matches "honor".
        return RomInfo.isHuaweiRom() || isBrandMatch("huawei") || isBrandMatch("honor");
    }

    /**
     * 华为推送可用：与 PushInitializer 注册华为通道的条件相同
     */
    public static boolean isHuaweiSupported() {
        return isHuaweiOrHonor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 小米通道的通知点击由 ThirdPartNotifyListener 解析
     */
    public static boolean shouldUseThirdPartNotify(Context context) {
        return isXiaomi(context);
    }

    /**
     * 阿里云推送自有通道在所有设备上可用
     */
    public static boolean isTaobaoNotifySupported() {
        return true;
    }

    public static boolean isMeizu() {
        return isBrandMatch("Meizu");
    }

    private static boolean isBrandMatch(String brand) {
        // A null or empty brand never matches.
        if (TextUtils.isEmpty(brand)) {
            return false;
        }
        // Either field can match on its own, so a device reporting MANUFACTURER "meizu" passes
        // isMeizu even when its BRAND differs.
        return brand.equalsIgnoreCase(Build.MANUFACTURER) || brand.equalsIgnoreCase(Build.BRAND);
    }
}
