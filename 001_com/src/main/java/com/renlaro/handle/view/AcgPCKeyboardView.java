/*
 * Shows an on-screen PC keyboard loaded from the land_keyboard XML, as wide as the screen and
 * 203.5 dp tall, and maps key codes back to key labels. init builds the keyboard and registers the
 * view as its own action listener, whose callbacks are all empty, so key events only reach code
 * that sets a different listener in its place. getKeyLabel reads the keyboard that init built.
 */
package com.renlaro.handle.view;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.renlaro.app.libraries.channel.DensityUtil;

import java.util.List;

public class AcgPCKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {

    private Keyboard keyboard;

    public AcgPCKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AcgPCKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Mode id 0 is passed to the Keyboard constructor, and the height is converted from dp to
        // px for the current density.
        keyboard = new Keyboard(getContext(), R.xml.land_keyboard, 0, DensityUtil.getScreenWidth(),
            DensityUtil.dpToPx(getContext(), 203.5f));
        setKeyboard(keyboard);
        setOnKeyboardActionListener(this);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    /**
     * Scans keys in layout order and returns the label of the first key whose primary code
     * matches; returns "" when the keyboard has no keys or nothing matches. A matching key with no
     * label set yields null, not "".
     */
    public String getKeyLabel(int code) {
        if (keyboard == null) {
            return "";
        }
        List<Keyboard.Key> keys = keyboard.getKeys();
        if (keys == null || keys.isEmpty()) {
            return "";
        }
        for (Keyboard.Key k: keys) {
            // Only codes[0] is compared, and keys with an empty codes array are skipped.
            if (k.codes.length > 0 && k.codes[0] == code) {
                return (String) k.label;
            }
        }
        return "";
    }
}
