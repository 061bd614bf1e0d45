/*
 * Sets the status bar tint mode on devices that expose com.color.os.ColorBuild, reading the ROM
 * version and the tint flag through reflection. setStatusBarMode hands old API levels to the
 * parent class and requires a reported version of at least 6. It then adds or clears the flag in
 * the decor view's system UI visibility. Any reflection failure is printed and leaves the window
 * untouched.
 */
package cn.gardero.accountsdk.app.uikit.systembar;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 需要检查一下Activity中是否定义了以下属性，有的话去掉：
 * android:fitsSystemWindows
 * android:windowTranslucentStatus
 * android:windowTranslucentNavigation
 * android:windowDrawsSystemBarBackgrounds
 * <p/>
 * 代码中给状态栏染色前，需要调用一下下面的代码：
 * if (Build.VERSION.SDK_INT  >= 21) {
 * getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
 * | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
 * }
 */
public class ColorOsStatusBar extends AbstractStatusBar {

    @Override
    public void setStatusBarMode(Activity activity, @StatusBarMode int mode) {
        // API 22 and below use the inherited AbstractStatusBar handling instead of the reflective
        // path.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            super.setStatusBarMode(activity, mode);
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        try {
            Class colorBuild = getColorBuildClass();
            if (colorBuild == null) {
                return;
            }
            Method getColorOsVERSION = colorBuild.getDeclaredMethod("getColorOSVERSION");
            if (getColorOsVERSION == null) {
                return;
            }
            getColorOsVERSION.setAccessible(true);

            //判断OPPO版本
            int version = (Integer) getColorOsVERSION.invoke(null);
            if (version < 6) {
                return;
            }

            Class ColorStatusbarT = Class.forName("com.color.view.ColorStatusbarTintUtil");
            Field SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = ColorStatusbarT.getDeclaredField("SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT");
            SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT.setAccessible(true);
            int flag = SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT.getInt(null);
            // Mode 1 adds the tint bit to the current visibility, and every other mode clears only
            // that bit, so other flags survive: with visibility 0x0500 and flag 0x0010, mode 1
            // gives 0x0510 and mode 0 gives 0x0500.
            if (mode == 1) {
                flag = window.getDecorView()
                        .getSystemUiVisibility() | flag;
            } else {
                flag = ~flag & window.getDecorView()
                        .getSystemUiVisibility();
            }
            window.getDecorView()
                    .setSystemUiVisibility(flag);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null, after printing the trace, when the class cannot be loaded, which makes
     * setStatusBarMode return early.
     */
    Class getColorBuildClass() {
        try {
            return Class.forName("com.color.os.ColorBuild");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
