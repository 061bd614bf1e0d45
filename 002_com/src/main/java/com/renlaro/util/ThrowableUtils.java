/*
 * Finds the last throwable in a cause chain and gives a one-line text of its class and message.
 */
package com.renlaro.util;

public class ThrowableUtils {

  public static Throwable getRootCause(Throwable t) {
    if (t != null) {
      while (t.getCause() != null) {
        t = t.getCause();
      }
    }
    return t;
  }

  public static String describe(Throwable e) {
    Throwable t = getRootCause(e);
    // A null input gives the text "null error".
    return t == null ? "null error" : t.getClass() + ", " + t.getMessage();
  }
}
