/*
 * Handles the file-system side of version management. It finds the version root under the app's
 * files directory, lists and orders installed versions, and reads a package's version name. It
 * also extracts native libraries for the running ABI and copies and deletes files. Extraction
 * depends on is64BitRuntime, which is cached for the process, so every VersionInfo's so directory
 * follows the same choice.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import dalvik.system.BaseDexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static com.renlaro.app.libraries.channel.DynamicLog.logDebug;
import static com.renlaro.app.libraries.channel.DynamicLog.logWarn;

public class VersionFileUtils {

    /**
     * Null until first computed; afterwards it holds the answer for the life of the process.
     */
    private static Boolean runtime64Bit;

    /**
     * Each subdirectory of the root is one version, named after the directory. With
     * filterInvalidVersion, only directories holding the apk file count, which is what loading
     * needs. Without it, every directory is returned, so cleanup removes broken ones too.
     * Directories "1.9", "1.10" and "2.0" come back ordered 2.0, 1.10, 1.9.
     */
    static List<VersionInfo> listVersions(Context context, LoaderConfig config, boolean filterInvalidVersion) {
        List<VersionInfo> result = new ArrayList<>();

        File versionDir = getVersionDir(context, config);

        if (versionDir.exists()) {
            File[] files = versionDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        if (filterInvalidVersion) {
                            if (new File(file, config.getApkFileName()).exists()) {
                                String versionName = file.getName();
                                result.add(new VersionInfo(versionName, file, config));
                            }
                        } else {
                            String versionName = file.getName();
                            result.add(new VersionInfo(versionName, file, config));
                        }
                    }
                }
            }
        }

        if (result.size() > 1) {
            Collections.sort(result);
        }

        return result;
    }

    static File getVersionDir(Context context, LoaderConfig config) {
        // Creates the root directory as a side effect, so callers can build paths under it without
        // checking first.
        File dir = new File(context.getFilesDir(), config.getRootDirName());
        dir.mkdirs();
        return dir;
    }

    /**
     * Reads versionName from the archive through PackageManager. Returns null when the file is
     * missing, cannot be parsed, or the lookup throws.
     */
    public static String getVersionName(Context context, File packageFile) {
        try {
            if (packageFile.exists()) {
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(packageFile.getAbsolutePath(), 0);
                if (packageInfo != null) {
                    return packageInfo.versionName;
                }
            }
        } catch (Exception e) {
            logWarn(e);
        }
        return null;
    }

    public static boolean is64BitRuntime() {
        // Double-checked under the class lock so the lookup runs only once.
        if (runtime64Bit == null) {
            synchronized (VersionFileUtils.class) {
                if (runtime64Bit == null && !(VersionFileUtils.class.getClassLoader() instanceof BaseDexClassLoader)) {
                    // 应用类不是由 dex 类加载器加载时（宿主为 JVM），直接取进程位数
                    runtime64Bit = android.os.Process.is64Bit();
                }
                // Under a dex class loader, bitness is inferred from where a runtime library
                // resolves. The path for "art", or for "android" when "art" is not found, is
                // checked for "lib64"; no path at all counts as 32-bit.
                if (runtime64Bit == null) {
                    BaseDexClassLoader loader = (BaseDexClassLoader) VersionFileUtils.class.getClassLoader();
                    String lookupLibraryName = "art";
                    String libPath = loader.findLibrary(lookupLibraryName);
                    if (TextUtils.isEmpty(libPath)) {
                        lookupLibraryName = "android";
                        libPath = loader.findLibrary(lookupLibraryName);
                    }
                    runtime64Bit = libPath != null && libPath.contains("lib64");
                }
            }
        }
        return runtime64Bit.booleanValue();
    }

    /**
     * 手动提前抽取so文件
     */
    public static void extractSoFiles(File newVersionApkFile, File soDir) throws Exception {
        // The directory is created even when no ABI matches. An empty soDir then still exists, so
        // checkSoFiles will not retry later.
        soDir.mkdirs();
        ZipFile zipFile = new ZipFile(newVersionApkFile);
        List<String> abiList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abiList.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        } else {
            abiList.add(Build.CPU_ABI);
            abiList.add(Build.CPU_ABI2);
        }
        logDebug("extractSoFiles abiList=" + abiList);
        // A 32-bit process cannot load 64-bit libraries, so arm64-v8a is dropped and the next
        // preferred ABI is used.
        if (!is64BitRuntime()) {
            abiList.remove("arm64-v8a");
            logDebug("extractSoFiles abiList after remove 64bit, " + abiList);
        }
        // Example: ABIs [arm64-v8a, armeabi-v7a, armeabi] in a 32-bit process leave armeabi-v7a
        // first. If the package has lib/armeabi-v7a/libx.so, it is written to soDir/libx.so, and
        // armeabi is never scanned because the loop stops after the first ABI that yielded any
        // library.
        outer:
        for (String abi : abiList) {
            String folder = "lib/" + abi;
            boolean foundSo = false;
            for (Enumeration e = zipFile.entries(); e.hasMoreElements(); ) {
                ZipEntry zipEntry = (ZipEntry) e.nextElement();
                if (!zipEntry.isDirectory()) {
                    String name = zipEntry.getName();
                    if (name.startsWith(folder) && name.endsWith(".so")) {

                        logDebug("extractSoFiles " + zipEntry);

                        // Keeps only the file name, so all libraries land flat in soDir.
                        name = name.substring(name.lastIndexOf(File.separator) + 1);
                        InputStream input = zipFile.getInputStream(zipEntry);
                        BufferedOutputStream output = null;
                        try {
                            File file = new File(soDir, name);
                            // Removes any existing copy first, so a stale library is replaced.
                            file.delete();
                            output = new BufferedOutputStream(new FileOutputStream(file));
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = input.read(buffer)) != -1) {
                                output.write(buffer, 0, len);
                            }
                            output.flush();
                            foundSo = true;
                        } finally {
                            closeQuietly(input);
                            closeQuietly(output);
                        }
                    }
                }
            }
            if (foundSo) {
                break outer;
            }
        }
    }

    /**
     * Close failures are printed and swallowed, so cleanup in finally blocks does not replace an
     * exception already in flight.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean deletePath(String dir) {
        return deleteRecursively(new File(dir));
    }

    /**
     * Deletes children before their directory, since a non-empty directory cannot be removed.
     * Returns whether the top path itself was deleted: false for null or missing paths. Any
     * exception is swallowed.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        boolean deleted = false;
        try {
            if (fileOrDirectory != null && fileOrDirectory.exists()) {
                if (fileOrDirectory.isDirectory()) {
                    File[] childs = fileOrDirectory.listFiles();
                    if (childs != null) {
                        for (File child : childs) {
                            deleteRecursively(child);
                        }
                    }
                }
                deleted = fileOrDirectory.delete();
            }
        } catch (Exception e) {
        }

        return deleted;
    }

    /**
     * Removes dst first, then streams src in 8 KB chunks. Failures to open, read or write reach
     * the caller, while close failures are only printed.
     */
    public static void copyFile(File src, File dst) throws Exception {
        deleteRecursively(dst);
        BufferedOutputStream output = null;
        BufferedInputStream input = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(dst));
            input = new BufferedInputStream(new FileInputStream(src));
            int len;
            byte[] buffer = new byte[8192];
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }
    }
}
