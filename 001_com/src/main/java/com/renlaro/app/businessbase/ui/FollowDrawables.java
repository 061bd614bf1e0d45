package com.renlaro.app.businessbase.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

import com.renlaro.app.businessbase.R;
import com.renlaro.app.libraries.channel.DensityUtil;

/**
 * Backgrounds of the follow button: filled while not followed, muted once followed.
 */
class FollowDrawables {

    static Drawable createFollowDrawable(Context context) {
        return rounded(context, ContextCompat.getColor(context, R.color.color_main_blue));
    }

    static Drawable createFollowedDrawable(Context context) {
        return rounded(context, ContextCompat.getColor(context, R.color.shell_tab_inactive));
    }

    private static Drawable rounded(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dp2px(context, 12));
        drawable.setColor(color);
        return drawable;
    }
}
