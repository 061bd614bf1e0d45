/*
 * Process-wide registry that creates one BizLogStat for each of the aliases "stat" and "tech",
 * registers each with HeartbeatManager, and routes event creation and submission by alias. An
 * unknown alias falls back to the "stat" logger. It also exposes a serial executor for queued
 * work.
 */
package cn.gardero.im.common.stat;

import android.content.Context;

import com.renlaro.app.libraries.channel.AppContextHolder;
import com.renlaro.app.libraries.channel.HeartbeatManager;
import com.renlaro.app.libraries.channel.ThreadUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

class BizLogManager {

    public static final String TAG = "BizLog";

    /**
     * Created on first getInstance using the context from AppContextHolder.
     */
    private static BizLogManager instance = null;

    private final Map<String, BizLogStat> loggers = new HashMap<String, BizLogStat>(2);
    private final Executor executor;

    private BizLogManager(Context context) {
        executor = ThreadUtils.getSerialExecutor();
        List<String> aliases = Arrays.asList("stat", "tech");
        // HeartbeatManager is initialised before any logger is registered with it.
        HeartbeatManager.init(context);
        for (String alias :
                aliases) {
            BizLogStat logger = new BizLogStat(context, alias);
            HeartbeatManager.register(logger);
            loggers.put(alias, logger);
        }
    }

    public static BizLogManager getInstance() {
        if (instance == null) {
            synchronized (BizLogManager.class) {
                if (instance == null) {
                    instance = new BizLogManager(AppContextHolder.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    public void execute(final Runnable command) {
        executor.execute(command);
    }

    void report(BizLogEvent event) {
        getReporter(event.getAlias()).submit(event);
    }

    BizLogEvent newEvent(String action, String alias) {
        return getReporter(alias).startLog(action, alias);
    }

    /**
     * Any alias other than "stat" or "tech" is served by the "stat" logger.
     */
    private BizLogStat getReporter(String alias) {
        BizLogStat logger = loggers.get(alias);
        if (logger == null) {
            logger = loggers.get("stat");
        }
        return logger;
    }
}
