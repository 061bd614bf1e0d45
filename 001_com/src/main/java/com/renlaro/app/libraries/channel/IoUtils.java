/*
 * File and storage helpers: extension lookup, quiet closing of streams, reading a raw resource as
 * text, and free-space and total-memory queries. getAvailableSpace underlies the KB-based
 * free-space methods, which turn its -1 failure value into 0; getTotalFreeSpace adds the data and
 * external results together. Errors are logged through LogFacade and become null, empty text, -1
 * or 0 instead of being thrown.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IoUtils {
    public static String getFileExtension(File file) {
        String name = file.getName();
        // Returns the part after the dot only when the name splits into exactly two pieces:
        // "a.txt" gives "txt" and ".hidden" gives "hidden", while "a.tar.gz", "noext" and "a."
        // give null.
        String[] ss = name.split("\\.");
        if (ss.length == 2) {
            return ss[1];
        }
        return null;
    }

    /**
     * 关闭流
     *
     * @param closeable closeable
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            // The instanceof test also filters out null, so passing null does nothing.
            if (closeable instanceof Closeable) {
                closeable.close();
            }
        } catch (IOException e) {
            LogFacade.warnObject(e);
        }
    }

    /**
     * 读取 raw 资源
     *
     * @param context context
     * @param sourceId raw id
     * @return text
     */
    public static String readRawResource(Context context, @android.support.annotation.RawRes int sourceId) {
        InputStream inputStream = null;
        String text = "";
        try {
            // The buffer is sized from available() and filled by a single read call, and the bytes
            // are decoded with the platform default charset. Any failure is logged and leaves the
            // text empty.
            inputStream = context.getResources().openRawResource(sourceId);
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            text = new String(bytes);
        } catch (Throwable th) {
            LogFacade.warnObject(th);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return text;
    }

    @SuppressWarnings("deprecation")
    public static long getAvailableSpace(String path) {
        final StatFs stats;
        // -1 is returned when StatFs cannot be built for the path.
        long availableSpace = -1L;
        try {
            stats = new StatFs(path);
            // Uses the long accessors on API 18 and above; on older versions each int is widened
            // before multiplying so the product does not overflow int, for example 1,000,000
            // blocks of 4096 bytes is about 4.1e9.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableSpace = stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
            } else {
                availableSpace = (long)stats.getAvailableBlocks() * (long)stats.getBlockSize();
            }
        } catch (Exception e) {
            LogFacade.errorObject(e);
        }
        return availableSpace;
    }

    public static int getTotalMemory() {
        BufferedReader localBufferedReader = null;
        try {
            // Parses only the first line of /proc/meminfo, split on whitespace, and takes the
            // second token: "MemTotal: 3868204 kB" yields 3868204, in kB. An empty first line or a
            // parse error gives 0.
            localBufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")));
            String memLine = localBufferedReader.readLine();
            if (!TextUtils.isEmpty(memLine)) {
                String[] str = memLine.split("\\s+");
                return Integer.parseInt(str[1]);
            }
        } catch (Exception e) {
            LogFacade.warnObject(e);
        } finally {
            IoUtils.closeQuietly(localBufferedReader);
        }
        return 0;
    }

    /**
     * 获取外部存储可用空间
     *
     * @return Free space in KB
     */
    public static long getExternalFreeSpace() {
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            return 0;
        }
        // Read-only mounted storage counts too; any other state gives 0.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            try {
                long size = IoUtils.getAvailableSpace(Environment.getExternalStorageDirectory().getPath());
                // A -1 or a zero size both give 0; bytes are divided by 1024, so 4096000 bytes
                // becomes 4000 KB.
                if (size > 0) {
                    return size / 1024;
                }
            } catch (Exception e) {
                LogFacade.warnObject(e);
            }

        }
        return 0;
    }

    /**
     * 获取机身存储可用空间
     *
     * @return Free space in KB
     */
    public static long getDataFreeSpace() {
        try {
            long size = IoUtils.getAvailableSpace(Environment.getDataDirectory().getPath());
            if (size > 0) {
                return size / 1024;
            }
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
        return 0;
    }

    /**
     * 获取 所有存储可用空间
     *
     * @return Free space in KB
     */
    public static long getTotalFreeSpace() {
        // Either part contributes 0 when it is unavailable, so the sum is never negative.
        return getDataFreeSpace() + getExternalFreeSpace();
    }
}
