/*
 * Hosts a stack of framework fragments and keeps their suspended state and visibility in step with
 * the fragment back stack. onCreate injects the background library, lays content out under a
 * transparent status bar and registers the activity as its own back-stack listener. On each
 * back-stack change the top BaseBizFragment is marked not suspended and the one beneath it
 * suspended. The top three entries are then shown and the fourth from the top hidden, in one
 * transaction. Activity results are also passed on to the share service.
 */
package com.renlaro.app.businessbase.gundamadapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.belrador.genericframework.ui.BaseFragment;
import cn.belrador.genericframework.ui.HostActivity;

import com.noober.background.BackgroundLibrary;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.LogFacade;

public class BackStackActivity extends HostActivity implements FragmentManager.OnBackStackChangedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BackgroundLibrary.inject(this);
        // The superclass receives null instead of the saved bundle, so no saved state reaches it.
        super.onCreate(null);
        initStatusBar();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_FULLSCREEN lets content extend under the status bar, and the transparent
            // color below makes the bar see-through.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flag);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onBackStackChanged() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        LogFacade.debugObject("hideFragment", new Object[]{String.format("onBackStackChanged activity=%s，backstack count=%d",
            getClass().getSimpleName(), count)});
        // visibility hook
        BaseFragment fragment = getBackStackFragment(count - 1);
        // The entry at count - 1 is treated as the top. With count 0 the index is -1,
        // getBackStackFragment returns null, and the method stops here.
        if (!(fragment instanceof BaseBizFragment)) {
            return;
        }
        BaseBizFragment brickFragment = (BaseBizFragment)fragment;
        if (brickFragment.isSuspended()) {
            brickFragment.setSuspended(false);
        }
        // With at least two entries, only the one just below the top (index count - 2) is
        // suspended; deeper entries keep their state.
        if (count > 1) {
            fragment = getBackStackFragment(count - 2);
            if (fragment instanceof BaseBizFragment) {
                brickFragment = (BaseBizFragment)fragment;
                if (!brickFragment.isSuspended()) {
                    brickFragment.setSuspended(true);
                }
            }
        }

        // Reached only when the top is a BaseBizFragment, because the early return above skips it
        // otherwise.
        updateFragmentVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share service gets each result after the superclass has handled it.
        ServiceLocator.getShareService().onActivityResult(this, requestCode, resultCode, data);

    }

    /**
     * Looks up by position in the fragment manager's list of added fragments. Returns null for an
     * out-of-range index, and also when the element is not a BaseFragment, since the failed cast
     * is caught and logged.
     */
    protected BaseFragment getBackStackFragment(int index) {
        int size = getSupportFragmentManager().getFragments().size();
        if (index < 0 || index >= size) {
            return null;
        }
        BaseFragment fragment = null;
        try {
            fragment = (BaseFragment)getSupportFragmentManager().getFragments().get(index);
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
        return fragment;
    }

    private void updateFragmentVisibility() {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        BaseFragment top = getBackStackFragment(backStackCount - 1);
        if (top == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Example: with 5 entries, indices 4, 3 and 2 are shown, index 1 is hidden and index 0 is
        // left untouched. With 2 entries, 1 and 0 are shown and hiddenIndex is -2, so nothing is
        // hidden.
        int SHOW_COUNT = 3;
        for (int i = 0; i < SHOW_COUNT; i++) {
            int showIndex = backStackCount - 1 - i;
            if (showIndex >= 0) {
                BaseFragment fragment = getBackStackFragment(showIndex);
                if (fragment != null) {
                    ft.show(fragment);
                }
            }
        }
        int hiddenIndex = backStackCount - 1 - SHOW_COUNT;
        if (hiddenIndex >= 0) {
            BaseFragment fragment = getBackStackFragment(hiddenIndex);
            if (fragment != null) {
                ft.hide(fragment);
            }
        }

        // The transaction is committed only while the activity is not finishing. It allows state
        // loss so a commit after onSaveInstanceState does not throw.
        if (!isFinishing()) {
            ft.commitAllowingStateLoss();
        }
    }

}
