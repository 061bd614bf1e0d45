/*
 * Soft keyboard built on KeyboardView with a letter layout and a symbol layout loaded from XML,
 * each as wide as the display and 178dp tall. The view is its own action listener: onPress
 * vibrates and onKey turns key codes into layout switches, hide, delete, enter or case toggling.
 * Any other code is sent to KeyboardListener.onChar as the label of the matching key in the
 * current layout. Caps lock works by rewriting the letter layout's labels in place, so the typed
 * case follows what the keys show.
 */
package com.renlaro.handle.view;

import com.renlaro.app.libraries.channel.R;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Vibrator;
import android.util.AttributeSet;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.LogFacade;

import java.util.List;

// 自定义键盘View
public class PasswordKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {
    // 常量
    public final static String    TAG      = "CustomKeyboardView";
    public final static String    greeting = "hi";
    private Keyboard              symbolKeyboard; // 符号
    private Keyboard letterKeyboard;    // 字母
    /**
     * Must be updated together with setKeyboard, because getKeyLabel searches this layout and not
     * the one on screen.
     */
    private Keyboard currentKeyboard; // 当前键盘

    /**
     * Affects only the letter layout's labels; since onChar sends labels, the case of typed
     * letters follows it.
     */
    public boolean                capsLock = false;

    public interface KeyboardListener {
        void onEnter();

        void onChar(String ch);

        void onHide();

        void onDelete(String bs);
    }

    private KeyboardListener keyListener;

    public PasswordKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 初始化两个键盘
        initKeyboards();

    }

    public PasswordKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKeyboards();
    }

    private void initKeyboards() {
        letterKeyboard = new Keyboard(getContext(), R.xml.land_password_keyboard_letter, 0, DensityUtil.getDisplayWidth(getContext()), DensityUtil.dpToPx(getContext(), 178));
        // 符号键盘
        symbolKeyboard = new Keyboard(getContext(), R.xml.land_password_keyboard_symbol, 0, DensityUtil.getDisplayWidth(getContext()), DensityUtil.dpToPx(getContext(), 178));


        currentKeyboard = letterKeyboard;
        // Labels are set to lower case before the letter layout is first shown, and the case key
        // gets its upper-case label.
        applyCase(capsLock);
        setKeyboard(letterKeyboard);
        setOnKeyboardActionListener(this);
    }

    public void setOnKeyboardListener(KeyboardListener actionListener) {
        keyListener = actionListener;
    }

    /**
     * Returns the label of the first key whose primary code (codes[0]) matches, "" when there is
     * no layout, no keys or no match, and null for a matching key with no label.
     */
    public String getKeyLabel(int primaryCode) {
        if (currentKeyboard == null) {
            return "";
        }

        List<Keyboard.Key> keys = currentKeyboard.getKeys();
        if (keys == null || keys.isEmpty()) {
            return "";
        }

        for (Keyboard.Key key : keys) {
            // For example, a key whose codes start with 97 returns its label, upper-cased while
            // capsLock is on.
            if (key.codes.length > 0 && key.codes[0] == primaryCode) {
                return (String) key.label;
            }
        }

        return "";
    }

    @Override
    public void onPress(int primaryCode) {
        vibrate();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        LogFacade.debugObject("onKey primaryCode = " + primaryCode);
        String name = getKeyLabel(primaryCode);
        LogFacade.debugObject("onKey name = " + name);
        // 200 and 201 switch layouts, 202 asks to hide, 4 reports a delete, 62 is dropped, 66
        // triggers onEnter and 115 toggles case; codes are compared before the label is used.
        switch (primaryCode) {

            case 200://切换至符号写
                currentKeyboard = symbolKeyboard;
                setKeyboard(symbolKeyboard);
                // The new layout is redrawn after the switch.
                invalidateAllKeys();
                break;
            case 201://切换至字母写
                currentKeyboard = letterKeyboard;
                setKeyboard(letterKeyboard);
                invalidateAllKeys();
                break;
            case 202://隐藏键盘
                if (keyListener != null) {
                    keyListener.onHide();
                }
                break;

            case 4:
                if (keyListener != null) {
                    keyListener.onDelete("bs");
                }
                break;
            // Kept out of the default branch so this code never reaches onChar.
            case 62: // 不处理
                break;
            case 66:
                if (keyListener != null) {
                    keyListener.onEnter();
                }
                break;
            case 115:
                // 切换大小写
                capsLock = !capsLock;
                applyCase(capsLock);
                // Labels changed in place, so every key is redrawn to show the new case.
                invalidateAllKeys();
                break;
            // Any other code is sent as its label, so a code with no matching key sends "".
            default:
                // 全部当文字处理
                if (keyListener != null) {
                    keyListener.onChar(name);
                }
                break;
        }
    }

    // 大小写切换
    private void applyCase(boolean capsLock) {
        // Only the letter layout is rewritten; symbol labels never change. The case key is
        // relabelled to name the other mode.
        List<Keyboard.Key> keys = letterKeyboard.getKeys();
        if (capsLock) {
            for (Keyboard.Key key : keys) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                }
                // Expects every key in the letter layout to have at least one code.
                if (key.codes[0] == 115) {
                    key.label = "小写";
                }
            }
        } else {
            for (Keyboard.Key key : keys) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                }
                if (key.codes[0] == 115) {
                    key.label = "大写";
                }
            }
        }
    }

    /**
     * A substring test against the alphabet: "A" gives true, "1" false, "abc" true but "ac" false.
     */
    private boolean isLetter(String str) {
        String wordstr = "abcdefghijklmnopqrstuvwxyz";
        if (wordstr.contains(str.toLowerCase())) {
            return true;
        }
        return false;
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // A 50 ms buzz on every key press, skipped when there is no vibrator service.
            vibrator.vibrate(50);
        }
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

}
