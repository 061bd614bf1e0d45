/*
 * Adapts status bar calls using RomUtils checks. When SystemVersion.isSupported holds,
 * translucency goes through DefaultStatusBar, and so does the mode when isMiuiV9 also holds.
 * Otherwise a reflective extra-flag call or a raw window flag is used. Errors are printed, not
 * thrown.
 */
package cn.gardero.accountsdk.app.uikit.systembar;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.renlaro.app.libraries.channel.ReflectUtils;

/**
 * 适配MIUI
 * <p/>
 * 兼容MIUIV6或者4.4.4版本，使用沉浸式状态栏时，状态栏白色字体，看不清的问题
 * <p/>
 * 这里使用反射的方法让其状态栏为黑色字体
 */
public class MiuiStatusBar extends DefaultStatusBar {

    @Override
    public void setStatusBarMode(Activity activity, @StatusBarMode int mode) {
        if (SystemVersion.isSupported() && RomUtils.isMiuiV9()) {
            super.setStatusBarMode(activity, mode);
        } else {
            setMiuiDarkMode(activity, mode);
        }
    }

    @Override
    public void setTranslucent(Activity activity) {
        if (SystemVersion.isSupported()) {
            super.setTranslucent(activity);
            return;
        }
        try {
            // Used only when SystemVersion.isSupported is false: the translucent-status flag is
            // set on the window directly.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMiuiDarkMode(Activity activity, @StatusBarMode int mode) {
        // 模式2不做处理
        if (!RomUtils.isMiuiOverV5() || mode == 2) {
            return;
        }
        Window window = activity.getWindow();
        try {
            // 通过反射设置MIUI状态栏深色字体标记，模式1时开启，否则清除
            int darkModeFlag = (Integer) ReflectUtils.getFieldValue(null, ReflectUtils.findField(
                    Class.forName("android.view.MiuiWindowManager$LayoutParams"), "EXTRA_FLAG_STATUS_BAR_DARK_MODE"));

            // darkModeFlag is always the second argument to setExtraFlags; the first argument is
            // the flag itself for mode 1 and 0 for any other mode.
            int modeFlag = mode == 1 ? darkModeFlag : 0x0000;
            ReflectUtils.invokeInstanceWithTypes(window, "setExtraFlags", new Class<?>[]{int.class, int.class}, modeFlag, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
