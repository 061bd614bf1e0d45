// Stand-in for the BackgroundLibrary's DrawableCreator (com.noober.background, not served): builds a
// GradientDrawable (solid or gradient fill, corners, stroke) and, when state drawables or text colours
// are given, a StateListDrawable / ColorStateList over them. Only the members the app calls.
package com.noober.background.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableCreator {

    public enum Shape {
        Rectangle
    }

    public static class Builder {
        private Integer solidColor;
        private int[] gradientColors;
        private int gradientAngle;
        private float[] corners;
        private Integer strokeColor;
        private float strokeWidth;
        private Drawable pressedDrawable;
        private Drawable unPressedDrawable;
        private Drawable enabledDrawable;
        private Drawable unEnabledDrawable;
        private Integer enabledTextColor;
        private Integer unEnabledTextColor;

        public Builder setShape(Shape shape) {
            return this;
        }

        public Builder setSolidColor(int color) {
            solidColor = color;
            return this;
        }

        public Builder setCornersRadius(float radius) {
            return setCornersRadius(radius, radius, radius, radius);
        }

        public Builder setCornersRadius(float bottomLeft, float bottomRight, float topLeft, float topRight) {
            corners = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
            return this;
        }

        public Builder setGradientColor(int startColor, int endColor) {
            gradientColors = new int[]{startColor, endColor};
            return this;
        }

        public Builder setGradientAngle(int angle) {
            gradientAngle = angle;
            return this;
        }

        public Builder setStrokeColor(int color) {
            strokeColor = color;
            return this;
        }

        public Builder setStrokeWidth(float width) {
            strokeWidth = width;
            return this;
        }

        public Builder setPressedDrawable(Drawable drawable) {
            pressedDrawable = drawable;
            return this;
        }

        public Builder setUnPressedDrawable(Drawable drawable) {
            unPressedDrawable = drawable;
            return this;
        }

        public Builder setEnabledDrawable(Drawable drawable) {
            enabledDrawable = drawable;
            return this;
        }

        public Builder setUnEnabledDrawable(Drawable drawable) {
            unEnabledDrawable = drawable;
            return this;
        }

        public Builder setEnabledTextColor(int color) {
            enabledTextColor = color;
            return this;
        }

        public Builder setUnEnabledTextColor(int color) {
            unEnabledTextColor = color;
            return this;
        }

        public Drawable build() {
            if (pressedDrawable != null || unPressedDrawable != null || enabledDrawable != null || unEnabledDrawable != null) {
                StateListDrawable states = new StateListDrawable();
                if (pressedDrawable != null) {
                    states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }
                if (unEnabledDrawable != null) {
                    states.addState(new int[]{-android.R.attr.state_enabled}, unEnabledDrawable);
                }
                if (enabledDrawable != null) {
                    states.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
                }
                if (unPressedDrawable != null) {
                    states.addState(new int[]{}, unPressedDrawable);
                }
                return states;
            }
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            if (gradientColors != null) {
                drawable.setColors(gradientColors);
                drawable.setOrientation(orientation(gradientAngle));
            } else if (solidColor != null) {
                drawable.setColor(solidColor);
            }
            if (corners != null) {
                drawable.setCornerRadii(corners);
            }
            if (strokeColor != null) {
                drawable.setStroke((int) strokeWidth, strokeColor);
            }
            return drawable;
        }

        public ColorStateList buildTextColor() {
            int enabled = enabledTextColor != null ? enabledTextColor : 0xFF000000;
            int disabled = unEnabledTextColor != null ? unEnabledTextColor : enabled;
            return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}}, new int[]{disabled, enabled});
        }

        private static GradientDrawable.Orientation orientation(int angle) {
            switch (((angle % 360) + 360) % 360) {
                case 45:
                    return GradientDrawable.Orientation.BL_TR;
                case 90:
                    return GradientDrawable.Orientation.BOTTOM_TOP;
                case 135:
                    return GradientDrawable.Orientation.BR_TL;
                case 180:
                    return GradientDrawable.Orientation.RIGHT_LEFT;
                case 225:
                    return GradientDrawable.Orientation.TR_BL;
                case 270:
                    return GradientDrawable.Orientation.TOP_BOTTOM;
                case 315:
                    return GradientDrawable.Orientation.TL_BR;
                default:
                    return GradientDrawable.Orientation.LEFT_RIGHT;
            }
        }
    }
}
