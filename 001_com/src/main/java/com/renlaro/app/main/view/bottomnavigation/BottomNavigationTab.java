package com.renlaro.app.main.view.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.libraries.channel.DensityUtil;

/**
 * The view of one tab: icon over title, with the badge view in the top corner.
 */
class BottomNavigationTab extends FrameLayout {

    final BottomNavigationItem item;
    final ImageView iconView;
    final TextView titleView;
    final BadgeTextView badgeView;

    BottomNavigationTab(Context context, BottomNavigationItem item) {
        super(context);
        this.item = item;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        int iconSize = DensityUtil.dpToPx(context, 24);
        iconView = new ImageView(context);
        column.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        titleView = new TextView(context);
        titleView.setText(item.titleRes);
        titleView.setTextSize(11);
        column.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        badgeView = new BadgeTextView(context);
        badgeView.setTextSize(9);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setVisibility(GONE);
        addView(badgeView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setSelectedState(false);
    }

    void setSelectedState(boolean selected) {
        setSelected(selected);
        Drawable icon = selected || item.inactiveIconRes == 0
                ? item.activeIcon : ContextCompat.getDrawable(getContext(), item.inactiveIconRes);
        iconView.setImageDrawable(icon);
        if (selected && icon instanceof Animatable) {
            ((Animatable) icon).start();
        }
        titleView.setTextColor(selected && item.activeColorRes != 0
                ? ContextCompat.getColor(getContext(), item.activeColorRes) : Color.GRAY);
    }
}
