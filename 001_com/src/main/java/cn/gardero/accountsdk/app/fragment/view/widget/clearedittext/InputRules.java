/*
 * Static factories that build anonymous InputRule instances for password length, password
 * confirmation and non-blank text. Each returns null instead of a rule when a required argument is
 * null. The rules report through the given callback when ClearEditText.isValid calls validate.
 */
package cn.gardero.accountsdk.app.fragment.view.widget.clearedittext;

import android.text.TextUtils;

/**
 * 静态工厂
 */

public class InputRules {

    /**
     * password 长度
     */

    public static InputRule passwordLength(InputRule.Callback callback) {
        if (callback == null) {
            return null;
        }

        return new InputRule(callback) {

            @Override
            public boolean isInvalid(CharSequence text) {
                // Empty text passes, so this rule only limits length: 5 or 13 characters fail,
                // while 6 and 12 pass.
                return !TextUtils.isEmpty(text) && (text.length() < 6 || text.length() > 12);
            }

            @Override
            public CharSequence getMessage() {
                return "密码由6-12位字母、数字、符号组合";
            }
        };
    }

    /**
     * 两次输入的 password 是否一致
     */

    public static InputRule passwordMatch(final ClearEditText password, InputRule.Callback callback) {
        if (callback == null || password == null) {
            return null;
        }

        return new InputRule(callback) {

            @Override
            public boolean isInvalid(CharSequence text) {
                // Reads the other field's text at validation time, so later edits to it are seen.
                // The rule passes while either field is empty and fails only when both are
                // non-empty and different.
                String pw = password.getText().toString();
                return !TextUtils.isEmpty(pw) && !TextUtils.isEmpty(text.toString()) && !pw.equals(text.toString());
            }

            @Override
            public CharSequence getMessage() {
                return "两次输入密码不一致！";
            }
        };
    }

    public static InputRule requireNonBlank(InputRule.Callback callback) {
        if (callback == null) {
            return null;
        }

        return new InputRule(callback) {

            @Override
            public boolean isInvalid(CharSequence text) {
                // The text is trimmed first, so "   " fails just like empty text; null text also
                // fails.
                String value = text != null ? text.toString().trim() : null;
                return TextUtils.isEmpty(value);
            }

            @Override
            public CharSequence getMessage() {
                return "";
            }
        };
    }

}
