package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import java.nio.charset.Charset;

/**
 * Reads the text kept in an APK's zip comment (a url to open on first start); null when the APK
 * has no comment or can't be read.
 */
public class ApkCommentReader {

    public static String readComment(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        try {
            byte[] comment = ZipCommentUtil.readComment(apkPath);
            return comment == null ? null : new String(comment, Charset.forName("UTF-8")).trim();
        } catch (Exception e) {
            LogFacade.warnObject(e);
            return null;
        }
    }
}
