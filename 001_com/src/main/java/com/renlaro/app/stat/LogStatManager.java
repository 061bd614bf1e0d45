/*
 * Owns one BizLogStatManager store for each of the aliases stat and tech, registering each with
 * HeartbeatManager. It routes incoming records and new recorders to the store for their alias. It
 * is a lazily created, process-wide singleton built from the application context.
 */
package com.renlaro.app.stat;

import android.content.Context;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.HeartbeatManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

class LogStatManager {

    /**
     * Filled only in the constructor and only read afterwards.
     */
    private final Map<String, BizLogStatManager> stores = new HashMap<>(2);

    private static LogStatManager instance;

    private final Executor executor = AppTaskExecutor.getExecutor();

    private LogStatManager(Context context) {

        HeartbeatManager.init(context);

        List<String> aliases = Arrays.asList(
                "stat",
                "tech"
        );

        for (String alias : aliases) {
            BizLogStatManager store =  new BizLogStatManager(context, alias);
            HeartbeatManager.register(store);
            stores.put(alias, store);
        }
    }

    public static LogStatManager getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (LogStatManager.class) {
                if (instance == null) {
                    instance = new LogStatManager(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    void add(BizLogRecord record) {
        BizLogStatManager store = getStore(record.getAlias());
        store.addLog(record);
    }

    BizLogRecord getRecorder(String action, String category) {
        BizLogStatManager store = getStore(category);
        return store.createLog(action, category);
    }

    private BizLogStatManager getStore(String category) {
        BizLogStatManager store = stores.get(category);
        // An unknown alias or category falls back to the stat store, so a record for alias foo
        // goes to stat.
        return store != null ? store : stores.get("stat");
    }
}
