package com.renlaro.app.libraries.channel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date, and local times written as "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

    public static Calendar now() {
        return Calendar.getInstance();
    }

    /**
     * The local time the text names, or null when it is not of that form.
     */
    public static Date parse(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
        } catch (Exception e) {
            return null;
        }
    }
}
