package com.renlaro.app.libraries.channel;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;

public class FileUtils {

    /**
     * Close errors are logged, not thrown. A null argument does nothing.
     */
    public static void closeQuietly(Closeable closable) {
        try {
            if (closable instanceof Closeable) {
                if (closable != null) {
                    closable.close();
                }
            }
        } catch (Exception e) {
            Logger2.logWarning(e);
        }
    }

    public static void releaseQuietly(FileLock lock) {
        try {
            if (lock != null) {
                lock.release();
            }
        } catch (Exception e) {
            Logger2.logWarning(e);
        }
    }

    /**
     * 删除文件，可以是单个文件或文件夹
     */
    public static boolean deleteRecursive(String path) {
        return deleteRecursive(new File(path));
    }

    /**
     * 删除文件，可以是单个文件或文件夹
     */
    public static boolean deleteRecursive(File file) {
        boolean result = false;
        try {
            if (file != null && file.exists()) {
                if (file.isDirectory()) {
                    final File[] files = file.listFiles();
                    if (files != null) {
                        for (File child : files) {
                            deleteRecursive(child);
                        }
                    }
                }
                // 先清空文件夹内容，再删除文件夹
                result = file.delete();
            }
        } catch (Exception e) {
            Logger2.logWarning(e);
        }
        return result;
    }

    public static void copyFile(File from, File to) throws Exception {
        // The target is removed first, so a directory at that path is also cleared before writing.
        deleteRecursive(to);

        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(to));
            bis = new BufferedInputStream(new FileInputStream(from));

            final byte[] bytes = new byte[8192];
            int len = bis.read(bytes);
            while (len != -1) {
                bos.write(bytes, 0, len);
                len = bis.read(bytes);
            }

            // Both streams are closed in finally even when the copy fails. A read or write error
            // still reaches the caller.
            bos.flush();
        } finally {
            closeQuietly(bos);
            closeQuietly(bis);
        }
    }

    private static final long KILOBYTE = 1024L;

    /**
     * 获得一个存储空间的剩余空间
     */
    public static long getAvailableBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            long blockSize;
            long availableBlocks;
            // The long getters exist from API 18; older releases use the int variants, which are
            // widened before multiplying.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            // Both operands are long, so e.g. 4096-byte blocks times 1,000,000 blocks give
            // 4,096,000,000 without int overflow.
            return availableBlocks * blockSize;
        } catch (Exception e) {
            Log2.error(Log2.TAG, e);
        }
        return -1;
    }

    public static int getTotalMemoryKb() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(
                new InputStreamReader(new FileInputStream("/proc/meminfo")));
            // Only the first line of /proc/meminfo is read, split on whitespace, taking the second
            // field as a kilobyte count.
            String line = br.readLine();
            if (!TextUtils.isEmpty(line)) {
                String[] ss = line.split("\\s+");
                return Integer.parseInt(ss[1]);
            }
        } catch (Exception e) {
            Log2.warn(Log2.TAG, e);
        } finally {
            closeQuietly(br);
        }
        return 0;
    }

    /**
     * 得到外存可用空间
     *
     * @return if error return 0
     */
    public static long getExternalAvailableKb() {
        String state;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            return 0L;
        }

        // Read-only media still counts, since only free space is measured here.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(
            state)) {
            try {
                File path = Environment.getExternalStorageDirectory();
                long bytes = FileUtils.getAvailableBytes(path.getPath());
                // A -1 error result from getAvailableBytes, or a full volume, maps to 0.
                if (bytes > 0L) {
                    return bytes / KILOBYTE;
                }
            } catch (Exception e) {
                Log2.warn(Log2.TAG, e);
            }
        }

        return 0L;
    }

    /**
     * 得到内存可用空间
     *
     * @return if error return 0
     */
    public static long getInternalAvailableKb() {
        try {
            File path = Environment.getDataDirectory();
            long bytes = FileUtils.getAvailableBytes(path.getPath());
            if (bytes > 0L) {
                return bytes / KILOBYTE;
            }
        } catch (Exception e) {
            Log2.warn(Log2.TAG, e);
        }
        return 0L;
    }

    /**
     * 得到外存+内存可用空间
     *
     * @return if error return 0
     */
    public static long getTotalAvailableKb() {
        // When external storage shares the data partition, the same free space can be counted
        // twice.
        return getInternalAvailableKb() + getExternalAvailableKb();
    }
}
