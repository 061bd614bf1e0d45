package com.renlaro.app.main.view.bottomnavigation;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * One tab of the bottom bar: its active icon, title, inactive icon, active colour and badge.
 */
public class BottomNavigationItem {

    final Drawable activeIcon;
    final int titleRes;
    int inactiveIconRes;
    int activeColorRes;
    BadgeItem badgeItem;

    public BottomNavigationItem(Drawable activeIcon, @StringRes int titleRes) {
        this.activeIcon = activeIcon;
        this.titleRes = titleRes;
    }

    public BottomNavigationItem setInactiveIconResource(@DrawableRes int inactiveIconRes) {
        this.inactiveIconRes = inactiveIconRes;
        return this;
    }

    public BottomNavigationItem setActiveColorResource(@ColorRes int activeColorRes) {
        this.activeColorRes = activeColorRes;
        return this;
    }

    public BottomNavigationItem setBadgeItem(BadgeItem badgeItem) {
        this.badgeItem = badgeItem;
        return this;
    }
}
