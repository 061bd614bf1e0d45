package cn.gardero.accountsdk.app.uikit.systembar;

import android.app.Activity;

/**
 * A system that can't change the status bar's text colour: modes are left as they are.
 */
public class FallbackStatusBar extends AbstractStatusBar {

    @Override
    public void setStatusBarMode(Activity activity, @StatusBarMode int mode) {
    }
}
