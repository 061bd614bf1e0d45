/*
 * Converts a throwable and its cause chain into one string. It returns null for null input or when
 * writing fails.
 */
package com.renlaro.app.libraries.channel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class StackTraceUtils {

    public static String stackTraceToString(Throwable e) {
        if (e == null) {
            return null;
        }

        String exceptionString = null;

        try {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            // printStackTrace already prints each cause as a "Caused by" section, so the loop
            // below appends each cause's trace again in full.
            e.printStackTrace(printWriter);
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            exceptionString = writer.toString();
            printWriter.close();
            writer.close();
        } catch (Exception ignored) {
        }
        return exceptionString;
    }
}
