/*
 * Describes a text badge: a rectangle GradientDrawable background with corner radius, fill and
 * border, plus a text color and the text itself. Each color can come from a resource id, a hex
 * string or a plain int, tried in that order of priority. Setters store the value and, when
 * isWeakReferenceValid() reports the badge TextView reachable, update just the affected part of
 * it. apply(tab) writes the background, text color and text onto the tab's badge view in one pass,
 * using the tab's Context.
 */
package com.renlaro.app.main.view.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.renlaro.app.main.R;

public class TextBadgeItem extends BadgeItem {

    private int backgroundRes;

    private String backgroundColorHex;

    /**
     * Fallback fill, used only when neither backgroundRes nor backgroundColorHex is set.
     */
    private int backgroundColor = Color.RED;

    private int textColor = Color.WHITE;

    private int textColorRes;

    private String textColorHex;

    private CharSequence text;

    private int borderColorRes;

    private String borderColorHex;

    private int borderColor = Color.WHITE;

    /**
     * Stroke width in pixels, passed as-is to setStroke together with the resolved border color.
     */
    private int borderWidth = 0;

    /**
     * Negative means the badge_corner_radius dimension is used, so the -1 default picks that
     * resource, while 0 gives square corners.
     */
    private int cornerRadius = -1;

    @Override
    BadgeItem asBadgeItem() {
        return self();
    }

    public TextBadgeItem setBackgroundRes(@ColorRes int backgroundRes) {
        this.backgroundRes = backgroundRes;
        updateBackground();
        return this;
    }

    public TextBadgeItem setBackgroundColorHex(@Nullable String backgroundColorHex) {
        this.backgroundColorHex = backgroundColorHex;
        updateBackground();
        return this;
    }

    public TextBadgeItem setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        updateBackground();
        return this;
    }

    public TextBadgeItem setTextColorRes(@ColorRes int textColorRes) {
        this.textColorRes = textColorRes;
        updateTextColor();
        return this;
    }

    public TextBadgeItem setTextColorHex(@Nullable String textColorHex) {
        this.textColorHex = textColorHex;
        updateTextColor();
        return this;
    }

    public TextBadgeItem setTextColor(int textColor) {
        this.textColor = textColor;
        updateTextColor();
        return this;
    }

    /**
     * The value is always stored, but null or empty text is not pushed to the view, which keeps
     * its current text until apply() runs.
     */
    public TextBadgeItem setText(@Nullable CharSequence text) {
        this.text = text;
        if (isWeakReferenceValid()) {
            TextView tv = getTextView().get();
            if (!TextUtils.isEmpty(text)) {
                tv.setText(text);
            }
        }
        return this;
    }

    public TextBadgeItem setCount(int badge) {
        // Counts 1 to 99 show as digits and counts above 99 as a three-dot string; zero or
        // negative counts change nothing. For example, 150 shows the dots and 0 keeps the previous
        // text.
        if (badge > 0) {
            setText(badge > 99 ? "···" : String.valueOf(badge));
        }
        return this;
    }

    public TextBadgeItem setBorderColorRes(@ColorRes int borderColorRes) {
        this.borderColorRes = borderColorRes;
        updateBackground();
        return this;
    }

    public TextBadgeItem setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateBackground();
        return this;
    }

    public TextBadgeItem setBorderColorHex(@Nullable String borderColorHex) {
        this.borderColorHex = borderColorHex;
        updateBackground();
        return this;
    }

    public TextBadgeItem setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        updateBackground();
        return this;
    }

    public TextBadgeItem setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        updateBackground();
        return this;
    }

    TextBadgeItem self() {
        return this;
    }

    @Override
    void apply(BottomNavigationTab tab) {
        Context context = tab.getContext();

        GradientDrawable gradientDrawable = buildBackground(context);
        tab.badgeView.setBackgroundDrawable(gradientDrawable);
        tab.badgeView.setTextColor(resolveTextColor(context));
        tab.badgeView.setText(getText());
    }

    // private

    private int resolveBackgroundColor(Context context) {
        if (backgroundRes != 0) {
            return ContextCompat.getColor(context, backgroundRes);
        } else if (!TextUtils.isEmpty(backgroundColorHex)) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse; that
            // propagates out of any setter that rebuilds the background.
            return Color.parseColor(backgroundColorHex);
        }
        return backgroundColor;
    }

    private int resolveTextColor(Context context) {
        if (textColorRes != 0) {
            return ContextCompat.getColor(context, textColorRes);
        } else if (!TextUtils.isEmpty(textColorHex)) {
            return Color.parseColor(textColorHex);
        }
        return textColor;
    }

    private CharSequence getText() {
        return text;
    }

    private int resolveBorderColor(Context context) {
        if (borderColorRes != 0) {
            return ContextCompat.getColor(context, borderColorRes);
        } else if (!TextUtils.isEmpty(borderColorHex)) {
            return Color.parseColor(borderColorHex);
        }
        return borderColor;
    }

    private int getBorderWidth() {
        return borderWidth;
    }

    private int resolveCornerRadius(Context context) {
        // Any negative value, not just -1, selects the dimension resource, read as whole pixels.
        return cornerRadius < 0
            ? context.getResources().getDimensionPixelSize(R.dimen.badge_corner_radius)
            : cornerRadius;
    }

    private void updateBackground() {
        // Rebuilds the whole drawable rather than editing the old one, so every background, border
        // and corner setter funnels through here.
        if (isWeakReferenceValid()) {
            TextView tv = getTextView().get();
            GradientDrawable gradientDrawable = buildBackground(tv.getContext());
            tv.setBackgroundDrawable(gradientDrawable);
        }
    }

    private void updateTextColor() {
        if (isWeakReferenceValid()) {
            TextView tv = getTextView().get();
            tv.setTextColor(resolveTextColor(tv.getContext()));
        }
    }

    /**
     * Creates a fresh drawable on each call from the current fields; fill, border color and corner
     * radius all resolve against the given Context.
     */
    private GradientDrawable buildBackground(Context context) {
        int r = resolveCornerRadius(context);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(r);
        gradientDrawable.setColor(resolveBackgroundColor(context));
        gradientDrawable.setStroke(getBorderWidth(), resolveBorderColor(context));

        return gradientDrawable;
    }
}
