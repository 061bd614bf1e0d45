package com.renlaro.app.main.view.bottomnavigation;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A badge shown on a bottom bar tab. It keeps a weak reference to the badge view of the tab it
 * is bound to; setters reach that view only while it is alive.
 */
public abstract class BadgeItem {

    private int gravity = Gravity.TOP | Gravity.END;

    private boolean hidden = false;

    private WeakReference<TextView> textViewRef;

    abstract BadgeItem asBadgeItem();

    /**
     * Pushes the item's stored values into the tab's badge view.
     */
    abstract void apply(BottomNavigationTab tab);

    public BadgeItem setGravity(int gravity) {
        this.gravity = gravity;
        if (isWeakReferenceValid()) {
            TextView textView = textViewRef.get();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
            params.gravity = gravity;
            textView.setLayoutParams(params);
        }
        return asBadgeItem();
    }

    public BadgeItem show(boolean animate) {
        hidden = false;
        if (isWeakReferenceValid()) {
            textViewRef.get().setVisibility(View.VISIBLE);
        }
        return asBadgeItem();
    }

    public BadgeItem hide() {
        hidden = true;
        if (isWeakReferenceValid()) {
            textViewRef.get().setVisibility(View.GONE);
        }
        return asBadgeItem();
    }

    public boolean isHidden() {
        return hidden;
    }

    void bindToTab(BottomNavigationTab tab) {
        textViewRef = new WeakReference<TextView>(tab.badgeView);
        tab.badgeView.clearPrevious();
        apply(tab);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tab.badgeView.getLayoutParams();
        params.gravity = gravity;
        tab.badgeView.setLayoutParams(params);
        tab.badgeView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    WeakReference<TextView> getTextView() {
        return textViewRef;
    }

    boolean isWeakReferenceValid() {
        return textViewRef != null && textViewRef.get() != null;
    }
}
