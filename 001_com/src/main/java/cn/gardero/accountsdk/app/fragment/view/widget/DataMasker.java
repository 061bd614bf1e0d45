/*
 * Masks account strings for display. A phone number keeps its first four and last three digits
 * around four asterisks. An email address keeps its first two local-part characters and its
 * "@domain" tail, with asterisks in between. Any other string is returned unchanged.
 * MaskTransformation applies maskAccount as a TextView transformation, through one lazily created
 * shared instance.
 */
package cn.gardero.accountsdk.app.fragment.view.widget;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import com.renlaro.app.libraries.channel.AccountValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataMasker {
    static final Pattern EMAIL_PATTERN = Pattern.compile("(\\w{2})(\\w+)(\\w)(@\\w+\\.[a-z0-9A-Z]+(\\.[a-z0-9A-Z]+)?)");

    public static String maskAccount(String account) {
        if (AccountValidator.isPhoneNumber(account)) {
            // For example, "13812345678" becomes "1381****678".
            return account.replaceAll("(\\d{4})\\d{4}(\\d{3})", "$1****$2");
        } else if (AccountValidator.isEmail(account)) {
            Matcher matcher = EMAIL_PATTERN.matcher(account);
            if (matcher.find()) {
                return maskMiddle(account, matcher.group(1), matcher.group(4));
            }
            return account;
        } else {
            return account;
        }
    }

    private static String maskMiddle(String content, String start, String end) {
        if (content == null) {
            return "";
        }
        int startLen = start == null ? 0 : start.length();
        int endStarLen = end == null ? 0 : end.length();
        // The mask length is whatever lies between the kept head and tail. If it is zero or
        // negative, no asterisks are added.
        int maskLen = content.length() - startLen - endStarLen;

        StringBuilder builder = new StringBuilder(start);
        for (int i = 0; i < maskLen; ++i) {
            builder.append("*");
        }

        return builder.append(end).toString();
    }

    public static class MaskTransformation implements TransformationMethod {

        public static MaskTransformation getInstance() {
            return Holder.INSTANCE;
        }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Masking runs each time the view asks for its display text; the underlying text is
            // unchanged.
            return DataMasker.maskAccount(source.toString());
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {

        }

        private MaskTransformation() {

        }

        /**
         * The holder class is not loaded until getInstance first reads INSTANCE, so the instance
         * is created lazily without locking.
         */
        private static final class Holder {
            private static MaskTransformation INSTANCE = new MaskTransformation();
        }
    }
}
