/*
 * Opens raw resources as streams and reads a whole raw resource into a String, returning an empty
 * string when anything fails.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.RawRes;

import java.io.IOException;
import java.io.InputStream;

/**
 * Raw 资源工具
 */
public class ResourceStreams {

    /**
     * 访问 res/raw 中的资源
     *
     * @param context 上下文
     * @param resId   资源ID
     */
    public static InputStream openRawStream(Context context, @RawRes int resId) throws Resources.NotFoundException {
        // The caller owns the returned stream and must close it; an unknown id throws
        // Resources.NotFoundException.
        InputStream is = null;
        is = context.getResources().openRawResource(resId);
        return is;
    }

    public static String readRawText(Context context, @RawRes int resId) {
        InputStream inputStream = null;
        try {
            inputStream = openRawStream(context, resId);
            // The buffer is sized by available() and filled with a single read, then decoded with
            // the platform default charset, UTF-8 on Android; the finally block closes the stream
            // on both paths.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            return new String(bytes);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return "";
    }

}
