package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Line format is "port#host#code#kind%%%count#total"; every access goes under a file lock held on
 * a sibling ".lock" file.
 */
public class PerfFileIo {

    private static PerfCounter parseInto(PerfCounter perfCounter, String valueStr) {
        PerfCounter result = perfCounter;
        if (result == null) {
            return null;
        }

        // A null result from parseCounts means the value was unparsable, so the whole line is
        // skipped.
        long[] values = parseCounts(valueStr);
        if (values == null) {
            result = null;
        } else {
            result.count = values[0];
            result.total =  values[1];
        }
        return result;
    }

    public static String buildKey(PerfCounter perfEntry) {
        String key = perfEntry.port
                + "#"
                + perfEntry.host
                + "#"
                + perfEntry.code
                + "#"
                + perfEntry.kind;
        return key;
    }

    public static List<String> readLines(Context context, String fileName) {
        BufferedReader bufferedFileReader = null;
        RandomAccessFile output = null;
        FileLock lock = null;
        List<String> result = new ArrayList<String>();
        File lockFile = null;
        try {
            if (TextUtils.isEmpty(fileName)) {
                return result;
            }
            File file = new File(fileName);
            if (!file.exists()) {
                return result;
            }

            // Locking a separate ".lock" file rather than the data file lets writeMap delete and
            // recreate the data file while the lock is held.
            lockFile = new File(fileName + ".lock");
            com.xiaomi.push.jt.c(lockFile);
            output = new RandomAccessFile(lockFile, "rw");
            lock = output.getChannel().lock();

            bufferedFileReader = new BufferedReader(new FileReader(
                    fileName));
            String line = "";
            while ((line = bufferedFileReader.readLine()) != null) {
                String items[] = line.split("%%%");
                // Lines without the separator or with an empty half are treated as corrupt and
                // skipped, not failed.
                if (items.length < 2) {
                    continue;
                }
                if (TextUtils.isEmpty(items[0])
                        || TextUtils.isEmpty(items[1])) {
                    continue;
                }
                PerfCounter perfCounter = parseInto(parseKey(items[0]),
                        items[1]);
                if (perfCounter == null) {
                    continue;
                }
                result.add(perfCounter.toUploadString());
            }
        } catch (Exception ex) {
            PerfLogger.logException(ex);
        } finally {
            if (lock != null && lock.isValid()) {
                try {
                    lock.release();
                } catch (IOException e) {
                    PerfLogger.logException(e);
                }
            }
            com.xiaomi.push.jt.a(output);
            com.xiaomi.push.jt.a(bufferedFileReader);
            // The lock file is removed after reading; writeEntries leaves it in place.
            if (lockFile != null) {
                lockFile.delete();
            }
        }
        return result;
    }

