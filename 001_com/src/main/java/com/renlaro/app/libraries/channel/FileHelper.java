/*
 * File utilities. An instance wraps one file built from a directory and a name, and can prepare,
 * copy or recursively delete it. Static helpers take explicit paths or files and cover extensions,
 * human-readable sizes, length lookup, directory deletion and copying between two files.
 */
package com.renlaro.app.libraries.channel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件操作工具类
 */
public class FileHelper {

    /**
     * The setters change these strings but not file, so every instance method keeps using the File
     * built in the constructor.
     */
    public String fileName;
    public String directory;
    public String path;
    public File file;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public FileHelper(String filename, String dir) {
        this.fileName = filename;
        this.directory = dir;
        // No separator is inserted: dir "/data/x/" with "a.txt" gives "/data/x/a.txt", while
        // "/data/x" gives "/data/xa.txt".
        this.path = dir + filename;
        this.file = new File(path);
    }

    public boolean prepareFile(boolean overwrite) {
        return prepareFile(overwrite, file);
    }

    /**
     * Returns true if the file exists, deleting it first when overwrite is set, or if its parent
     * directory exists or could be created. It returns false only when mkdirs fails. The file
     * itself is not created, and the result of delete() does not affect the return value.
     */
    public static boolean prepareFile(boolean overwrite, File file) {
        if (file.exists()) {
            if (overwrite) {
                file.delete();
            }
        } else {
            if (!file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    return false;
                }
            }

        }
        return true;
    }

    public boolean deleteFile() {
        return deleteRecursive(file);
    }

    /**
     * Depth-first: children are removed before their directory. The result is true whenever the
     * path existed at the start, whether or not each delete succeeded.
     */
    public boolean deleteRecursive(File path) {
        boolean ret = false;

        if (path.exists()) {

            if (path.isFile()) {
                path.delete();
            } else if (path.isDirectory()) {
                File[] files = path.listFiles();

                for (int i = 0; i < files.length; i++) {
                    deleteRecursive(files[i]);
                }
            }

            // 显然这行代码要在循环外执行
            path.delete();

            ret = true;

        }

        return ret;
    }

    /**
     * Copies this helper's file to destPath; overwrite allows replacing a file already there.
     */
    public boolean copyTo(String destPath, boolean overwrite) {

        File dest = new File(destPath);
        boolean ret = false;

        // The result stays false when the source is missing or is not a regular file, or when the
        // destination cannot be prepared.
        if (file.exists()) {
            if (file.isFile()) {
                if (prepareFile(overwrite, dest)) {
                    InputStream is = null;
                    OutputStream os = null;
                    // Set true before copying; an exception during the copy or while closing
                    // resets it to false.
                    ret = true;
                    try {
                        is = new FileInputStream(file);
                        os = new FileOutputStream(dest);
                        byte[] buf = new byte[1024];
                        int len = 0;
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                        }
                    } catch (FileNotFoundException e) {
                        ret = false;
                    } catch (IOException e) {
                        ret = false;
                    } finally {
                        // The output is closed before the input. A failed close also marks the
                        // copy as failed.
                        try {
                            if (os != null) {
                                os.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException e) {
                            ret = false;
                        }
                    }

                }
            }
        }

        return ret;
    }

    /**
     * 得到扩展名
     *
     * @param file
     * @return
     */
    public static String getExtension(String file) {
        String ret = null;
        String delim = ".";
        // Example: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", while "name." and "noext" give
        // null because there is no text after a dot.
        if (file != null && file.length() > 0) {
            int i = file.lastIndexOf(delim);
            if (i > -1 && i < file.length() - 1) {
                ret = file.substring(i + 1);
            }
        }

        return ret;
    }

    /**
     * 把数字变为带单位的文件大小表示，例如0.99MB这种
     *
     * @param size 用字节表示的大小
     * @return MB或KB单位的大小
     */
    public static String formatSize(Long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Example: 500 gives "500bytes", 1536 gives "1.50KB" and 1048576 gives "1.00MB". There is
        // no space before the unit.
        if (size < 1024) {
            return size + "bytes";
        } else if (size < 1024 * 1024) {
            final double kiloByte = size / 1024.0;
            return df.format(kiloByte) + "KB";
        } else {
            final double megaByte = size / (1024.0 * 1024.0);
            return df.format(megaByte) + "MB";
        }
    }

    public static Long fileSize(String path) {
        File f = new File(path);
        // A missing path or a directory yields 0.
        Long ret = 0L;
        if (f.exists() && f.isFile()) {
            ret = f.length();
        }

        return ret;
    }


    /**
     * Null or missing files are ignored. The delete result is not reported.
     */
    public static void deleteQuietly(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        file.delete();
    }

    public static boolean deletePath(File path) {
        if (path.isDirectory()) {
            return deleteDirectory(path);
        }
        return path.delete();
    }


    /**
     * Returns only the result of deleting the directory itself, which succeeds once it is empty. A
     * missing directory yields false.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] from_list = directory.listFiles();
            for (File temp : from_list) {
                if (temp.isDirectory()) {
                    deleteDirectory(temp);
                } else {
                    temp.delete();
                }
            }
        }
        return directory.delete();
    }

    /**
     * copy file to another path
     */
    public static void copyFile(File from, File to) {
        // The same absolute path on both sides returns at once, so one file is never opened for
        // reading and writing together.
        if (from.getAbsolutePath().equals(to.getAbsolutePath())) {
            return;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(from);
            fos = new FileOutputStream(to);
            int count = 10000;
            byte[] buffer = new byte[count];
            int read = 0;
            // Loops while read returns a positive count, writing exactly the bytes read.
            while ((read = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // Open and copy failures are rethrown as RuntimeException. Errors while closing are
            // swallowed.
            throw new RuntimeException(e);
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

}
