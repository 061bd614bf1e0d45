package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Buffers counters in memory per endpoint and writes them to per-endpoint files on flush;
 * pendingStats must be set before record or flush do anything.
 */
public class PerfCache implements PerfStatsStore {
    private HashMap<String, HashMap<String, PerfEntry>> pendingStats; // 待记录的统计
    protected Context context;

    public PerfCache(Context context) {
        this.context = context;
    }

    private String getPerfFilePath(PerfEntry perfEntry) {
        String filePath = "";

        int port = perfEntry.port;
        String host = perfEntry.host;
        // A zero or negative port, or an empty host, leaves the name empty, so the path becomes
        // the perf directory itself and suffixes are appended to it.
        if (port > 0 && !TextUtils.isEmpty(host)) {
            filePath = port + "#" + host;
        }

        // Returns null when external storage is unavailable; findFreeFileName then gives up, so
        // nothing is written.
        File dir = context.getExternalFilesDir("perf");
        if (dir == null) {
            PerfLogger.logWarning("cannot get folder when to write perf");
            return null;
        } else if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, filePath);
        return file.getAbsolutePath();
    }

    private String findFreeFileName(PerfEntry perfEntry) {
        String dirPath = getPerfFilePath(perfEntry);
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }

        // Tries suffixes 0 to 19 only; if com.xiaomi.push.ar.b rejects all twenty, the batch is
        // dropped.
        for (int i = 0; i < 20; i++) {
            String fileName = dirPath + i;
            if (com.xiaomi.push.ar.b(context, fileName)) {
                return fileName;
            }
        }
        return null;
    }

    /**
     * Groups entries by port and host only; code and kind are merged later inside the file by
     * PerfFileIo.buildKey.
     */
    public static String makeKey(PerfEntry p) {
        return p.port + "#" + p.host;
    }

    @Override
    public void upload() {
        com.xiaomi.push.ar.a(context,
                "perf",
                "perfUploading");
        File[] files = com.xiaomi.push.ar.c(context,
                "perfUploading");
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file != null) {
                    // The file is deleted right after reading and before sending, so lines that
                    // fail to send are not retried.
                    List<String> arrayList = PerfFileIo.readLines(context, file.getAbsolutePath());
                    file.delete();
                    sendLines(arrayList);
                }
            }
        }
    }

    @Override
    public void setPendingStats(HashMap<String, HashMap<String, PerfEntry>> pendingStats) {
        this.pendingStats = pendingStats;
    }

    public void sendLines(List<String> lines) {
        com.xiaomi.push.ar.a(context, lines);
    }

    public void writeEntries(PerfEntry[] entries) {
        // Every entry in the array shares one endpoint, because flush groups by makeKey, so the
        // first entry picks the file; an empty array would throw here.
        String fileName = findFreeFileName(entries[0]);
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        PerfFileIo.writeEntries(fileName, entries);
    }

    @Override
    public void flush() {
        if (pendingStats == null) {
            return;
        }

        if (pendingStats.size() > 0) {
            Set<String> keySet = pendingStats.keySet();
            // Each endpoint group becomes one file write, and the map is cleared afterwards even
            // if a write failed.
            for (String key : keySet) {
                HashMap<String, PerfEntry> entries = pendingStats.get(key);
                if (entries != null && entries.size() > 0) {
                    PerfEntry[] perfEntries = new PerfEntry[entries.size()];
                    entries.values().toArray(perfEntries);
                    writeEntries(perfEntries);
                }
            }
        }
        pendingStats.clear();
    }

    /**
     * 记录一个performance信息，暂不写入文件
     */
    @Override
    public void record(PerfEntry pe) {
        if (!(pe instanceof PerfCounter)) {
            return;
        }

        if (pendingStats == null) {
            return;
        }

        PerfCounter counter = (PerfCounter) pe;

        String key = makeKey(counter);
        HashMap<String, PerfEntry> map = pendingStats.get(key);
        if (map == null) {
            map = new HashMap<String, PerfEntry>();
        }
        String innerKey = PerfFileIo.buildKey(counter);
        PerfCounter counter2 = (PerfCounter) map.get(innerKey);
        if (counter2 != null) {
            // Merges any buffered counter with the same full key into the new one, e.g. counts 2
            // and 3 give 5, and the new object replaces the old.
            counter.count += counter2.count;
            counter.total += counter2.total;
        }
        map.put(innerKey, counter);
        pendingStats.put(key, map);
    }
}
