package cn.gardero.accountsdk.app.uikit.systembar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * The standard status bar: mode 1 asks for dark text on a light bar, any other mode for light
 * text (the system's light-status-bar flag, API 23+).
 */
public class AbstractStatusBar implements StatusBarImpl {

    @Override
    public void setTranslucent(Activity activity) {
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void setStatusBarMode(Activity activity, @StatusBarMode int mode) {
        Window window = activity == null ? null : activity.getWindow();
        if (window == null || !SystemVersion.isSupported()) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (mode == 1) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    @Override
    public void setLightStatusBar(boolean isLightStatusBar) {
    }
}
