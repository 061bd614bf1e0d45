/*
 * Hands out one of seven shared logger instances for a tag, based on a table that maps tags to
 * level names. setTagLevels and loadConfig fill that table. The tag is looked up first as an exact
 * key and then by its longest configured prefix. A missing or unknown level name gives the logger
 * that writes nothing. Each instance keeps a numeric threshold and writes to Android Log when a
 * message's level constant is at least that threshold. The Android tag is built from the calling
 * class, method and line. Levels are resolved when getLogger is called, so loggers obtained
 * earlier do not change when the table changes later.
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
import java.util.Set;

/**
 * 日志工具。
 */
public class NgLogger {

	/**
	 * Values rise with severity and isLevelEnabled compares them with >=, so their order matters.
	 * NO_LOG (0xFF) is above every message level, so a logger set to it writes nothing.
	 */
	private interface LevelName {

		public static final int LEVEL_TRACE = 1; // 输出所有日志。
		public static final int LEVEL_DEBUG = 2; // debug及以上级别日志。
		public static final int LEVEL_INFO = 4; // info及以上级别日志。
		public static final int LEVEL_WARN = 8; // warn及以上级别日志。
		public static final int LEVEL_ERROR = 0x10; // error及以上级别日志。
		public static final int LEVEL_FATAL = 0x20; // fatal级别日志。
		public static final int LEVEL_NO_LOG = 0xFF; // 不输出日志。

	}

	private static final String TAG = "NGLog";
	/**
	 * Used only by levelName, which maps it to the TRACE name.
	 */
	private static final int LEVEL_NONE = 0;

	@SuppressWarnings("unused")
	private static final String LEVEL_NAME_TRACE = "TRACE";
	@SuppressWarnings("unused")
	private static final String LEVEL_NAME_DEBUG = "DEBUG";
	@SuppressWarnings("unused")
	private static final String LEVEL_NAME_INFO = "INFO";
	@SuppressWarnings("unused")
	private static final String LEVEL_NAME_WARN = "WARN";
	@SuppressWarnings("unused")
	private static final String LEVEL_NAME_ERROR = "ERROR";
	@SuppressWarnings("unused")
	private static final String LEVEL_NAME_FATAL = "FATAL";
	@SuppressWarnings("unused")
	private static final String LEVEL_NAME_NO_LOG = "NO_LOG";

	/**
	 * Shared by all threads; every read and write synchronizes on the map itself. HashMap
	 * iteration order is unspecified.
	 */
	private static final Map<String, String> tagLevels = new HashMap<>();

	private int level;

	/**
	 * Runs once per holder class, so each threshold logs its own creation once.
	 */
	protected NgLogger(int level) {
		this.level = level;
		Log.d(TAG, "new NGLog level=" + level);
	}

	/**
	 * Exact, case-sensitive match; null or an unrecognised name gives -1.
	 */
	private static int levelFromName(String levelName) {
		if (LEVEL_NAME_TRACE.equals(levelName)) {
			return LevelName.LEVEL_TRACE;
		} else if (LEVEL_NAME_DEBUG.equals(levelName)) {
			return LevelName.LEVEL_DEBUG;
		} else if (LEVEL_NAME_INFO.equals(levelName)) {
			return LevelName.LEVEL_INFO;
		} else if (LEVEL_NAME_WARN.equals(levelName)) {
			return LevelName.LEVEL_WARN;
		} else if (LEVEL_NAME_ERROR.equals(levelName)) {
			return LevelName.LEVEL_ERROR;
		} else if (LEVEL_NAME_FATAL.equals(levelName)) {
			return LevelName.LEVEL_FATAL;
		} else if (LEVEL_NAME_NO_LOG.equals(levelName)) {
			return LevelName.LEVEL_NO_LOG;
		}

		return -1;
	}

