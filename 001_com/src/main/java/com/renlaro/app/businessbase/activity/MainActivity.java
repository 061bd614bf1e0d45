/*
 * Hosts the app's fragment back stack in portrait. A posted check opens the main page when no
 * fragment is showing after creation, and each resume refreshes the account service. Back presses
 * go to the current BaseFragment first. With one stack entry, the main page needs a second press
 * within one second to exit, while any other page also jumps to the main page. Saved state is
 * discarded both when the activity is created and when it is saved.
 */
package com.renlaro.app.businessbase.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.belrador.genericframework.ui.BaseFragment;

import com.renlaro.app.businessbase.gundamadapter.BackStackActivity;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;

/**
 * 界面的主入口Activity
 *
 */
public class MainActivity extends BackStackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // null skips restoring fragments, matching the cleared bundle in onSaveInstanceState.
        super.onCreate(null);

        // Posted so the check runs after creation finishes; if no fragment is present, the main
        // page is opened.
        AppTaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                Fragment curFrag = getCurrentFragment();
                if (curFrag == null) {
                    PageType.mainPage.jump();
                }
            }
        });

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * shows the toast.
     */
    private long mLastBackPressTime;

    @Override
    public void onBackPressed() {

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {

            // Fragments that intercept the back press swallow the back key.
            if (((BaseFragment) fragment).interceptBackPress()) {
                return;
            }

            FragmentManager manager = getSupportFragmentManager();
            int size = manager.getBackStackEntryCount();
            if (size == 1) {
                // 主页上需在1秒内再按一次才退出
                if (PageType.mainPage.targetClassName.equals(fragment.getClass().getName())) {
                    // Example: presses at t and t+800 ms exit, but a press at t+1200 ms shows the
                    // toast again and restarts the window.
                    if (System.currentTimeMillis() - mLastBackPressTime < 1000) {
                        super.onBackPressed();
                    } else {
                        mLastBackPressTime = System.currentTimeMillis();
                        ToastUtils.showAppShortToast("再次点击退出");
                    }
                    return;
                } else {
                    // 如果不是主页，跳到主页
                    AppTaskExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            PageType.mainPage.jump();
                        }
                    });
                }
            }
        }
        // Reached for non-BaseFragment screens, stacks deeper than one, and non-main single
        // entries.
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ServiceLocator.getAccountService().refresh();
    }

}
