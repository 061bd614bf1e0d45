/*
 * Writes messages to the Android log under one tag, but only after setEnabled(true), while every
 * message is also passed to LogBuffer, whether or not output is enabled.
 */
package com.renlaro.util;

import android.util.Log;

public class Logger {

  private static boolean enabled = false;

  private static final LogBuffer buffer = new LogBuffer();

  /**
   * With no args the text is returned as is, so a '%' in it is never treated as a format code; a
   * bad pattern logs a warning and returns the raw text.
   */
  private static String format(String msg, Object... args) {
    if (msg == null) {
      return "";
    }
    if (args == null || args.length <= 0) {
      return msg;
    }
    try {
      return String.format(msg, args);
    } catch (Exception e) {
      Log.w("CloudGame", e);
      return msg;
    }
  }

  public static void debug(Object msg, Object... args) {
    if (enabled) {
      Log.d("CloudGame", Logger.formatMessage(msg, args));
    }
    buffer.append("D", msg, args);
  }

  public static void setEnabled(boolean enable) {
    enabled = enable;
  }

  public static void info(Object msg, Object... args) {
    if (enabled) {
      Log.i("CloudGame", Logger.formatMessage(msg, args));
    }
    buffer.append("I", msg, args);
  }

  public static void warn(Object msg, Object... args) {
    if (enabled) {
      // A Throwable is handed to the platform log so its stack trace is printed.
      if (msg instanceof Throwable) {
        Log.w("CloudGame", "", (Throwable) msg);
      } else {
        Log.w("CloudGame", Logger.formatMessage(msg, args));
      }
    }
    buffer.append("W", msg, args);
  }

  public static void error(Object msg, Object... args) {
    if (enabled) {
      if (msg instanceof Throwable) {
        Log.e("CloudGame", "", (Throwable) msg);
      } else {
        Log.e("CloudGame", Logger.formatMessage(msg, args));
      }
    }
    buffer.append("E", msg, args);
  }

  /**
   * A null msg becomes an empty string, and any other object is turned into text with toString.
   */
  public static String formatMessage(Object msg, Object... args) {
    return format(msg == null ? "" : msg.toString(), args);
  }

}
