/*
 * Static file helpers for the module tree: recursive deletion in three variants, reading and
 * rewriting one key of a properties file, and creating a file together with its parent
 * directories. No method throws a checked exception. Failures surface as printed stack traces, as
 * return values, or not at all. The two property methods close their streams through
 * IoUtils.closeQuietly.
 */
package com.renlaro.app.libraries.channel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ModuleFileUtils {




    /**
     * Returns only whether the top-level delete succeeded; failures on entries inside are ignored.
     * A directory that still has content can't be deleted, so such failures show up here as false.
     * A null or missing file yields false.
     */
    public static boolean deleteRecursively(File file) {
        boolean result = false;
        try {
            if (file != null && file.exists()) {
                if (!file.isDirectory()) {
                    return file.delete();
                }
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (File item : listFiles) {
                        if (item.isDirectory()) {
                            // The nested call's result is discarded; the final delete below shows
                            // whether the subtree was emptied.
                            deleteRecursively(item);
                        } else {
                            item.delete();
                        }
                    }
                }
                result = file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


 /**
  * Same walk, but with no result. A null file throws NullPointerException. A directory whose
  * listing fails (null) is deleted directly, which only succeeds if it is empty.
  */
 public   static void deleteTree(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files == null || files.length == 0) {
                        file.delete();
                    } else {
                        for (File f : files) {
                            deleteTree(f);
                        }
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Treats a null listing as zero entries, then deletes the file or directory itself with a
     * single call after the branch.
     */
    private static void deleteFileTree(File file) {

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    final int N = files != null ? files.length : 0;
                    for (int i = 0; i < N; i++) {
                        deleteFileTree(files[i]);
                    }
                }
            }
            file.delete();
        }

    }


    public   static boolean updateProperty(File file, String key, String value) {
        Properties properties = new Properties();
        FileInputStream in = null;
        FileOutputStream out = null;
        boolean tag = false;
        try {
            in = new FileInputStream(file);
            properties.load(in);
            // Opened only after load finishes, because opening for output truncates the file;
            // opening it earlier would lose every other key.
            out = new FileOutputStream(file);
            properties.setProperty(key, value);
            // store writes a comment line with the key and a date comment line above the entries,
            // then every loaded key along with the updated value.
            properties.store(out, "Update '" + key + "' value");
            tag = true;
        } catch (IOException e) {
            e.printStackTrace();
            tag = false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        return tag;
    }

    public   static String readProperty(File file, String key) {
        Properties p = null;
        FileInputStream fileInputStream = null;
        BufferedInputStream inputStream = null;
        String value = null;
        try {
            p = new Properties();
            fileInputStream = new FileInputStream(file);
            inputStream = new BufferedInputStream(fileInputStream);
            p.load(inputStream);
            // A missing key gives null, whereas any failure gives an empty string, so the two
            // cases return different values.
            value = p.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        } finally {
            IoUtils.closeQuietly(fileInputStream);
            IoUtils.closeQuietly(inputStream);
        }
        return value;
    }

    /**
     * Always yields a freshly emptied file, since reset false deletes any existing one first.
     */
    public static File createFile(String path) {
        return createFileOrReset(path, false);
    }

    /**
     * reset true keeps an existing file untouched; reset false replaces it with a new empty file.
     * Errors are only printed, so the returned File may not exist on disk.
     */
    public static File createFileOrReset(String path, boolean reset){
        File file = new File(path);
        if (!reset) {
            //不保留已有文件时先删除
            if (file.exists()) {
                file.delete();
            }
        }
        if (!file.exists()) {
            try {
                File parentFile = file.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
