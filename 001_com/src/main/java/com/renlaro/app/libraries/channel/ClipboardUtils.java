/*
 * Copies non-empty text to the clipboard through a ClipboardHelper built on the Application
 * context; null or empty text is ignored.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

/**
 * 剪切板功能
 */
public class ClipboardUtils {
    /**
     * 复制内容到剪切板
     */
    public static void copyToClipboard(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        ClipboardHelper.create(AppContext.getInstance().getApplication()).setText(text);
    }
}
