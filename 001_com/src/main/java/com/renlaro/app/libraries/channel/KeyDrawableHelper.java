/*
 * Chooses background drawable resources for on-screen keys and recolours bitmap pixels inside
 * drawables. getKeyDrawable maps a key code string to a resource id, giving direction keys,
 * shoulder buttons and mouse codes their own art and every other code the default. Recolouring
 * runs from a StateListDrawable through each of its state drawables down to the bitmap, where
 * pixels of one exact ARGB colour are overwritten with another in place. The state-list step
 * reaches two non-public methods by reflection and caches them in static fields shared by all
 * calls.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class KeyDrawableHelper {

    /**
     * Looked up through getDeclaredMethod on the class of the first drawable passed, then reused
     * by every later call; getDeclaredMethod finds only methods declared on that exact class.
     */
    private static Method getStateCountMethod;
    private static Method getStateDrawableMethod;

    /**
     * 获取键盘按键背景资源
     * @param keyCodeName 按键keycode名称
     * @param useTextBackground 是否使用Text样式的按键背景
     * @return drawable resId
     */
    public static int getKeyDrawable(String keyCodeName, boolean useTextBackground) {
        // Default result, kept for an empty name, a name containing 'x' and any code no case below
        // picks out.
        int keyBgResId = R.drawable.cloudgame_keyboard_normal_btn;
        // A null name throws NullPointerException here.
        if (keyCodeName.isEmpty()) {
            return keyBgResId;
        }

        // Names containing a lowercase x skip number parsing and take the default.
        if (keyCodeName.contains("x")) {
            keyBgResId = R.drawable.cloudgame_keyboard_normal_btn;
        } else {
            // Any other non-numeric name makes Integer.valueOf throw NumberFormatException, which
            // escapes the method.
            switch (Integer.valueOf(keyCodeName)) {
                // 0 - 9
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    keyBgResId = R.drawable.cloudgame_keyboard_normal_btn;
                    break;

                // UP
                case 19:
                    // Only the direction keys in these cases and the mouse codes in the default
                    // branch depend on useTextBackground; 19 with true gives
                    // kb_direction_up_text_bg.
                    keyBgResId = useTextBackground ?
                            R.drawable.kb_direction_up_text_bg :
                            R.drawable.kb_direction_up_bg;
                    break;
                // DOWN
                case 20:
                    keyBgResId = useTextBackground ?
                            R.drawable.kb_direction_down_text_bg :
                            R.drawable.kb_direction_down_bg;
                    break;
                // LEFT
                case 21:
                    keyBgResId = useTextBackground ?
                            R.drawable.kb_direction_left_text_bg :
                            R.drawable.kb_direction_left_bg;
                    break;
                // RIGHT
                case 22:
                    keyBgResId = useTextBackground ?
                            R.drawable.kb_direction_right_text_bg :
                            R.drawable.kb_direction_right_bg;
                    break;
                // A - Z 及其它键盘按键
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                    // Many groups resolve to the same default id that unmatched codes get; the
                    // result would be identical if these cases were absent.
                    keyBgResId = R.drawable.cloudgame_keyboard_normal_btn;
                    break;
                case 68:
                case 69:
                    keyBgResId = R.drawable.cloudgame_keyboard_normal_btn;
                    break;
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                    keyBgResId = R.drawable.cloudgame_keyboard_normal_btn;
                    break;

                // A B
                case 96:
                case 97:
                    keyBgResId = R.drawable.cloudgame_keyboard_normal_btn;
                    break;
                // X Y
                case 99:
                case 100:
                    keyBgResId = R.drawable.cloudgame_keyboard_normal_btn;
                    break;
                // L1
                case 102:
                    // Codes 102 to 105 each get their own shoulder-button background, and
                    // useTextBackground is ignored for them.
                    keyBgResId = R.drawable.cloudgame_btn_l1_bg;
                    break;
                // R1
                case 103:
                    keyBgResId = R.drawable.cloudgame_btn_r1_bg;
                    break;
                // L2
                case 104:
                    keyBgResId = R.drawable.cloudgame_btn_l2_bg;
                    break;
                // R2
                case 105:
                    keyBgResId = R.drawable.cloudgame_btn_r2_bg;
                    break;
                case 106:
                case 107:
                    keyBgResId = R.drawable.cloudgame_keyboard_normal_btn;
                    break;
                case 108:
                case 109:
                    keyBgResId = R.drawable.cloudgame_keyboard_normal_btn;
                    break;
                case 111:
                case 112:
                case 113:
                case 114:
                case 115:
                    keyBgResId = R.drawable.cloudgame_keyboard_normal_btn;
                    break;
                case 131:
                case 132:
                case 133:
                case 134:
                case 135:
                case 136:
                case 137:
                case 138:
                case 139:
                case 140:
                case 141:
                case 142:
                case 143:
                case 144:
                case 145:
                case 146:
                case 147:
                case 148:
                case 149:
                case 150:
                case 151:
                case 152:
                case 153:
                case 154:
                case 155:
                case 156:
                case 157:
                    keyBgResId = R.drawable.cloudgame_keyboard_normal_btn;
                    break;
                case 66:
                case 81:
                case 160:
                case 171:
                    keyBgResId = R.drawable.cloudgame_keyboard_normal_btn;
                    break;

                // Numeric codes with no case land here, and only 303 to 307 get mouse art, matched
                // against the original string; "0303" parses to 303 but fails the string match and
                // takes the default.
                default:
                    // 鼠标按键按原始字符串匹配
                    if (TextUtils.equals("303", keyCodeName)) {
                        // 鼠标中键
                        keyBgResId = useTextBackground ?
                                R.drawable.cloudgame_btn_mouse_middle_selector_text :
                                R.drawable.cloudgame_btn_mouse_middle_selector;
                    } else if (TextUtils.equals("304", keyCodeName)) {
                        // 鼠标左键
                        keyBgResId = useTextBackground ?
                                R.drawable.cloudgame_btn_mouse_left_selector_text :
                                R.drawable.cloudgame_btn_mouse_left_selector;
                    } else if (TextUtils.equals("305", keyCodeName)) {
                        // 鼠标右键
                        keyBgResId = useTextBackground ?
                                R.drawable.cloudgame_btn_mouse_right_selector_text :
                                R.drawable.cloudgame_btn_mouse_right_selector;
                    } else if (TextUtils.equals("306", keyCodeName)) {
                        // 鼠标中键上滑
                        keyBgResId = useTextBackground ?
                                R.drawable.cloudgame_btn_mouse_middle_slideup_selector_text :
                                R.drawable.cloudgame_btn_mouse_middle_slideup_selector;
                    } else if (TextUtils.equals("307", keyCodeName)) {
                        // 鼠标中键下滑
                        keyBgResId = useTextBackground ?
                                R.drawable.cloudgame_btn_mouse_middle_slidedown_selector_text :
                                R.drawable.cloudgame_btn_mouse_middle_slidedown_selector;
                    } else {
                        keyBgResId = R.drawable.cloudgame_keyboard_normal_btn;
                    }
                    break;
            }
        }

        return keyBgResId;
    }

    /**
     * 替换图片TextColor
     * @param drawable drawable
     * @param replaceColor 需要重新设置的颜色
     */
    public static void replaceStateListColors(Context context, StateListDrawable drawable,
                                              @ColorInt int replaceColor, @ColorInt int ignoreColor, boolean isSwap)
            throws Throwable {
        // The lookups run only while the cached fields are null; a failed lookup or invocation
        // propagates out as the declared Throwable.
        if (getStateCountMethod == null) {
            getStateCountMethod = drawable.getClass().getDeclaredMethod("getStateCount");
        }
        if (getStateDrawableMethod == null) {
            getStateDrawableMethod = drawable.getClass().getDeclaredMethod("getStateDrawable", int.class);
        }
        // getStateCount gives how many state entries the list holds; each index from 0 upward is
        // fetched and recoloured in turn.
        int count = (Integer) getStateCountMethod.invoke(drawable);
        for (int i = 0; i < count; i++) {
            // Every state drawable must be a BitmapDrawable; any other type throws
            // ClassCastException and stops the loop, leaving earlier entries already changed.
            BitmapDrawable drawableItem = (BitmapDrawable) getStateDrawableMethod.invoke(drawable, i);
            // The bitmap is changed in place, so any other drawable sharing the same bitmap shows
            // the new colours too.
            replaceDrawableColors(context, drawableItem, replaceColor, ignoreColor, isSwap);
        }
    }

    /**
     * 替换图片TextColor
     * @param drawable drawable
     * @param replaceColor 需要重新设置的颜色
     */
    public static void replaceDrawableColors(Context context, BitmapDrawable drawable,
                                             @ColorInt int replaceColor, @ColorInt int ignoreColor, boolean isSwap) {
        // A BitmapDrawable with no bitmap is left untouched.
        Bitmap targetBmp = drawable.getBitmap();
        if (targetBmp == null) {
            return;
        }
        replaceBitmapColors(context, targetBmp, replaceColor, ignoreColor, isSwap);
    }

    /**
     * Compares each pixel's four channels exactly against one colour and writes the other, with
     * isSwap choosing the direction: false turns ignoreColor pixels into replaceColor, true turns
     * replaceColor pixels into ignoreColor.
     */
    public static void replaceBitmapColors(Context context, Bitmap targetBmp,
                                           @ColorInt int replaceColor, @ColorInt int ignoreColor, boolean isSwap) {

        targetBmp.getConfig();
        int bmpWidth = targetBmp.getWidth();
        int bmpHeight = targetBmp.getHeight();
        // One int per pixel in row-major order; a stride equal to the width packs the rows with no
        // gaps between them.
        int[] pixels = new int[bmpWidth * bmpHeight];
        targetBmp.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
        for (int i = 0; i < pixels.length; i++) {
            if (isSwap) {
                // Example: replaceColor 0xFFFF0000 and ignoreColor 0xFF000000 with isSwap true
                // turn opaque red pixels black, while red with alpha 0x80 does not match and
                // stays.
                if (Color.red(pixels[i]) == Color.red(replaceColor)
                && Color.green(pixels[i]) == Color.green(replaceColor)
                && Color.blue(pixels[i]) == Color.blue(replaceColor)
                && Color.alpha(pixels[i]) == Color.alpha(replaceColor)) {
                    // Rebuilding from the four channels gives the same int as the colour itself,
                    // so matched pixels become exactly that colour.
                    pixels[i] = Color.argb(
                            Color.alpha(ignoreColor), Color.red(ignoreColor),
                            Color.green(ignoreColor), Color.blue(ignoreColor)
                    );
                }
            } else if (Color.red(pixels[i]) == Color.red(ignoreColor)
                    && Color.green(pixels[i]) == Color.green(ignoreColor)
                    && Color.blue(pixels[i]) == Color.blue(ignoreColor)
                    && Color.alpha(pixels[i]) == Color.alpha(ignoreColor)) {
                pixels[i] = Color.argb(
                        Color.alpha(replaceColor), Color.red(replaceColor),
                        Color.green(replaceColor), Color.blue(replaceColor)
                );
            }
        }
        // setPixels needs a mutable bitmap; an immutable one throws IllegalStateException and
        // nothing is written back.
        targetBmp.setPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
    }

}
