package com.renlaro.app.businessbase.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.noober.background.drawable.DrawableCreator;
import com.renlaro.app.libraries.channel.DensityUtil;

/**
 * Backgrounds of the voice room's seat buttons: "start game" stands out in the main colour,
 * "apply for / take a seat" is the quieter block colour.
 */
public class ButtonDrawables {

    public static Drawable createStartButtonBackground(Context context) {
        return create(context, com.renlaro.app.R.color.color_main_blue);
    }

    public static Drawable createApplyButtonBackground(Context context) {
        return create(context, com.renlaro.app.R.color.color_block_1);
    }

    private static Drawable create(Context context, int colorRes) {
        return new DrawableCreator.Builder()
            .setShape(DrawableCreator.Shape.Rectangle)
            .setSolidColor(context.getResources().getColor(colorRes))
            .setCornersRadius(DensityUtil.dpToPx(context, 4))
            .build();
    }
}
