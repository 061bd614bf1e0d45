/*
 * Holds a tag and a minimum log level; init picks that level from an encrypted config file, trying
 * the app's private files directory first and /sdcard second. The same config can also copy the
 * user's chat database to /sdcard or turn on logcat. Subclasses supply the output through the
 * abstract methods and may override enableLogcat, which does nothing here.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public abstract class AbstractLogger {
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 8;
    public static final int LEVEL_FATAL = 16;
    public static final int LEVEL_NONE = 32;
    /**
     * Starts at LEVEL_NONE (32), so isLoggable rejects every level until init runs.
     */
    int level = 32;
    String tag;

    public AbstractLogger(String tag) {
        this.tag = tag;
    }

    public int getLevel() {
        return this.level;
    }

    public void init(SdkContext sdkContext, int defaultLevel) {
        // privateConf is kept apart from flag because the database copy below is allowed only when
        // the private-directory file loaded.
        boolean privateConf = ConfigReader.loadFile(sdkContext.getContext().getFilesDir() + "/IMLog.conf");
        boolean flag = privateConf;
        if (!flag) {
            flag = ConfigReader.loadFile("/sdcard/IMLog.conf");
        }

        if (flag) {
            try {
                HashMap<String, String> config = ConfigReader.getConfig();
                String levelConfig = config.get("logLevel");
                if (!TextUtils.isEmpty(levelConfig)) {
                    // A non-numeric logLevel throws here and the catch skips the remaining
                    // options, but the original defaultLevel is still applied below.
                    defaultLevel = Integer.parseInt(levelConfig);
                }

                if (privateConf && TextUtils.equals(config.get("extraDB"), "true")) {
                    String dbName = String.format("im-chat-%s.db", sdkContext.getUserId());
                    dbName = CipherAwareOpenHelper.resolveDatabaseName(sdkContext, dbName);
                    String from = sdkContext.getContext().getDatabasePath(dbName).getPath();
                    String target = (new File(String.format("/sdcard/%s", dbName))).getPath();
                    FileUtils.copyFile(from, target);
                }

                if (TextUtils.equals(config.get("localLogcat"), "true")) {
                    this.enableLogcat();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Reached whether no config loaded, it loaded fully, or parsing failed partway.
        this.level = defaultLevel;
    }

    public boolean isLoggable(int level) {
        // Levels are powers of two compared numerically: with level 4 (WARN), 8 passes and 2 does
        // not.
        return level >= this.level;
    }

    public void enableLogcat() {
    }

    public abstract void verbose(String format, Object... args);

    public abstract void debug(String format, Object... args);

    public abstract void info(String format, Object... args);

    public abstract void warn(String format, Object... args);

    public abstract void error(String format, Object... args);
}
