/*
 * Clipboard access through a factory. create always returns the ClipData-based subclass, which
 * replaces the base class's text-only android.text.ClipboardManager calls. Each call fetches the
 * clipboard service from the stored context again.
 */
package com.renlaro.app.libraries.channel;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

public class ClipboardHelper {

    Context context;

    public static ClipboardHelper create(Context context) {
        // Because the subclass is always returned, the base implementations run only when
        // ClipboardHelper is constructed directly.
        return new ClipboardHelperApi11(context);
    }


    public ClipboardHelper(Context context) {
        this.context = context;
    }

    public void setText(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }


    public CharSequence getText() {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getText();
    }


    public boolean hasText() {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasText();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class ClipboardHelperApi11 extends ClipboardHelper {
        public ClipboardHelperApi11(Context context) {
            super(context);
        }

        @Override
        public void setText(CharSequence text) {
            try {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is stored as a plain-text clip with the fixed label "label". Any
                // exception is logged with a fixed message and leaves the clipboard unchanged.
                android.content.ClipData clip = android.content.ClipData.newPlainText("label", text);
                clipboard.setPrimaryClip(clip);
            } catch (Exception e) {
                LogFacade.errorObject("Clipboard is broken");
            }
        }

        @Override
        public CharSequence getText() {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = clipboard.getPrimaryClip();
            if (clip != null) {
                // Only the first item is read; its getText is null for non-text items such as
                // URIs, and hasText then reports false.
                android.content.ClipData.Item item = clip.getItemAt(0);
                if (item != null) {
                    return item.getText();
                }
            }
            return null;
        }

        @Override
        public boolean hasText() {
            // Reads the whole primary clip instead of asking the service, so it agrees with
            // getText.
            return getText() != null;
        }
    }

}
