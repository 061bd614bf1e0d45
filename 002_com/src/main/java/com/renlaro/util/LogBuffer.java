/*
 * Keeps a bounded, process-wide, in-memory list of formatted log lines, each paired with its
 * timestamp, which Logger feeds through append. Buffering stays off until setMaxSize is given a
 * positive size, and drainTo hands over and empties everything collected so far.
 */
package com.renlaro.util;

import android.os.Process;
import android.util.Log;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LogBuffer {

  private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  /**
   * Oldest entries come first; every access goes through the class lock.
   */
  private static final List<Pair<Long, String>> entries = new LinkedList<>();

  /**
   * Zero means buffering is off and append stores nothing.
   */
  private static int maxSize = 0;

  /**
   * Negative sizes are clamped to 0, and a size of 0 also drops anything already buffered.
   */
  public synchronized static void setMaxSize(int size) {
    if (size < 0) {
      size = 0;
    }
    maxSize = size;
    if (size == 0) {
      entries.clear();
    }
  }

  public static void append(String level, Object message, Object... args) {
    if (maxSize <= 0) {
      return;
    }
    // Checked again under the lock because setMaxSize(0) may have run since the unlocked check
    // above.
    synchronized (LogBuffer.class) {
      if (maxSize <= 0) {
        entries.clear();
        return;
      }
      long time = System.currentTimeMillis();
      String content = message instanceof Throwable
          ? Log.getStackTraceString((Throwable) message) : Logger.formatMessage(message, args);
      // Trimming runs only once the list already exceeds maxSize, so it can hold maxSize + 1
      // entries; with maxSize 100, adding while 101 are held drops the 25 oldest.
      if (entries.size() > maxSize) {
        // dismiss 25%
        int dismissSize = (int) (maxSize * 0.25f);
        if (dismissSize > 0) {
          List<Pair<Long, String>> dismiss = new ArrayList<>(entries.subList(0, dismissSize));
          entries.removeAll(dismiss);
        }
      }
      String text = String.format("%s %d-%d %s/TTG_SDK: %s", timeFormat.format(new Date(time)), Process.myPid(), Process.myTid(), level, content);
      Pair<Long, String> pair = Pair.create(time, text);
      entries.add(pair);
    }
  }

  /**
   * Moves every buffered entry into dst in order and empties the buffer; a null dst leaves the
   * buffer untouched.
   */
  public synchronized static void drainTo(List<Pair<Long, String>> dst) {
    if (dst == null) {
      return;
    }
    dst.addAll(entries);
    entries.clear();
  }
}