    // 写入文件，覆盖已有内容
    private static void writeMap(String key, HashMap<String, String> map) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (map == null) {
            return;
        }
        if (map.size() == 0) {
            return;
        }
        File file = new File(key);
        // The existing file is deleted so the map rewrite replaces content; callers must have
        // merged old lines through readMap first.
        if (file.exists()) {
            file.delete();
        }
        BufferedWriter bufferedFileWriter = null;
        try {
            bufferedFileWriter = new BufferedWriter(new FileWriter(file));
            Set<String> keys = map.keySet();
            for (String k : keys) {
                String itemStr = k + "%%%" + map.get(k);
                bufferedFileWriter.write(itemStr);
                bufferedFileWriter.newLine();
            }
        } catch (Exception ex) {
            PerfLogger.logException(ex);
        } finally {
            com.xiaomi.push.jt.a(bufferedFileWriter);
        }
        return;
    }

    public static void writeEntries(String fileName, PerfEntry[] entries) {
        if (entries == null || entries.length <= 0) {
            return;
        }

        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        File lockFile = null;
        RandomAccessFile output = null;
        FileLock lock = null;
        try {
            lockFile = new File(fileName + ".lock");
            com.xiaomi.push.jt.c(lockFile);
            output = new RandomAccessFile(lockFile, "rw");
            lock = output.getChannel().lock();

            // Read, merge and rewrite all happen under one lock so concurrent writers cannot lose
            // each other's counts.
            HashMap<String, String> fileMap = readMap(fileName);
            for (PerfEntry temp : entries) {
                if (temp == null) {
                    continue;
                }

                String key = buildKey((PerfCounter) temp);
                long count = ((PerfCounter) temp).count;
                long total = ((PerfCounter) temp).total;
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // Entries with no count or a negative total are ignored, so a stored counter is
                // never zero-count.
                if (count <= 0 || total < 0) {
                    continue;
                }

                accumulate(fileMap, key, count, total);
            }
            writeMap(fileName, fileMap);
        } catch (Throwable ex) {
            PerfLogger.logError("failed to write perf to file ");
        } finally {
            if (lock != null && lock.isValid()) {
                try {
                    lock.release();
                } catch (IOException e) {
                    PerfLogger.logException(e);
                }
            }
            com.xiaomi.push.jt.a(output);
        }
        return;
    }

    private static void accumulate(HashMap<String, String> map, String key,
                                            long count, long total) {
        String value = map.get(key);
        long pCount = 0;
        long pAll = 0;
        if (TextUtils.isEmpty(value)) {
            pCount = 0;
            pAll = 0;
        } else {
            long[] items = parseCounts(value);
            // A corrupt or non-positive stored value is discarded and counting restarts from the
            // new numbers; e.g. stored "3#40" plus count 2 and total 10 gives "5#50".
            if (items != null && items[0] > 0 && items[1] >= 0) {
                pCount = items[0];
                pAll = items[1];
            }
        }
        pCount += count;
        pAll += total;
        String item = pCount + "#" + pAll;
        map.put(key, item);

    }

    protected static long[] parseCounts(String value) {
        // A value with fewer than two parts yields {0, 0}, not null; only a number format error
        // yields null.
        long[] result = new long[2];
        try {
            String[] strCount = value
                    .split("#");
            if (strCount.length >= 2) {
                result[0] = Long.parseLong(strCount[0].trim());
                result[1] = Long.parseLong(strCount[1].trim());
            }
        } catch (Exception e) {
            // 数据转化数字的时候错误，就不计数了
            result = null;
            PerfLogger.logException(e);
        }
        return result;
    }

    // 从文件中读回
    private static HashMap<String, String> readMap(String key) {
        HashMap<String, String> result = new HashMap<String, String>();
        if (TextUtils.isEmpty(key)) {
            return result;
        }

        File file = new File(key);
        if (!file.exists()) {
            return result;
        }

        BufferedReader bufferedFileReader = null;
        try {
            bufferedFileReader = new BufferedReader(new FileReader(
                    key));
            String line = "";
            while ((line = bufferedFileReader.readLine()) != null) {
                String items[] = line.split("%%%");
                if (items.length < 2) {
                    continue;
                }
                if (TextUtils.isEmpty(items[0])
                        || TextUtils.isEmpty(items[1])) {
                    continue;
                }
                result.put(items[0], items[1]);
            }
        } catch (Exception ex) {
            PerfLogger.logException(ex);
        } finally {
            com.xiaomi.push.jt.a(bufferedFileReader);
        }
        return result;
    }

    private static String[] splitKey(String strKey) {
        if (TextUtils.isEmpty(strKey)) {
            return null;
        }
        return strKey.split("#");
    }

    private static PerfCounter parseKey(String strKey) {
        PerfCounter foundInfo = null;
        try {
            String keys[] = splitKey(strKey);
            if (keys == null) {
                return foundInfo;
            }
            // Hosts containing "#" split into extra parts, so fields after host shift and parsing
            // fails or misreads.
            if (keys.length < 4) {
                return foundInfo;
            }
            if (TextUtils.isEmpty(keys[0]) || TextUtils.isEmpty(keys[1])
                    || TextUtils.isEmpty(keys[2])
                    || TextUtils.isEmpty(keys[3])) {
                return foundInfo;
            }

            foundInfo = PerfCounter.create();
            foundInfo.port = Integer.parseInt(keys[0]);
            foundInfo.host = keys[1];
            foundInfo.code = Integer.parseInt(keys[2]);
            foundInfo.kind = Integer.parseInt(keys[3]);
        } catch (Exception ex) {
            PerfLogger.logError("parse per key error");
        }
        return foundInfo;
    }
}
