/*
 * Filters Android log output per logger name against levels loaded from a map or a key=value file
 * into one shared tag-to-level table. getLogger resolves a name to a level name by exact key, else
 * by the longest key that prefixes it, and returns one of seven shared instances, one per level,
 * each built lazily by its holder class. A logging call passes only when its severity is at least
 * the instance's threshold; it then formats the message, prefixes the caller's class, method and
 * line, and writes through android.util.Log. Levels must be loaded before getLogger is called,
 * because a returned instance keeps its threshold and does not see later table changes.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AppNgLogger {

    /**
     * Severity values grow as powers of two from TRACE to FATAL, with OFF above them all, so a
     * plain integer comparison orders them.
     */
    private static final int LEVEL_TRACE_BASE = 0;
    private static final int LEVEL_TRACE = LEVEL_TRACE_BASE + 1;
    private static final int LEVEL_DEBUG = LEVEL_TRACE_BASE + 2;
    private static final int LEVEL_INFO = LEVEL_TRACE_BASE + 4;
    private static final int LEVEL_WARN = LEVEL_TRACE_BASE + 8;
    private static final int LEVEL_ERROR = LEVEL_TRACE_BASE + 16;
    private static final int LEVEL_FATAL = LEVEL_TRACE_BASE + 32;
    private static final int LEVEL_OFF = LEVEL_TRACE_BASE + 255;

    /**
     * One tag shared by every instance; setTag changes it for all loggers at once.
     */
    private static String TAG = "NGLog";

    private static final String LEVEL_NAME_TRACE = "TRACE";
    private static final String LEVEL_NAME_DEBUG = "DEBUG";
    private static final String LEVEL_NAME_INFO = "INFO";
    private static final String LEVEL_NAME_WARN = "WARN";
    private static final String LEVEL_NAME_ERROR = "ERROR";
    private static final String LEVEL_NAME_FATAL = "FATAL";
    private static final String LEVEL_NAME_NO_LOG = "NO_LOG";
    /**
     * Maps a tag or tag prefix to a level name; every read and write synchronizes on the map
     * itself.
     */
    private static final Map<String, String> TAG_PREFIX_LEVELS = new HashMap<String, String>(); // synchronized


    /**
     * Threshold: a call is logged only when its severity value is at least this.
     */
    private int level;

    protected AppNgLogger(int level) {
        this.level = level;
        Log.d(TAG, "new log level = " + levelName(level));
    }

    /**
     * Maps an exact, case-sensitive level name to its severity value, or -1 for anything else.
     */
    private static int toLevelValue(String level) {
        if (LEVEL_NAME_TRACE.equals(level))
            return LEVEL_TRACE;
        if (LEVEL_NAME_DEBUG.equals(level))
            return LEVEL_DEBUG;
        if (LEVEL_NAME_INFO.equals(level))
            return LEVEL_INFO;
        if (LEVEL_NAME_WARN.equals(level))
            return LEVEL_WARN;
        if (LEVEL_NAME_ERROR.equals(level))
            return LEVEL_ERROR;
        if (LEVEL_NAME_FATAL.equals(level))
            return LEVEL_FATAL;
        if (LEVEL_NAME_NO_LOG.equals(level))
            return LEVEL_OFF;

        return -1;
    }

    public static AppNgLogger getLogger(String loggerName) {
        // A null or empty result, as when nothing in the table matches, leaves the NO_LOG instance
        // chosen.
        String levelName = findLevelName(loggerName);
        AppNgLogger logger = NoLogHolder.INSTANCE;  // 如果loggerName不存在，直接设置该tag的level为NO_LOG

        if (!TextUtils.isEmpty(levelName)) {

            // Upper-casing lets the table hold levels written as debug or Debug; a name that is
            // still unrecognised falls back to NO_LOG.
            levelName = levelName.toUpperCase();
            if (levelName.equals(LEVEL_NAME_TRACE))
                logger = TraceHolder.INSTANCE;
            else if (levelName.equals(LEVEL_NAME_DEBUG))
                logger = DebugHolder.INSTANCE;
            else if (levelName.equals(LEVEL_NAME_INFO))
                logger = InfoHolder.INSTANCE;
            else if (levelName.equals(LEVEL_NAME_WARN))
                logger = WarnHolder.INSTANCE;
            else if (levelName.equals(LEVEL_NAME_ERROR))
                logger = ErrorHolder.INSTANCE;
            else if (levelName.equals(LEVEL_NAME_FATAL))
                logger = FatalHolder.INSTANCE;
            else
                logger = NoLogHolder.INSTANCE;
        }
        return logger;
    }

    public static void setTag(String tag) {
        TAG = tag;
    }

    public static boolean isDebugOrTrace(String loggerName) {
        // Unlike getLogger, this compares without upper-casing, so only the exact names DEBUG and
        // TRACE count.
        String levelName = findLevelName(loggerName);
        return LEVEL_NAME_DEBUG.equals(levelName) || LEVEL_NAME_TRACE.equals(levelName);
    }

    public static String getTagLevel(String tag) {
        String levelName = "";
        // An exact tag match wins; otherwise the first key that prefixes the tag is taken in the
        // map's iteration order, which need not be the longest key, unlike findLevelName.
        synchronized (TAG_PREFIX_LEVELS) {
            levelName = TAG_PREFIX_LEVELS.get(tag);

            if (!TextUtils.isEmpty(levelName)) {
                return levelName;
            }

            for (Map.Entry<String, String> entry : TAG_PREFIX_LEVELS.entrySet()) {
                if (tag.startsWith(entry.getKey())) {
                    levelName = entry.getValue();
                    break;
                }
            }

            // Returns null when the tag matches no key at all, since the exact lookup's null is
            // kept.
            return levelName;
        }
    }

    // exact tag first, otherwise the longest matching prefix
    private static String findLevelName(String loggerName) {
        // Example: with keys net=INFO and net.http=DEBUG, the name net.http.Client misses the
        // exact lookup, both keys prefix it, and the longer net.http gives DEBUG.
        String levelName = "";
        String matchKey = "";
        synchronized (TAG_PREFIX_LEVELS) {
            levelName = TAG_PREFIX_LEVELS.get(loggerName);

            if (!TextUtils.isEmpty(levelName)) {
                return levelName;
            }

            for (Map.Entry<String, String> entry : TAG_PREFIX_LEVELS.entrySet()) {
                String key = entry.getKey();
                if (loggerName.startsWith(key) && key.length() > matchKey.length()) {
                    levelName = entry.getValue();
                    matchKey = key;
                }
            }

            // When no key matches, this is still the null from the exact lookup.
            return levelName;
        }
    }

    /**
     * Merges entries into the table, overwriting equal keys and keeping the rest; call clearLevels
     * first to replace the whole set. Returns false only for a null or empty map, and true even if
     * every entry is then skipped.
     */
    public static boolean loadLevels(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return false;
        }

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey().trim();
            String value = entry.getValue().trim();
            // Entries whose key or value is blank after trimming are dropped.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            synchronized (TAG_PREFIX_LEVELS) {
                TAG_PREFIX_LEVELS.put(key, value);
            }
        }
        return true;
    }

    public static void clearLevels() {
        synchronized (TAG_PREFIX_LEVELS) {
            TAG_PREFIX_LEVELS.clear();
        }
    }

    /**
     * Returns false for a blank path, a path that is not an existing regular file, or any error
     * while reading; entries read before an error stay in the table.
     */
    public static boolean loadLevelsFromFile(String logConfFile) {
        if (TextUtils.isEmpty(logConfFile)) {
            return false;
        }

        File file = new File(logConfFile);
        if (!file.exists() || !file.isFile()) {
            return false;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(logConfFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                String trimmedLine = line.trim();
                // Lines whose trimmed text starts with # are comments; lines without = are skipped
                // below.
                if (trimmedLine.startsWith("#")) {
                    continue;
                }

                int idx = trimmedLine.indexOf('=');
                if (idx == -1) { // invalid line
                    continue;
                }

                // Splitting at the first = keeps later ones in the value: the line a.b = x=y gives
                // key a.b and value x=y.
                String key = trimmedLine.substring(0, idx).trim();
                String value = trimmedLine.substring(idx + 1).trim();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }

                synchronized (TAG_PREFIX_LEVELS) {
                    TAG_PREFIX_LEVELS.put(key, value);
                }
            }

        } catch (Exception e) {
            Log.w(TAG, e);
            return false;
        } finally {
            // Closing in finally releases the file on both the normal and the error path.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        }

        return true;
    }


    /**
     * Each holder builds its instance on first use through class initialization, which the JVM
     * runs once and thread-safely; the constructor logs the level at that moment.
     */
    private static class NoLogHolder {
        static final AppNgLogger INSTANCE = new AppNgLogger(LEVEL_OFF);
    }

    private static class TraceHolder {
        static final AppNgLogger INSTANCE = new AppNgLogger(LEVEL_TRACE);
    }

    private static class DebugHolder {
        static final AppNgLogger INSTANCE = new AppNgLogger(LEVEL_DEBUG);
    }

    private static class InfoHolder {
        static final AppNgLogger INSTANCE = new AppNgLogger(LEVEL_INFO);
    }

    private static class WarnHolder {
        static final AppNgLogger INSTANCE = new AppNgLogger(LEVEL_WARN);
    }

    private static class ErrorHolder {
        static final AppNgLogger INSTANCE = new AppNgLogger(LEVEL_ERROR);
    }

    private static class FatalHolder {
        static final AppNgLogger INSTANCE = new AppNgLogger(LEVEL_FATAL);
    }

    /**
     * Example: an INFO logger (threshold 4) drops debug (2) and passes warn (8); the NO_LOG logger
     * (255) drops everything, fatal (32) included.
     */
    private boolean isEnabled(int level) {
        return level >= this.level;
    }

    public void debug(String message, Object... args) {
        if (isEnabled(LEVEL_DEBUG)) {
            String formattedMessage = formatMessage(message, args);
            // The message is formatted first and then passed as an argument, so any % left in its
            // text is not read as a format sign again.
            Log.d(TAG, String.format("%s %s", callerLocation(), formattedMessage));
        }
    }

    public void info(String message, Object... args) {
        if (isEnabled(LEVEL_INFO)) {
            String formattedMessage = formatMessage(message, args);
            android.util.Log.i(TAG, String.format("%s %s", callerLocation(), formattedMessage));
        }
    }

    public void warn(String message, Object... args) {
        if (isEnabled(LEVEL_WARN)) {
            String formattedMessage = formatMessage(message, args);
            android.util.Log.w(TAG, String.format("%s %s", callerLocation(), formattedMessage));
        }
    }

    public void warn(Throwable throwable) {
        if (isEnabled(LEVEL_WARN)) {
            android.util.Log.w(TAG, String.format("%s Throwable:\n%s", callerLocation(), android.util.Log.getStackTraceString(throwable)));
        }
    }

    /**
     * The gate uses WARN, like the other warn overloads.
     */
    public void warn(Throwable throwable, String message, Object... args) {
        if (isEnabled(LEVEL_WARN)) {
            String formattedMessage = formatMessage(message, args);
            android.util.Log.w(TAG, String.format("%s %s\nThrowable:\n%s", callerLocation(), formattedMessage, android.util.Log.getStackTraceString(throwable)));
        }
    }

    public void error(String message, Object... args) {
        if (isEnabled(LEVEL_ERROR)) {
            String formattedMessage = formatMessage(message, args);
            android.util.Log.e(TAG, String.format("%s %s", callerLocation(), formattedMessage));
        }
    }

    public void error(Throwable throwable) {
        if (isEnabled(LEVEL_ERROR)) {
            android.util.Log.e(TAG, String.format("%s Throwable:\n%s", callerLocation(), android.util.Log.getStackTraceString(throwable)));
        }
    }

    public void error(Throwable throwable, String message, Object... args) {
        if (isEnabled(LEVEL_ERROR)) {
            String formattedMessage = formatMessage(message, args);
            android.util.Log.e(TAG, String.format("%s %s\nThrowable:\n%s", callerLocation(), formattedMessage, android.util.Log.getStackTraceString(throwable)));
        }
    }

    public void verbose(String message, Object... args) {
        if (isEnabled(LEVEL_TRACE)) {
            String formattedMessage = formatMessage(message, args);
            // Verbose, like fatal, uses the caller location as the log tag instead of TAG.
            android.util.Log.v(callerLocation(), formattedMessage);
        }
    }

    public void trace(String message, Object... args) {
        // Delegates to verbose, so trace shares its TRACE gate and output.
        verbose(message, args);
    }

    public void fatal(String message, Object... args) {
        if (isEnabled(LEVEL_FATAL)) {
            String formattedMessage = formatMessage(message, args);
            android.util.Log.e(callerLocation(), formattedMessage); // use ERROR log level
        }
    }

    private String formatMessage(String message, Object... args) {
        // A null message yields an empty string rather than throwing.
        if (message == null) {
            return "";
        }
        // Without args the message is returned as is, so literal % signs need no escaping; with
        // args, a bad format is logged as a warning and the raw message returned.
        if (args != null && args.length > 0) {
            try {
                return String.format(message, args);
            } catch (Exception e) {
                Log.w(TAG, e);
                return message;
            }
        } else {
            return message;
        }
    }

    public boolean isDebugEnabled() {
        // True only for the TRACE (1) and DEBUG (2) thresholds.
        return level <= LEVEL_DEBUG;
    }

    private String callerLocation() {
        // The fixed index 4 relies on each logging method calling this directly, so that frame
        // lands on the code that called the logging method; an extra wrapper layer in between
        // shifts it.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String fullyQualifiedClassName = caller.getClassName();
        String methodName = caller.getMethodName();
        int lineNumber = caller.getLineNumber();
        return fullyQualifiedClassName.substring(fullyQualifiedClassName.lastIndexOf('.') + 1) + methodName + "#" + lineNumber;
    }

    public void logStackTrace(String tag) {
        // Gated on DEBUG, though the trace is written at verbose priority.
        if (isEnabled(LEVEL_DEBUG)) {
            // The lookup returns null when the current thread is absent from the snapshot, and
            // then nothing is logged.
            StackTraceElement[] stackTraceElements = Thread.getAllStackTraces().get(Thread.currentThread());
            if (stackTraceElements != null) {
                // Frame 4 supplies only the class name put before the trace; the loop below drops
                // frames 0 to 3 from the listed lines.
                StackTraceElement caller = stackTraceElements[4];
                String fullyQualifiedClassName = caller.getClassName();

                StringBuilder builder = new StringBuilder();
                builder.append("#StackTrace of : ");
                builder.append(tag);
                builder.append('\n');

                int l = 0;
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    if (l++ < 4) // skip the first four frames
                        continue;
                    builder.append("at ").append(stackTraceElement.toString()).append('\n');
                }

                android.util.Log.v(TAG, String.format("%s %s", fullyQualifiedClassName, builder.toString()));
            }
        }
    }

    /**
     * Not gated by level: builds the same trace text as logStackTrace, from frame 4 on, and
     * returns it, or an empty string when no trace is found.
     */
    public String getStackTraceString() {
        String stackTraceString = "";
        StackTraceElement[] stackTraceElements = Thread.getAllStackTraces().get(Thread.currentThread());
        if (stackTraceElements != null) {
            StringBuilder builder = new StringBuilder();
            int l = 0;
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                if (l++ < 4) // skip the first four frames
                    continue;
                builder.append("at ").append(stackTraceElement.toString()).append('\n');
            }
            stackTraceString = builder.toString();
        }
        return stackTraceString;
    }

    private static String levelName(int level) {
        String levelName = "";
        // Value 0 also reads as TRACE, and any unlisted value gives an empty name.
        if (level == 0) {
            levelName = LEVEL_NAME_TRACE;
        } else if (level == LEVEL_TRACE) {
            levelName = LEVEL_NAME_TRACE;
        } else if (level == LEVEL_DEBUG) {
            levelName = LEVEL_NAME_DEBUG;
        } else if (level == LEVEL_INFO) {
            levelName = LEVEL_NAME_INFO;
        } else if (level == LEVEL_WARN) {
            levelName = LEVEL_NAME_WARN;
        } else if (level == LEVEL_ERROR) {
            levelName = LEVEL_NAME_ERROR;
        } else if (level == LEVEL_FATAL) {
            levelName = LEVEL_NAME_FATAL;
        } else if (level == LEVEL_OFF) {
            levelName = LEVEL_NAME_NO_LOG;
        }
        return levelName;
    }
}
