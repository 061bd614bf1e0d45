/*
 * Process-wide singleton that binds one Activity and a StatusBarImpl chosen for the running ROM
 * and API level. attach must run first: it stores the activity and builds the impl.
 * enableStatusBar, applyMode and setLightStatusBar all dereference statusBarImpl, so calling them
 * earlier throws NullPointerException. Each attach replaces both fields.
 */
package cn.gardero.accountsdk.app.uikit.systembar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarHelper {

    private Activity activity;
    private StatusBarImpl statusBarImpl;

    private StatusBarHelper() {
    }

    public static StatusBarHelper getInstance() {
        return StatusBarHelper.Holder.INSTANCE;
    }

    public void attach(Activity activity) {
        this.activity = activity;
        statusBarImpl = createImpl();
    }

    /**
     * Branches are tested in order and the first match wins, so a device passing isMiuiOverV5 gets
     * MiuiStatusBar whatever its manufacturer. Devices where isDoov holds, and unsupported
     * versions, get FallbackStatusBar.
     */
    private StatusBarImpl createImpl() {
        if (!SystemVersion.isSupported()) {
            return new FallbackStatusBar();
        }

        if (RomUtils.isMiuiOverV5()) {
            return new MiuiStatusBar();
        } else if (RomUtils.isMeizu()) {
            return new MeizuStatusBar();
        } else if (RomUtils.isSmartisan()) {
            return new AbstractStatusBar();
        } else if (RomUtils.isOppo()) {
            return new ColorOsStatusBar();
        } else if (RomUtils.isLetv() || RomUtils.isLeMobile()) {
            return new LetvStatusBar();
        } else if (SystemVersion.isSupported() && !RomUtils.isDoov()) {
            return new DefaultStatusBar();
        } else {
            return new FallbackStatusBar();
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentFlag(boolean on) {
        // On API 21 and up the on argument is not consulted; below that it sets or clears just
        // FLAG_TRANSLUCENT_STATUS in the window attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTranslucentLollipop();
        } else {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setTranslucentLollipop() {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent flags cleared; the layout flags let content extend under the now transparent
        // bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * @param mode 状态栏模式
     * @see StatusBarMode
     */
    public void enableStatusBar(@StatusBarMode int mode) {
        // Order: window translucency first, then the impl's mode, then the impl's own
        // setTranslucent.
        setTranslucentFlag(true);
        applyMode(mode);
        statusBarImpl.setTranslucent(activity);
    }

    public void applyMode(@StatusBarMode int mode) {
        statusBarImpl.setStatusBarMode(activity, mode);
    }

    public void setLightStatusBar(boolean is) {
        statusBarImpl.setLightStatusBar(is);
    }

    static class Holder {
        private static final StatusBarHelper INSTANCE = new StatusBarHelper();
    }

}