	/**
	 * The configured name is upper-cased, so "debug" and "DEBUG" both select the debug logger. A
	 * null or empty name, NO_LOG, or an unknown name selects the no-log logger. For example, with
	 * {"com.app"="info"} the tag "com.app.net.Client" gets the info logger.
	 */
	public static NgLogger getLogger(String tag) {
		String levelName = getLevelName(tag);

		NgLogger logger = NoLogLoggerHolder.instance;

		if(!TextUtils.isEmpty(levelName)) {
			levelName = levelName.toUpperCase();
			if (levelName.equals(LEVEL_NAME_TRACE)) {
				logger = TraceLoggerHolder.instance;
			} else if (levelName.equals(LEVEL_NAME_DEBUG)) {
				logger = DebugLoggerHolder.instance;
			} else if (levelName.equals(LEVEL_NAME_INFO)) {
				logger = InfoLoggerHolder.instance;
			} else if (levelName.equals(LEVEL_NAME_WARN)) {
				logger = WarnLoggerHolder.instance;
			} else if (levelName.equals(LEVEL_NAME_ERROR)) {
				logger = ErrorLoggerHolder.instance;
			} else if (levelName.equals(LEVEL_NAME_FATAL)) {
				logger = FatalLoggerHolder.instance;
			} else {// unknown
				logger = NoLogLoggerHolder.instance;
			}
		}

		return logger;
	}

	/**
	 * The name is compared without upper-casing, so only the exact strings DEBUG or TRACE return
	 * true.
	 */
	public static boolean isDebugTag(String tag) {
		String levelName = getLevelName(tag);
		return LEVEL_NAME_DEBUG.equals(levelName) || LEVEL_NAME_TRACE.equals(levelName);
	}

	/**
	 * The prefix search stops at the first key that matches in HashMap order, not the longest.
	 * With overlapping prefixes, the result depends on iteration order.
	 */
	private static String getLevelOverride(String tag) {
		String levelName;
		synchronized (tagLevels) {
			// match by exactly tag
			levelName = tagLevels.get(tag);

			if (TextUtils.isEmpty(levelName)) {
				// match by component tag
				for (Map.Entry<String, String> kv : tagLevels.entrySet()) {
					String key = kv.getKey();
					if (tag.startsWith(key)) {
						levelName = kv.getValue();
						break;
					}
				}
			}
		}

		return levelName;
	}


	/**
	 * An exact match wins; otherwise the longest matching prefix wins. For example, with
	 * "com.a"=WARN and "com.a.net"=DEBUG, the tag "com.a.net.Client" resolves to DEBUG. Keys are
	 * non-empty after trimming, so any match is longer than the initial "".
	 */
	private static String getLevelName(String tag) {
		String matchedTag = "";
		String levelName;

		synchronized (tagLevels) {
			// match by exactly tag
			levelName = tagLevels.get(tag);

			if (TextUtils.isEmpty(levelName)) {
				// match by component tag
				for (Map.Entry<String, String> kv : tagLevels.entrySet()) {
					String key = kv.getKey();
					if (tag.startsWith(key) && (key.length() > matchedTag.length())) { // 优先匹配tag长度较长的。
						matchedTag = key;
						levelName = kv.getValue();
					}
				}
			}
		}

		return levelName;
	}

	/**
	 * 自定义组件日志级别。
	 *
	 * @return true - 参数有效。
	 */
	public static boolean setTagLevels(Map<String, String> tags) {
		// A null or empty map returns false. Entries with a blank tag or level are skipped
		// silently and the result is still true. A later entry for the same tag overwrites the
		// earlier one.
		if (tags == null || tags.isEmpty()) {
			return false;
		}

		Set<Map.Entry<String, String>> set = tags.entrySet();

		for (Map.Entry<String, String> kv : set) {
			String tagName = kv.getKey().trim();
			String levelName = kv.getValue().trim();

			if (!TextUtils.isEmpty(tagName) && !TextUtils.isEmpty(levelName)) {
				synchronized (tagLevels) {
					tagLevels.put(tagName, levelName);
				}
			}
		}

		return true;
	}

