package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks what kind of account name was typed: a mainland mobile number, any eleven-digit number or
 * an e-mail address; the last is the other name shown masked.
 */
public class AccountValidator {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern PHONE_NUMBER = Pattern.compile("^\\d{11}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isMobile(String text) {
        return !TextUtils.isEmpty(text) && MOBILE.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && PHONE_NUMBER.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text).matches();
    }

    public static boolean isSensitiveName(String text) {
        return isEmail(text);
    }
}
