/*
 * Static file and storage helpers: recursive delete, copy, line and text I/O, size formatting,
 * free-space queries and app directory lookup. Directory helpers prefer external app storage when
 * it is mounted or writable, fall back to internal files storage, and create folders as needed.
 * readLines and writeLines serialise access per path string through a shared map of reentrant
 * locks. Most methods catch their own exceptions, log them and return null, false, -1 or 0, while
 * copyFile(File, File) and saveStream throw instead. Image and APK directories are resolved once
 * and cached in static fields for the life of the process.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileLock;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 文件操作
 *
 */
public class FileUtils {

    /**
     * Closes the given stream, logging instead of throwing if close fails; a null argument does
     * nothing.
     */
    public static void closeQuietly(Closeable closable) {
        try {
            if (closable instanceof Closeable) {
                if (closable != null) {
                    closable.close();
                }
            }
        } catch (Exception e) {
            AfuLogger.logWarning(e);
        }
    }

    /**
     * Releases a file lock, logging any failure; null is ignored.
     */
    public static void releaseQuietly(FileLock lock) {
        try {
            if (lock != null) {
                lock.release();
            }
        } catch (Exception e) {
            AfuLogger.logWarning(e);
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
        // Children go first because File.delete fails on a non-empty directory. The returned flag
        // reflects only the top-level delete, so a child that could not be removed shows up here
        // as false.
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
            AfuLogger.logWarning(e);
        }
        return result;
    }

