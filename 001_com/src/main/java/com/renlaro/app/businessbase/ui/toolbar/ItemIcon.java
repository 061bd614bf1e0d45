/*
 * Clickable toolbar icon of fixed width. It shows an image resource unscaled and in the middle of
 * its slot, and runs the supplied listener when tapped.
 */
package com.renlaro.app.businessbase.ui.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaro.app.libraries.channel.DensityUtil;

@SuppressLint("AppCompatCustomView")
public class ItemIcon extends ImageView implements ToolbarItem {
    public ItemIcon(Context context, int iconRes, OnClickListener onClickListener) {
        super(context);
        setImageResource(iconRes);
        // CENTER draws the image at its own size without scaling, cropping it if it is larger than
        // the slot.
        setScaleType(ScaleType.CENTER);
        setOnClickListener(onClickListener);
    }

    /**
     * This constructor sets no image and no listener, so the item is blank until they are set on
     * it.
     */
    public ItemIcon(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LinearLayout.LayoutParams getBarLayoutParam() {
        // The slot is 40dp wide, converted to pixels for the current density, and it fills the
        // bar's height.
        return new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 40f), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setTransparent(float factor) {

    }

    @Override
    public View getView() {
        return this;
    }
}
