package com.renlaro.app.libraries.channel;

import android.text.TextUtils;
import android.util.Log;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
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


    private static final Map<String, Lock> fileLocks = new HashMap<String, Lock>(0);

    /**
     * Locking on the map makes lookup-or-create atomic, so two threads asking for the same path
     * always get the same lock.
     */
    private static Lock getFileLock(final String fileName) {
        synchronized (fileLocks) {
            Lock lock = fileLocks.get(fileName);
            if (lock == null) {
                lock = new ReentrantLock();
                fileLocks.put(fileName, lock);
            }
            return lock;
        }
    }

    /**
     * 写文件内容
     *
     * @param fileName 文件路径
     * @param lines    内容
     * @param append   是否追加
     */
    public static void writeLines(String fileName, List<String> lines, boolean append) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        // A null or empty list returns before touching the file, so writing nothing with append
        // false never truncates an existing file.
        if (lines == null || lines.isEmpty()) {
            return;
        }

        final Lock lock = getFileLock(fileName);
        lock.lock();

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            } else {
                // In overwrite mode the file is deleted and recreated before opening; FileWriter
                // with append false would truncate anyway.
                if (!append) {
                    file.delete();
                    file.createNewFile();
                }
            }

            fileWriter = new FileWriter(file, append);
            bufferedWriter = new BufferedWriter(fileWriter);
            if (lines != null) {
                for (String line : lines) {
                    bufferedWriter.append(line);
                    bufferedWriter.newLine();
                }
            }
            bufferedWriter.flush();
        } catch (Exception e) {
            Log.w(Log2.TAG, e);
        } finally {
            lock.unlock();
            try {
                // The FileWriter is closed before the BufferedWriter; the explicit flush above is
                // what makes the buffered lines reach the file first.
                if (fileWriter != null) {
                    fileWriter.close();
                }

                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                Log2.warn(Log2.TAG, e);
            }
        }
    }

    public static void copyFile(String srcPath, String destPath) {
        File srcFile = new File(srcPath);
        if (!srcFile.isFile()) {
            return;
        }

        // The destination's parent is not created here; a missing parent makes the
        // FileOutputStream fail and the method returns silently.
        File destFile = new File(destPath);
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(srcFile);
            outputStream = new FileOutputStream(destFile);
            int count = 0;
            byte[] buffer = new byte[2048];
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } catch (Exception e) {
            Log2.warn(Log2.TAG, e);
            // A partial copy is removed on failure so no truncated file is left at the
            // destination.
            if (destFile.exists()) {
                destFile.delete();
            }
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }
}
