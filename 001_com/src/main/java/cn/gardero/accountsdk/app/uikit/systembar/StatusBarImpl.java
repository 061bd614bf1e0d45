package cn.gardero.accountsdk.app.uikit.systembar;

import android.app.Activity;

/**
 * Per-ROM status bar strategy; StatusBarHelper creates one implementation and forwards its calls
 * to it.
 */
public interface StatusBarImpl {

    void setTranslucent(Activity activity);

    void setStatusBarMode(Activity activity, @StatusBarMode int mode);

    void setLightStatusBar(boolean isLightStatusBar);
}
