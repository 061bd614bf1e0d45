package com.renlaro.app.libraries.channel;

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
}
