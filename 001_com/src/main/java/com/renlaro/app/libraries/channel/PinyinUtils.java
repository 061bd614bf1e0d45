package com.renlaro.app.libraries.channel;

import android.icu.text.Transliterator;

/**
 * Chinese characters to pinyin (without tone marks), on the system's ICU transliterator.
 */
public class PinyinUtils {

    private static Transliterator transliterator;

    public static boolean isChinese(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    public static synchronized String toPinyin(char c) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(String.valueOf(c)).trim();
    }
}