    /**
     * Clears whatever sits at the target first, including a whole directory tree, then streams the
     * source across in 8 KB chunks. Open and read errors propagate to the caller, and the finally
     * block still closes both streams.
     */
    public static void copyFile(File from, File to) throws Exception {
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

            bos.flush();
        } finally {
            closeQuietly(bos);
            closeQuietly(bis);
        }
    }

    // The rest of this class, once kept in FileUtils.2.java.


    public static final int BUFFER_SIZE = 8192;

    /**
     * Shared one-decimal pattern used by formatSize.
     */
    public static final DecimalFormat SIZE_FORMAT = new DecimalFormat("0.0");

    private static final String LOGIN_FILE_NAME = "login.dat";

    private static final int KILOBYTE = 1024;

    private static final int MEGABYTE = 1024 * KILOBYTE;

    private static final int GIGABYTE = 1024 * MEGABYTE;

    /**
     * Set on the first getImagesDir call and reused afterwards, so Context arguments on later
     * calls do not change it.
     */
    private static File cachedImagesDir;

    /**
     * Set on the first getApkDir call, with the external location preferred.
     */
    private static File cachedApkDir;

    /**
     * Holds one lock per path string, created on demand and never removed; two different strings
     * naming the same file get different locks.
     */
    private static final Map<String, Lock> fileLocks = new HashMap<String, Lock>(0);

    /**
     * 获取临时文件夹
     *
     * @return File
     */
    public static File getTmpSubDir(Context context, String subDirName) {
        // For example, subDirName "image" gives <storage>/tmp/image, which is created if missing.
        return FileUtils.ensureDirectory(
            getTmpDir(context).getAbsolutePath() + File.separator + subDirName);
    }

    /**
     * 获取临时文件夹
     *
     * @return File
     */
    public static File getTmpDir(Context context) {
        return getStorageDir(context, "tmp");
    }

    /**
     * 得到一个存储路径，优先保存在SDCARD上，若没有SDCARD则保存在内部存储中
     */
    public static File getStorageDir(Context context, String dirName) {
        // The external app files dir is used only when storage reports mounted and
        // getExternalFilesDir returns non-null; otherwise the internal files dir is the base.
        final String directoryName = isExternalStorageMounted()
            && context.getExternalFilesDir(null) != null ? //
            context.getExternalFilesDir(null).getAbsolutePath() + File.separator + dirName : //
            context.getFilesDir().getAbsolutePath() + File.separator + dirName;
        return ensureDirectory(directoryName);
    }

    private static File ensureDirectory(String directoryName) {
        File directory = new File(directoryName);
        if (!directory.exists()) {
            // The mkdirs result is not checked, so the returned File may not exist if creation
            // failed.
            directory.mkdirs();
        }
        return directory;
    }

    public static boolean isExternalStorageMounted() {
        // Any exception from the state query counts as not mounted.
        boolean isMounted = false;
        try {
            String storageState = Environment.getExternalStorageState();
            isMounted = Environment.MEDIA_MOUNTED.equals(storageState);
        } catch (Exception e) {
            isMounted = false;
        }
        return isMounted;
    }

    /**
     * 删除文件夹下所有文件
     *
     * @param dir       文件夹
     * @param deleteDir 是否删除根目录
     * @return 总共删除文件的大小
     */
    public static long deleteFiles(File dir, boolean deleteDir) {
        // Returns the summed length of the regular files found, each counted before its delete
        // whether or not the delete succeeds; directories add only their contents. dir must be
        // non-null.
        long deleteTotalSize = 0L;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteTotalSize += deleteFiles(files[i], true);
                    } else {
                        deleteTotalSize += files[i].length();
                        files[i].delete();
                    }
                }
            }
        }
        if (deleteDir) {
            dir.delete();
        }

        return deleteTotalSize;
    }

    private static Lock getFileLock(final String fileName) {
        // Synchronised on the map so two threads asking for the same name share one lock.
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
     * 读取文件内容
     *
     * @param fileName 文件路径
     * @return 文件内容
     */
    public static List<String> readLines(String fileName) {
        // Returns null for an empty name, a missing path, a path that is a directory, or a read
        // error; an existing empty file gives an empty list.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        final Lock lock = getFileLock(fileName);
        // Held across the existence check and the read so a concurrent writeLines on the same path
        // string cannot interleave with it.
        lock.lock();

        File file = new File(fileName);
        if (!file.exists() || !file.isFile()) {
            // This early return must release the lock itself because the try/finally below has not
            // been entered yet.
            lock.unlock();
            return null;
        }

        List<String> lines = new ArrayList<String>();

        FileReader fileReader = null;
        BufferedReader br = null;
        try {
            fileReader = new FileReader(file);
            br = new BufferedReader(fileReader);

            String line = null;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }

            return lines;
        } catch (Exception e) {
            ImLog.warn(ImLog.TAG, e);
            return null;
        } finally {
            lock.unlock();
            try {
                if (br != null) {
                    br.close();
                }

                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                ImLog.warn(ImLog.TAG, e);
            }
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
        // An empty name or an empty list does nothing, which leaves any existing file untouched
        // even when append is false.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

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
                // Without append the old file is removed and recreated, so the result holds only
                // the new lines, each followed by the platform line separator.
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
            Log.w(ImLog.TAG, e);
        } finally {
            // The lock is released before the writers close; the data was already flushed above
            // while the lock was held.
            lock.unlock();
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }

                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                ImLog.warn(ImLog.TAG, e);
            }
        }
    }

    /**
     * Picks the largest unit the size reaches, stepping by 1024: 1536 gives "1.5K", 3221225472
     * gives "3.0G" and 1023 stays "1023B".
     */
    public static String formatSize(long size) {
        if (size >= GIGABYTE) {
            return SIZE_FORMAT.format(size / (double) GIGABYTE) + "G";
        }
        if (size >= MEGABYTE) {
            return SIZE_FORMAT.format(size / (double) MEGABYTE) + "M";
        }
        if (size >= KILOBYTE) {
            return SIZE_FORMAT.format(size / (double) KILOBYTE) + "K";
        }

        return size + "B";
    }

    /**
     * 递归计算文件夹大小
     */
    public static long getFileSize(File f) {
        // A regular file lists as null and yields 0, so pass a directory to get a non-zero total.
        if (f == null) {
            return 0;
        }
        long size = 0;
        File flist[] = f.listFiles();
        if (flist != null) {
            for (File element : flist) {
                if (element.isFile()) {
                    size = size + element.length();
                } else {
                    size = size + getFileSize(element);
                }
            }
        }
        return size;
    }

    public static boolean deleteRecursively(File dir) {
        // Works like deleteRecursive, but individual file deletes are not checked; only the
        // outermost delete decides the return value.
        boolean successed = false;
        try {
            if (dir != null && dir.exists()) {
                if (dir.isDirectory()) {
                    File[] children = dir.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            if (child.isDirectory()) {
                                deleteRecursively(child);
                            } else {
                                child.delete();
                            }
                        }
                    }
                }
                successed = dir.delete();
            }
        } catch (Exception e) {
            ImLog.warn(ImLog.TAG, e);
        }
        return successed;
    }

    /**
     * A null file throws at the exists check; failed deletes are ignored and nothing is reported
     * back.
     */
    public static void forceDelete(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                    return;
                }

                for (File innerFile : files) {
                    forceDelete(innerFile);
                }

                file.delete();
            }
        }
    }

    /**
     * 写字符串到文件，覆盖原有内容
     *
     * @param filename 文件名
     * @param content  要写的内容
     */
    public static void writeText(String filename, String content) {
        // Any existing file is deleted before the new content is written; errors are logged, not
        // thrown.
        try {
            File file = new File(filename);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            BufferedWriter output = new BufferedWriter(new FileWriter(file));
            output.write(content);
            output.close();
        } catch (Exception e) {
            ImLog.warn(ImLog.TAG, e);
        }
    }

    /**
     * 追加字符串到文件结尾
     *
     * @param filename 文件名
     * @param content  要追加的内容
     */
    public static void appendText(String filename, String content) {
        // Creates the file if needed, then opens it in append mode so content goes after the
        // existing bytes; no line separator is added.
        BufferedWriter output = null;
        try {
            File file = new File(filename);
            if (!file.exists()) {
                file.createNewFile();
            }

            output = new BufferedWriter(new FileWriter(file, true));
            output.write(content);
        } catch (Exception e) {
            ImLog.warn(ImLog.TAG, e);
        } finally {
            closeQuietly(output);
        }
    }

    public static boolean isLocalFileExists(Uri localUri) {
        if (localUri == null) {
            return false;
        }
        // Only file: URIs are checked; content: or http URIs return false even when the target
        // exists.
        if (!"file".equals(localUri.getScheme())) {
            return false;
        }
        String path = localUri.getPath().replace("file://", "");
        File file = new File(path);
        return file.exists();
    }

    @Deprecated
    public static Uri getTmpImageUri(Context context) {
        // Builds a timestamped .jpg path under tmp/image; the file itself is not created.
        return Uri.fromFile(
            new File(getTmpSubDir(context, "image").getAbsolutePath() + File.separator + "tmp_"
                + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * Post-order walk: children are removed before the parent's own delete.
     */
    private static void deleteTree(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                final File[] children = file.listFiles();
                final int subCount = (children == null ? 0 : children.length);
                for (int i = 0; i < subCount; i++) {
                    final File child = children[i];
                    deleteTree(child);
                }
            }
            file.delete();
        }
    }

    /**
     * Errors, including a null path, are logged rather than thrown.
     */
    public static void deletePath(String destPath) {
        try {
            final File f = new File(destPath);
            deleteTree(f);
        } catch (Exception e) {
            ImLog.warn(ImLog.TAG, e);
        }
    }

    /**
     * Returns silently when the source is missing or is not a regular file. On a copy failure the
     * partial destination is deleted, so no truncated copy is left behind.
     */
    public static void copyFile(String srcPath, String destPath) {
        File srcFile = new File(srcPath);
        if (!srcFile.isFile()) {
            return;
        }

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
            ImLog.warn(ImLog.TAG, e);
            if (destFile.exists()) {
                destFile.delete();
            }
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * The rename result is ignored; a missing source is a no-op.
     */
    public static void renameFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        if (oldFile.exists()) {
            oldFile.renameTo(newFile);
        }
    }

    /**
     * With keepOld false, an existing file is removed first so a new empty one is made, and
     * missing parent directories are created. Creation errors are logged and the File is returned
     * anyway, so callers should check exists().
     */
    public static File createFile(String filePath, boolean keepOld) {
        File file = new File(filePath);
        if (!keepOld && file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
            } catch (Exception e) {
                ImLog.warn(ImLog.TAG, e);
            }
        }
        return file;
    }

    public static File createFreshFile(String filePath) {
        return createFile(filePath, false);
    }

    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            return (new File(filePath)).exists();
        } catch (Exception e) {
            ImLog.warn(ImLog.TAG, e);
            return false;
        }
    }

    /**
     * 拷贝文件
     *
     * @param fromFile 源文件地址
     * @param toFile   目标文件地址
     * @param override 是否覆写
     * @return 是否能够成功拷贝文件
     */
    public static boolean copyFileOverwrite(String fromFile, String toFile, boolean override) {
        // Returns false for null paths, a missing source, an existing target when override is
        // false, or any I/O error; it returns true only after the copy loop finishes.
        if (fromFile == null || toFile == null) {
            return false;
        }
        File sourceFile = new File(fromFile);
        if (!sourceFile.exists()) {
            return false;
        }
        try {
            File targetFile = new File(toFile);
            if (!override && targetFile.exists()) {
                return false;
            }
            if (!targetFile.exists()) {
                // Parent folders are made before the empty target so createNewFile does not fail
                // on a missing directory.
                targetFile.getParentFile().mkdirs();
                if (!targetFile.createNewFile()) {
                    return false;
                }
            }
            FileInputStream inputStream = new FileInputStream(sourceFile);
            FileOutputStream outputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }
            inputStream.close();
            outputStream.close();
            return true;
        } catch (Exception e) {
            ImLog.warn(ImLog.TAG, e);
            return false;
        }
    }

    /**
     * 输入流写入文件
     *
     * @param inputStream 输入流
     * @param toFile      目标文件路径
     * @param override    是否覆写
     * @return 被存入的文件，如果存入失败返回null
     * @throws IOException 读取输入流异常
     */
    public static File saveStream(InputStream inputStream, String toFile, boolean override)
        throws IOException {
        // Returns null without reading for null arguments, or when the target exists and override
        // is false. On success both the given input stream and the output are closed, so the
        // caller cannot reuse the stream.
        if (inputStream == null || toFile == null) {
            return null;
        }
        File targetFile = new File(toFile);
        if (!override && targetFile.exists()) {
            return null;
        }
        if (!targetFile.exists()) {
            targetFile.getParentFile().mkdirs();
            if (!targetFile.createNewFile()) {
                return null;
            }
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        FileOutputStream outputStream = new FileOutputStream(targetFile);
        while ((count = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, count);
        }
        inputStream.close();
        outputStream.close();
        return targetFile;
    }

    /**
     * 导出byte[]到文件
     *
     * @param data     数据byte[]
     * @param toFile   目标文件名
     * @param override 是否覆写
     * @return 是否保存成功
     */
    public static boolean saveBytes(byte[] data, String toFile, boolean override) {
        // Writes the whole array in one call; when override is true an existing target is
        // truncated.
        if (data == null || toFile == null) {
            return false;
        }
        try {
            File targetFile = new File(toFile);
            if (!override && targetFile.exists()) {
                return false;
            }
            if (!targetFile.exists()) {
                targetFile.getParentFile().mkdirs();
                if (!targetFile.createNewFile()) {
                    return false;
                }
            }
            FileOutputStream outputStream = new FileOutputStream(targetFile);
            outputStream.write(data);
            outputStream.close();
            return true;
        } catch (Exception e) {
            ImLog.warn(ImLog.TAG, e);
            return false;
        }
    }

    /**
     * 外置存储是否有足够空间保存文件
     *
     * @param size 文件大小（字节byte）
     * @return 是否有足够空间保存文件
     */
    public static boolean hasEnoughExternalSpace(long size) {
        // Checks the primary external storage root; any failure counts as not enough space.
        try {
            //得到外置sdcard的路径
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            long availableBytes = getAvailableBytes(path);
            if (availableBytes >= size) {
                return true;
            }
        } catch (Exception e) {
            ImLog.error(ImLog.TAG, e);
        }
        return false;
    }

    /**
     * 判断存储空间是否有充足的剩余空间
     *
     * @param path 路径，sd卡剩余空间传sd卡根目录
     * @param size 文件大小（字节byte）
     * @return 是否有足够空间保存文件
     */
    public static boolean hasEnoughSpace(String path, long size) {
        try {
            long availableBytes = getAvailableBytes(path);
            // A failed lookup makes getAvailableBytes return -1, so any size of 0 or more is then
            // reported as not fitting.
            if (availableBytes >= size) {
                return true;
            }
        } catch (Exception e) {
            ImLog.error(ImLog.TAG, e);
        }
        return false;
    }

    /**
     * 获得一个存储空间的剩余空间
     */
    public static long getAvailableBytes(String path) {
        // Available bytes are the free blocks for applications times the block size: 1000 blocks
        // of 4096 bytes gives 4096000. The long getters are used from JELLY_BEAN_MR2 on, the int
        // getters before that, and any error returns -1.
        try {
            StatFs stat = new StatFs(path);
            long blockSize;
            long availableBlocks;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            return availableBlocks * blockSize;
        } catch (Exception e) {
            ImLog.error(ImLog.TAG, e);
        }
        return -1;
    }

    /**
     * Same as getAvailableBytes but with the total block count; -1 on error.
     */
    public static long getTotalBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            long blockSize;
            long totalBlocks;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }
            return totalBlocks * blockSize;
        } catch (Exception e) {
            ImLog.error(ImLog.TAG, e);
        }
        return -1;
    }

    /**
     * Reads the first line of /proc/meminfo, normally "MemTotal: <n> kB", and returns its second
     * whitespace-separated token; returns 0 if the file cannot be read or parsed.
     */
    public static int getTotalMemoryKb() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(
                new InputStreamReader(new FileInputStream("/proc/meminfo")));
            String line = br.readLine();
            if (!TextUtils.isEmpty(line)) {
                String[] ss = line.split("\\s+");
                return Integer.parseInt(ss[1]);
            }
        } catch (Exception e) {
            ImLog.warn(ImLog.TAG, e);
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
        // Returns 0 when the state cannot be read, when storage is neither mounted nor mounted
        // read-only, or when free space is not positive, which also filters out -1 from
        // getAvailableBytes.
        String state;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            return 0L;
        }

        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(
            state)) {
            try {
                File path = Environment.getExternalStorageDirectory();
                long bytes = FileUtils.getAvailableBytes(path.getPath());
                if (bytes > 0L) {
                    // Integer division: 5000 bytes gives 4 KB.
                    return bytes / KILOBYTE;
                }
            } catch (Exception e) {
                ImLog.warn(ImLog.TAG, e);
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
        // Measures the partition holding the data directory; 0 on error or when nothing is free.
        try {
            File path = Environment.getDataDirectory();
            long bytes = FileUtils.getAvailableBytes(path.getPath());
            if (bytes > 0L) {
                return bytes / KILOBYTE;
            }
        } catch (Exception e) {
            ImLog.warn(ImLog.TAG, e);
        }
        return 0L;
    }

    /**
     * 得到外存+内存可用空间
     *
     * @return if error return 0
     */
    public static long getTotalAvailableKb() {
        // Each part is already 0 on failure, so the sum never goes negative.
        return getInternalAvailableKb() + getExternalAvailableKb();
    }

    public static boolean isExternalWritable() {
        // Evaluated outside the try, so an exception here reaches the caller. Writable means
        // mounted and the storage root can be written.
        boolean canWrite = Environment.getExternalStorageDirectory().canWrite();

        try {
            return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState()) && canWrite;
        } catch (Exception e) {
            return false;
        }
    }

    public static File getExternalDir(Context context, String subDirName) {
        if (!isExternalWritable()) {
            return null;
        }

        // When getExternalFilesDir returns null, a fixed /sdcard path under the package name is
        // tried; null comes back if the folder still does not exist.
        File path = context.getExternalFilesDir(subDirName);
        if (path == null) {
            path = new File(
                "/sdcard/Android/data/" + context.getPackageName() + "/files/" + subDirName);
            path.mkdirs();
        }

        if (!path.exists()) {
            return null;
        }
        return path;
    }

    private static File getExternalCacheDir(Context context) {
        if (!isExternalWritable()) {
            return null;
        }

        // Same fallback scheme as getExternalDir, but for the cache folder.
        File path = context.getExternalCacheDir();
        if (path == null) {
            path = new File("/sdcard/Android/data/" + context.getPackageName() + "/cache/");
            path.mkdirs();
        }

        if (!path.exists()) {
            return null;
        }
        return path;
    }

    public static File getImagesDir(Context context) {
        if (cachedImagesDir == null) {
            // Uses the external Downloads files dir first, otherwise files/cache in internal
            // storage; the images folder goes under whichever is chosen.
            File cache = getExternalDir(context, Environment.DIRECTORY_DOWNLOADS);
            if (cache == null) {
                cache = new File(context.getFilesDir(), "cache");
            }
            cache.mkdirs();
            cachedImagesDir = new File(cache, "images");
        }
        // Calling mkdirs on every call recreates the folder if it was deleted after being cached.
        cachedImagesDir.mkdirs();
        return cachedImagesDir;
    }

    public static File getApkDir(Context context) {
        if (cachedApkDir == null) {
            // Tries Downloads/apk in external storage first, then files/cache/apk in internal
            // storage.
            cachedApkDir = getExternalApkDir(context);
            if (cachedApkDir == null) {
                cachedApkDir = getInternalApkDir(context);
            }
        }
        cachedApkDir.mkdirs();
        return cachedApkDir;
    }

    public static File getExternalApkDir(Context context) {
        // Returns null when external storage is not writable; otherwise creates the Downloads and
        // apk folders if missing.
        File cache = getExternalDir(context, Environment.DIRECTORY_DOWNLOADS);
        if (cache != null) {
            if (!cache.exists() || !cache.isDirectory()) {
                cache.mkdirs();
            }
            File apkDir = new File(cache, "apk");
            if (!apkDir.exists() || !apkDir.isDirectory()) {
                apkDir.mkdirs();
            }
            return apkDir;
        }
        return null;
    }

    public static File getInternalApkDir(Context context) {
        // Returns null only when the app has no files dir.
        if (context.getFilesDir() != null) {
            File cache = new File(context.getFilesDir(), "cache");
            if (!cache.exists() || !cache.isDirectory()) {
                cache.mkdirs();
            }
            File apkDir = new File(cache, "apk");
            if (!apkDir.exists() || !apkDir.isDirectory()) {
                apkDir.mkdirs();
            }
            return apkDir;
        }
        return null;
    }
}
