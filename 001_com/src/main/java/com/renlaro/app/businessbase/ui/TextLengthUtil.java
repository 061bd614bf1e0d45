package com.renlaro.app.businessbase.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters and length counting for single-line text inputs (names, passwords, nicknames).
 */
public class TextLengthUtil {

    /**
     * Length in characters (code points), so an emoji counts once.
     */
    public static int getTextLength(CharSequence text) {
        return text == null ? 0 : Character.codePointCount(text, 0, text.length());
    }

    /**
     * Keeps a single line: line breaks in typed or pasted text are dropped.
     */
    public static InputFilter createDefaultFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                if (text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
                    return null;
                }
                return text.replace("\n", "").replace("\r", "");
            }
        };
    }

    public static InputFilter textFilter() {
        return createDefaultFilter();
    }

    /**
     * Accepts digits only; any other inserted text is rejected whole.
     */
    public static InputFilter numberFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
    }

    /**
     * Caps the text at maxLength characters as counted by getTextLength.
     */
    public static InputFilter createLengthFilter(final int maxLength) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int kept = getTextLength(dest) - getTextLength(dest.subSequence(dstart, dend));
                int room = maxLength - kept;
                CharSequence inserted = source.subSequence(start, end);
                if (room <= 0) {
                    return "";
                }
                if (getTextLength(inserted) <= room) {
                    return null;
                }
                return inserted.subSequence(0, Character.offsetByCodePoints(inserted, 0, room));
            }
        };
    }
}