	/**
	 * 从日志配置文件加载组件日志级别。
	 *
	 * @return true -- 从文件读取成功。
	 */
	public static boolean loadConfig(String path) {
		// Lines take the form tag=LEVEL and are split at the first '=', so "a=b=c" gives tag "a"
		// and level "b=c". Lines starting with # and lines without '=' are ignored. Entries read
		// before an I/O error stay in the table even though the method returns false.
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		File file = new File(path);
		if (!file.exists() || !file.isFile()) {
			return false;
		}

		BufferedReader reader = null;
		String line;

		try {
			reader = new BufferedReader(new FileReader(path));

			while ((line = reader.readLine()) != null) {
				line = line.trim();

				if (line.startsWith("#")) {
					continue; // 注释。
				}

				int pos = line.indexOf('=');

				if (pos != -1) {
					String tag = line.substring(0, pos).trim();
					String levelName = line.substring(pos + 1).trim();

					if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(levelName)) {
						synchronized (tagLevels) {
							tagLevels.put(tag, levelName);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	private boolean isLevelEnabled(int level) {
		// For the warn logger (threshold 8): warn (8) and error (16) are written, while info (4)
		// and debug (2) are not.
		return level >= this.level;
	}

	public void debug(String format, Object... args) {
		if (isLevelEnabled(LevelName.LEVEL_DEBUG)) {
			String msg = formatMessage(format, args);
			Log.d(callerTag(), msg);
		}
	}

	public void info(String format, Object... args) {
		if (isLevelEnabled(LevelName.LEVEL_INFO)) {
			String msg = formatMessage(format, args);
			Log.i(callerTag(), msg);
		}
	}

	public void warn(String format, Object... args) {
		if (isLevelEnabled(LevelName.LEVEL_WARN)) {
			String msg = formatMessage(format, args);
			Log.w(callerTag(), msg);
		}
	}

	public void warnThrowable(Throwable t) {
		if (isLevelEnabled(LevelName.LEVEL_WARN)) {
			Log.w(callerTag(), "Throwable:", t);
		}
	}

	public void error(String format, Object... args) {
		if (isLevelEnabled(LevelName.LEVEL_ERROR)) {
			String msg = formatMessage(format, args);
			Log.e(callerTag(), msg);
		}
	}

	public void errorThrowable(Throwable t) {
		if (isLevelEnabled(LevelName.LEVEL_ERROR)) {
			Log.e(callerTag(), "Throwable:", t);
		}
	}

	/**
	 * 输出跟踪日志。TRACE级别最低。
	 */
	public void trace(String format, Object... args) {
		if (isLevelEnabled(LevelName.LEVEL_TRACE)) {
			String msg = formatMessage(format, args);
			Log.v(callerTag(), msg);
		}
	}

	/**
	 * 输出跟踪日志。
	 */
	public void verbose(String format, Object... args) {
		trace(format, args);
	}

	/**
	 * 输出fatal日志。
	 */
	public void fatal(String message, Object... args) {
		if (isLevelEnabled(LevelName.LEVEL_FATAL)) {

			String log = formatMessage(message, args);
			// Fatal messages are written at Android's error priority; only the threshold check
			// separates them from error().
			Log.e(callerTag(), log);
		}
	}

	/**
	 * A null format gives "". Without arguments, the format is used as-is, so a '%' in the text
	 * cannot break it. A formatting failure also falls back to the raw format.
	 */
	private String formatMessage(String format, Object... args) {
		String message = "";

		if (format == null) {
			return message;
		}

		if (args == null || args.length == 0) {
			message = format; // 如果没有参数，则不处理，避免日志内容里的%符号引起format解析异常
		} else {
			try {
				message = String.format(format, args);
			} catch (Exception e) {
				e.printStackTrace();
				message = format;
			}
		}

		return message;
	}

	public boolean isDebugEnabled() {
		// True only for the trace and debug loggers, whose thresholds are 2 or lower.
		return level <= LevelName.LEVEL_DEBUG;
	}

	private String callerTag() {
		// Frame 4 assumes callerTag is called directly from one of the public logging methods;
		// adding another wrapper in between shifts which frame is read. The result looks like
		// "Client.send#42".
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		String caller_tag = caller.getClassName();
		String simpleName = caller_tag.substring(caller_tag.lastIndexOf('.') + 1);
		simpleName += "." + caller.getMethodName();
		simpleName += "#" + caller.getLineNumber();
		return simpleName;
	}

	public void logStackTrace(String msgTitle) {
		// Gated at the debug level, although the output is written at verbose priority under the
		// caller's full class name.
		if (!isLevelEnabled(LevelName.LEVEL_DEBUG)) {
			return;
		}

		Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
		StackTraceElement[] stackTraceElements = map.get(Thread.currentThread());

		if (stackTraceElements != null) {
			String tag = stackTraceElements[4].getClassName();

			StringBuilder builder = new StringBuilder();
			builder.append("#StackTrace of : ").append(msgTitle).append('\n');

			int counter = 0;
			for (StackTraceElement se : stackTraceElements) {
				if (counter >= 4) {
					builder.append("at ").append(se.toString()).append('\n');
				}
				++counter;
			}

			Log.v(tag, builder.toString());
		}
	}

	/**
	 * 获取调用堆栈。
	 */
	public String getStackTraceString() {
		// Not level-gated. It skips the first four frames, as logStackTrace does, and returns ""
		// when the current thread's stack is unavailable.
		Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
		StackTraceElement[] stackTraceElements = map.get(Thread.currentThread());
		if (stackTraceElements != null) {
			StringBuilder builder = new StringBuilder();

			int counter = 0;
			for (StackTraceElement se : stackTraceElements) {
				if (counter >= 4) {
					builder.append("at ").append(se.toString()).append('\n');
				}
				++counter;
			}
			return builder.toString();
		} else {
			return "";
		}
	}

	private static String levelName(int level) {
		String name = "";

		// LEVEL_NONE maps to the TRACE name; any value without a constant gives "".
		if (level == LEVEL_NONE) {
			name = LEVEL_NAME_TRACE;
		} else if (level == LevelName.LEVEL_TRACE) {
			name = LEVEL_NAME_TRACE;
		} else if (level == LevelName.LEVEL_DEBUG) {
			name = LEVEL_NAME_DEBUG;
		} else if (level == LevelName.LEVEL_INFO) {
			name = LEVEL_NAME_INFO;
		} else if (level == LevelName.LEVEL_WARN) {
			name = LEVEL_NAME_WARN;
		} else if (level == LevelName.LEVEL_ERROR) {
			name = LEVEL_NAME_ERROR;
		} else if (level == LevelName.LEVEL_FATAL) {
			name = LEVEL_NAME_FATAL;
		} else if (level == LevelName.LEVEL_NO_LOG) {
			name = LEVEL_NAME_NO_LOG;
		}

		return name;
	}

	/**
	 * Each holder class is initialised the first time getLogger selects it. The JVM's class
	 * initialisation makes that creation happen once and thread-safely, without locks.
	 */
	private static class FatalLoggerHolder {

		static final NgLogger instance = new NgLogger(LevelName.LEVEL_FATAL);
	}

	private static class ErrorLoggerHolder {

		static final NgLogger instance = new NgLogger(LevelName.LEVEL_ERROR);
	}

	private static class WarnLoggerHolder {

		static final NgLogger instance = new NgLogger(LevelName.LEVEL_WARN);
	}

	private static class InfoLoggerHolder {

		static final NgLogger instance = new NgLogger(LevelName.LEVEL_INFO);
	}

	private static class DebugLoggerHolder {

		static final NgLogger instance = new NgLogger(LevelName.LEVEL_DEBUG);
	}

	private static class TraceLoggerHolder {

		static final NgLogger instance = new NgLogger(LevelName.LEVEL_TRACE);
	}

	private static class NoLogLoggerHolder {

		static final NgLogger instance = new NgLogger(LevelName.LEVEL_NO_LOG);
	}
}
