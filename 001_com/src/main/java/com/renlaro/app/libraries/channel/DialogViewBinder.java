/*
 * Hook for binding a guide view to a floating dialog; its body does nothing.
 */
package com.renlaro.app.libraries.channel;

import android.view.View;

import com.renlaro.app.libraries.base.floating.FloatingDialog;

/**
 * 会员导购视图绑定
 */

public class DialogViewBinder {
    public static void bindVipGuide(FloatingDialog target, View guideView) {
        // 不做任何处理
    }
}
