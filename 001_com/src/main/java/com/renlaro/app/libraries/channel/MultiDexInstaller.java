/*
 * Extracts classes.dex from an archive into a working directory and appends it to an app class
 * loader's dex list by reflection, choosing the installation path by runtime. loadDex checks its
 * inputs and decides whether to re-extract from a force flag, the presence of the code_cache copy
 * and a stored timestamp; it then calls installDexes. installDexes dispatches to one nested
 * installer per platform family. Each installer builds entries from the loader's internal
 * pathList, or on the oldest and LexClassLoader paths from the loader's own arrays, and appends
 * them after the existing ones. Extraction timestamps live in SharedPreferences named after the
 * package, keyed by FileDigestUtils.md5 of the absolute path.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class MultiDexInstaller {
    static final String TAG = "DexLoader";
    private static final String DEX_FILE_NAME = "classes.dex";
    private static final String EXTENSION_SEPARATOR = ".";
    private static final String DEX_EXTENSION = ".dex";
    private static final String JAR_EXTENSION = ".jar";
    private static final String ZIP_EXTENSION = ".zip";
    private static final String APK_EXTENSION = ".apk";
    private static final String SO_EXTENSION = ".so";
    private static final String CODE_CACHE_DIR = "code_cache";
    /**
     * On a lower SDK level the call throws before any argument is checked.
     */
    private static final int MULTIDEX_MIN_SDK = 4;

    public static void loadDex(Context context, File sourcePath, File optimizedDirectory, boolean forceInstall) throws Exception {
        Log.i(TAG, "loadDex");

        if (Build.VERSION.SDK_INT < MULTIDEX_MIN_SDK) {
            throw new RuntimeException("Multi dex installation failed. SDK " + Build.VERSION.SDK_INT
                    + " is unsupported. Min SDK version is " + MULTIDEX_MIN_SDK + ".");
        }

        // A null context, a null source, or a source that does not exist ends the call silently
        // without installing anything.
        if (context == null || sourcePath == null) {
            return;
        }

        if (!sourcePath.exists()) {
            return;
        }

        ClassLoader loader;
        try {
            // A RuntimeException here is logged and then rethrown so the caller still sees it.
            loader = context.getClassLoader();
        } catch (RuntimeException e) {
            Log.e(TAG, "context getClassLoader fail!");
            throw e;
        }

        if (loader == null) {
            return;
        }

        // The extracted dex at optimizedDirectory/classes.dex.
        // It is also the entry that gets installed.
        File extractedDexFile = new File(optimizedDirectory, DEX_FILE_NAME);
        // This code_cache subdirectory is what installDexes receives as its optimized-output
        // directory. Its mkdirs result is ignored.
        File codeCacheSourceDir = new File(optimizedDirectory, CODE_CACHE_DIR);
        codeCacheSourceDir.mkdirs();

        // dexDestFile is code_cache/classes.dex, and its presence is what lets the stored
        // timestamp decide whether extraction can be skipped. On SDK 14 to 23, installDexes also
        // requires a file with this name to exist after installation.
        File dexDestFile = new File(codeCacheSourceDir, DEX_FILE_NAME);

        // forceInstall deletes both copies, so the branch below always re-extracts.
        if (forceInstall) {
            if (extractedDexFile.exists()) {
                extractedDexFile.delete();
            }

            if (dexDestFile.exists()) {
                dexDestFile.delete();
            }
        }

        // Extraction runs when the code_cache copy is missing. It also runs when that copy exists
        // but the stored timestamp for the extracted file is absent or differs from its
        // lastModified. The timestamp is recorded only after extractDex returns true.
        if (!dexDestFile.exists()) {
            if (extractDex(context, sourcePath, extractedDexFile)) {
                saveDexTimestamp(context, extractedDexFile);
            } else {
                return;
            }
        } else if (isDexModified(context, extractedDexFile)) {
            if (extractDex(context, sourcePath, extractedDexFile)) {
                saveDexTimestamp(context, extractedDexFile);
            } else {
                return;
            }
        }

        // Only the single extracted file is installed, with the code_cache subdirectory as the
        // optimized directory.
        List<File> dexes = new ArrayList<>();
        dexes.add(extractedDexFile);

        installDexes(loader, codeCacheSourceDir, dexes);
    }

    private static boolean extractDex(Context context, File zipFile, File extractedDexFile) throws IOException {
        try {
            if (extractedDexFile.exists()) {
                extractedDexFile.delete();
            }

            // Only the entry named classes.dex at the archive root is copied. IOExceptions from
            // opening or copying are logged and rethrown wrapped, so this method either returns
            // true or throws.
            ZipFile zip = new ZipFile(zipFile);
            ZipEntry zipEntry = zip.getEntry(DEX_FILE_NAME);
            copyEntry(zip, zipEntry, extractedDexFile);
            zip.close();

            long startTime = System.currentTimeMillis();
            Log.d("DynamicLibLoader", "extract dex storeInfo cost time " + (System.currentTimeMillis() - startTime) + "ms");
        } catch (IOException e) {
            Log.e(TAG, "extractDexFile fail");
            throw new IOException("extractDexFile fail", e);
        }
        return true;
    }

    private static String getFileKey(File zipFile) {
        // The key depends only on the absolute path, not the content. A file replaced at the same
        // path keeps the same key, and only its lastModified value tells the versions apart.
        return FileDigestUtils.md5(zipFile.getAbsolutePath());
    }

    private static void copyEntry(ZipFile zipFile, ZipEntry zipEntry, File destFile) throws IOException {
        // Data is copied in 4096-byte chunks until read returns -1. Both streams are closed in
        // finally even when a write fails, and an IOException raised while copying is rethrown
        // wrapped.
        BufferedInputStream input = new BufferedInputStream(zipFile.getInputStream(zipEntry));
        BufferedOutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(destFile));
            byte buffer[] = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Log.e(TAG, "extract fail");
            throw new IOException("extract fail", e);
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // Close failures are logged at warning level and swallowed, so they never replace
                // an exception already propagating from the copy.
                c.close();
            } catch (IOException e) {
                Log.w(TAG, "Failed to close resource", e);
            }
        }
    }

    private static boolean isDexModified(Context context, File zipFile) {
        // A missing file and a missing stored timestamp (stored value 0) both count as modified,
        // which forces extraction.
        if (!zipFile.exists()) {
            return true;
        }

        String key = getFileKey(zipFile);
        long saveLastModified = 0;
        // From Honeycomb on, the preferences are opened with MODE_MULTI_PROCESS; below that they
        // use private mode 0. saveDexTimestamp opens the same file the same way.
        int mode = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? 0 : Context.MODE_MULTI_PROCESS;
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), mode);
        saveLastModified = prefs.getLong(key, 0L);
        if (saveLastModified == 0) {
            return true;
        }

        // Example: a stored 1000 with a current lastModified of 1000 means unchanged; any other
        // pair means modified.
        return !(saveLastModified == zipFile.lastModified());

    }

    private static void saveDexTimestamp(Context context, File dexFile) {
        if (dexFile == null) {
            return;
        }
        String key = getFileKey(dexFile);
        long lastModified = dexFile.lastModified();
        int mode = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? 0 : Context.MODE_MULTI_PROCESS;
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), mode);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // commit writes synchronously, so the timestamp is stored before installation starts.
            editor.putLong(key, lastModified).commit();
        }
    }

    private static String getFileFingerprint(File file) {
        String md5 = FileDigestUtils.md5(file);
        String fingerprint = null;
        if (md5 != null) {
            fingerprint = HexUtils.encryptString(md5 + file.lastModified());
        }
        return fingerprint;
    }

    public static void installDexes(ClassLoader loader, File dexOptimizedDirectory, List<File> zipsOrDexes) throws Exception {
        try {
            if (!zipsOrDexes.isEmpty()) {
                // LexClassLoader availability is checked before any SDK level, so when that class
                // exists it takes precedence on every version. Otherwise the newest matching
                // branch wins: for example, SDK 23 uses MarshmallowInstaller and SDK 19 uses
                // KitKatInstaller.
                if (LexInstaller.isLexAvailable()) {
                    LexInstaller.installLexDexes(loader, zipsOrDexes, dexOptimizedDirectory);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NougatInstaller.installDexes(loader, zipsOrDexes, dexOptimizedDirectory);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MarshmallowInstaller.installDexes(loader, zipsOrDexes, dexOptimizedDirectory);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    KitKatInstaller.installDexes(loader, zipsOrDexes, dexOptimizedDirectory);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    IceCreamSandwichInstaller.installDexes(loader, zipsOrDexes, dexOptimizedDirectory);
                } else {
                    FroyoInstaller.installDexes(loader, zipsOrDexes, dexOptimizedDirectory);
                }
            }

            // On SDK 14 to 23, installation is confirmed by requiring an optimized output named
            // after the first entry, with its extension replaced by .dex. For example, classes.dex
            // yields dexOptimizedDirectory/classes.dex. A missing file becomes an IOException,
            // which the catch below wraps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                String zipName = zipsOrDexes.get(0).getName();
                StringBuffer dexFileName = new StringBuffer(zipName);

                int nameDotIndex = dexFileName.lastIndexOf(EXTENSION_SEPARATOR);
                int nameLength = dexFileName.length();
                // StringBuffer.replace clamps the end index to the length, so everything from the
                // last dot onward is replaced. A name with no dot gives index -1, which makes
                // replace throw StringIndexOutOfBoundsException.
                dexFileName.replace(nameDotIndex, nameLength + 1, DEX_EXTENSION);

                File dexFile = new File(dexOptimizedDirectory, dexFileName.toString());
                if (!dexFile.exists()) {
                    throw new IOException();
                }
            }
        } catch (IOException e) {
            // Only IOExceptions are wrapped here; reflection failures from the installers
            // propagate unchanged.
            Log.e(TAG, "installDexes fail");
            throw new IOException("installDexes fail", e);
        }
    }

    /**
     * For SDK 24 and up, the loader's pathList builds the entries through its own four-argument
     * makeDexElements, and they are appended to its dexElements.
     */
    private static final class NougatInstaller {
        private static void installDexes(ClassLoader loader, List<File> additionalClassPathEntries, File optimizedDirectory) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InvocationTargetException, NoSuchMethodException, IOException {
            Object pathList = ReflectionUtils.findField(loader, "pathList").get(loader);
            List<IOException> initialExceptions = new ArrayList<IOException>();
            Object[] dexElements = makeDexElements(pathList, additionalClassPathEntries, optimizedDirectory, initialExceptions, loader);
            // An empty result is treated as failure; errors for individual files arrive in
            // initialExceptions instead.
            if (dexElements.length == 0) {
                throw new IOException();
            }
            // New entries go after the existing ones, so classes already on the loader's path are
            // found first.
            expandFieldArray(pathList, "dexElements", dexElements);
            // Collected errors are placed ahead of any earlier suppressed exceptions. Example: two
            // new and three previous give an array of five, with the new ones at indices 0 and 1.
            if (initialExceptions.size() > 0) {
                Field suppressedExceptionsField = ReflectionUtils.findField(pathList, "dexElementsSuppressedExceptions");
                IOException[] suppressedArray;
                IOException[] previousSuppressedArray = (IOException[]) suppressedExceptionsField.get(pathList);
                if (previousSuppressedArray == null) {
                    suppressedArray = initialExceptions.toArray(new IOException[initialExceptions.size()]);
                } else {
                    suppressedArray = new IOException[initialExceptions.size() + previousSuppressedArray.length];
                    initialExceptions.toArray(suppressedArray);
                    System.arraycopy(previousSuppressedArray, 0, suppressedArray, initialExceptions.size(), previousSuppressedArray.length);
                }
                suppressedExceptionsField.set(pathList, suppressedArray);
            }
        }

        private static Object[] makeDexElements(Object pathList, List<File> files, File optimizedDirectory, List<IOException> suppressedExceptions, ClassLoader loader)
                throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
            // The lookup uses the exact parameter types List, File, List, ClassLoader, and the
            // returned array is used directly as the entry list.
            return (Object[]) ReflectionUtils.findMethod(pathList, "makeDexElements", new Class[]{List.class, File.class, List.class, ClassLoader.class}).invoke(pathList, files, optimizedDirectory,
                    suppressedExceptions, loader);
        }
    }

    /**
     * Same flow as the SDK 24 path, except that entries come from pathList.makePathElements(List,
     * File, List), which takes no class loader argument.
     */
    private static final class MarshmallowInstaller {
        private static void installDexes(ClassLoader loader, List<File> additionalClassPathEntries, File optimizedDirectory) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InvocationTargetException, NoSuchMethodException, IOException {
            Object pathList = ReflectionUtils.findField(loader, "pathList").get(loader);
            List<IOException> initialExceptions = new ArrayList<IOException>();
            Object[] dexElements = makePathElements(pathList, additionalClassPathEntries, optimizedDirectory, initialExceptions);
            if (dexElements.length == 0) {
                throw new IOException();
            }
            expandFieldArray(pathList, "dexElements", dexElements);
            if (initialExceptions.size() > 0) {
                Field suppressedExceptionsField = ReflectionUtils.findField(pathList, "dexElementsSuppressedExceptions");
                IOException[] suppressedArray;
                IOException[] previousSuppressedArray = (IOException[]) suppressedExceptionsField.get(pathList);
                if (previousSuppressedArray == null) {
                    suppressedArray = initialExceptions.toArray(new IOException[initialExceptions.size()]);
                } else {
                    suppressedArray = new IOException[initialExceptions.size() + previousSuppressedArray.length];
                    initialExceptions.toArray(suppressedArray);
                    System.arraycopy(previousSuppressedArray, 0, suppressedArray, initialExceptions.size(), previousSuppressedArray.length);
                }
                suppressedExceptionsField.set(pathList, suppressedArray);
            }
        }

        private static Object[] makePathElements(Object pathList, List<File> files, File optimizedDirectory, List<IOException> suppressedExceptions)
                throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
            return (Object[]) ReflectionUtils.findMethod(pathList, "makePathElements", new Class[]{List.class, File.class, List.class}).invoke(pathList, files, optimizedDirectory, suppressedExceptions);
        }
    }

    /**
     * Entries are built here rather than by pathList: each file is opened through
     * pathList.loadDexFile, wrapped by ElementFactory, and the result is appended to dexElements.
     */
    private static final class KitKatInstaller {
        private static void installDexes(ClassLoader loader, List<File> additionalClassPathEntries, File optimizedDirectory) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InvocationTargetException, NoSuchMethodException, IOException {
            Object pathList = ReflectionUtils.findField(loader, "pathList").get(loader);
            // Iterating a copy leaves the caller's list unchanged.
            final List<File> localList = new ArrayList<File>(additionalClassPathEntries);
            List<IOException> initialExceptions = new ArrayList<IOException>();
            Object[] dexElements = loadDexFiles(pathList, localList, optimizedDirectory, initialExceptions);

            if (dexElements.length == 0) {
                throw new IOException();
            }

            expandFieldArray(pathList, "dexElements", dexElements);
            if (initialExceptions.size() > 0) {
                Field suppressedExceptionsField = ReflectionUtils.findField(pathList, "dexElementsSuppressedExceptions");
                IOException[] suppressedArray;
                IOException[] previousSuppressedArray = (IOException[]) suppressedExceptionsField.get(pathList);
                if (previousSuppressedArray == null) {
                    suppressedArray = initialExceptions.toArray(new IOException[initialExceptions.size()]);
                } else {
                    suppressedArray = new IOException[initialExceptions.size() + previousSuppressedArray.length];
                    initialExceptions.toArray(suppressedArray);
                    System.arraycopy(previousSuppressedArray, 0, suppressedArray, initialExceptions.size(), previousSuppressedArray.length);
                }
                suppressedExceptionsField.set(pathList, suppressedArray);
            }
        }

        private static Object[] loadDexFiles(Object pathList, List<File> dexToLoad, File optimizedDirectory, List<IOException> suppressedExceptions)
                throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
            Method loadDexFile = ReflectionUtils.findMethod(pathList, "loadDexFile", new Class[]{File.class, File.class});
            List result = new ArrayList();

            for (File dexFile : dexToLoad) {
                DexFile dex;
                File zip = null;
                String name = null;
                name = dexFile.getName();
                // Files are classified by name suffix. A .dex file yields only a DexFile. An .apk,
                // .jar, .zip or .so file yields a DexFile plus the file itself as zip. A directory
                // yields an entry with neither.
                if (name.endsWith(DEX_EXTENSION)) {
                    // Raw dex file (not inside a zip/jar).
                    dex = (DexFile) loadDexFile.invoke(pathList, dexFile, optimizedDirectory);
                } else if (name.endsWith(APK_EXTENSION) || name.endsWith(JAR_EXTENSION) || name.endsWith(ZIP_EXTENSION) || name.endsWith(SO_EXTENSION)) {
                    dex = (DexFile) loadDexFile.invoke(pathList, dexFile, optimizedDirectory);
                    zip = dexFile;
                } else {
                    dex = null;
                    zip = null;
                    if (dexFile.isDirectory()) {
                        // Here the directory entry is built with isDirectory false, whereas the
                        // SDK 14 path passes true.
                        result.add(ElementFactory.createElement(pathList.getClass().getName(), dexFile, false, null, null));
                    }
                }
                // An entry is added whenever a dex or zip was obtained. A file that is neither and
                // is not a directory adds nothing.
                if (zip != null || dex != null) {
                    result.add(ElementFactory.createElement(pathList.getClass().getName(), dexFile, false, zip, dex));
                }
            }

            return result.toArray(new Object[result.size()]);
        }
    }

    /**
     * Same entry building as the SDK 19 path but without a suppressed-exception list. A directory
     * is wrapped with isDirectory true, and an unknown file type is only logged.
     */
    private static final class IceCreamSandwichInstaller {
        private static void installDexes(ClassLoader loader, List<File> additionalClassPathEntries, File optimizedDirectory) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InvocationTargetException, NoSuchMethodException, IOException {
            Object pathList = ReflectionUtils.findField(loader, "pathList").get(loader);
            Object[] dexElements = loadDexFiles(pathList, new ArrayList<File>(additionalClassPathEntries), optimizedDirectory);

            if (dexElements.length == 0) {
                throw new IOException();
            }

            expandFieldArray(pathList, "dexElements", dexElements);
        }

        private static Object[] loadDexFiles(Object pathList, ArrayList<File> dexToLoad, File optimizedDirectory) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            List<Object> result = new ArrayList<>();
            Method loadDexFile = ReflectionUtils.findMethod(pathList, "loadDexFile", new Class[]{File.class, File.class});

            for (File dexFile : dexToLoad) {
                File zip = null;
                DexFile dex = null;

                String name = dexFile.getName();
                if (name.endsWith(DEX_EXTENSION)) {
                    dex = (DexFile) loadDexFile.invoke(pathList, dexFile, optimizedDirectory);
                } else if (name.endsWith(APK_EXTENSION) || name.endsWith(JAR_EXTENSION) || name.endsWith(ZIP_EXTENSION) || name.endsWith(SO_EXTENSION)) {
                    dex = (DexFile) loadDexFile.invoke(pathList, dexFile, optimizedDirectory);
                    zip = dexFile;
                } else if (dexFile.isDirectory()) {
                    result.add(ElementFactory.createElement(pathList.getClass().getName(), dexFile, true, null, null));
                } else {
                    Log.w(TAG, "Unknown file type for: " + dexFile);
                }

                if (zip != null || dex != null) {
                    result.add(ElementFactory.createElement(pathList.getClass().getName(), dexFile, false, zip, dex));
                }
            }

            return result.toArray(new Object[result.size()]);
        }
    }

    /**
     * Below SDK 14 there is no pathList. The loader's colon-separated path string is extended, and
     * each file is added to four parallel arrays on the loader itself.
     */
    private static final class FroyoInstaller {
        private static void installDexes(ClassLoader loader, List<File> additionalClassPathEntries, File optimizedDirectory) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, IOException {
            int N = additionalClassPathEntries.size();
            Field pathField = ReflectionUtils.findField(loader, "path");
            StringBuilder path = new StringBuilder((String) pathField.get(loader));
            String[] dexPathList = new String[N];
            File[] filesList = new File[N];
            ZipFile[] zipList = new ZipFile[N];
            DexFile[] dexList = new DexFile[N];

            ListIterator<File> iterator = additionalClassPathEntries.listIterator();
            while (iterator.hasNext()) {
                File additionalEntry = iterator.next();
                String entryPath = additionalEntry.getAbsolutePath();
                // Entries are joined with ':'; for example, an existing "/a.apk" plus "/b.zip"
                // becomes "/a.apk:/b.zip".
                path.append(':').append(entryPath);
                // After next(), previousIndex is the index of the entry just returned, so the four
                // arrays stay aligned with the input order.
                int index = iterator.previousIndex();
                dexPathList[index] = entryPath;
                filesList[index] = additionalEntry;
                zipList[index] = new ZipFile(additionalEntry);
                String fileName = additionalEntry.getName();
                String fileNameWithoutSuffix = TextUtils.substring(fileName, 0, fileName.lastIndexOf('.'));
                // The output name drops the last extension and appends .dex; for example, libs.zip
                // becomes optimizedDirectory/libs.dex.
                String output = optimizedDirectory.getAbsolutePath() + File.separator + fileNameWithoutSuffix + DEX_EXTENSION;
                File outputFile = new File(output);
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                }

                dexList[index] = DexFile.loadDex(entryPath, output, 0);
            }

            // The path string is written before the arrays are expanded, and each array grows by N
            // entries at its end.
            pathField.set(loader, path.toString());
            expandFieldArray(loader, "mPaths", dexPathList);
            expandFieldArray(loader, "mFiles", filesList);
            expandFieldArray(loader, "mZips", zipList);
            expandFieldArray(loader, "mDexs", dexList);
        }

        private static String getOptimizedDexPath(File sourceDex, File optimizedDirectory) {
            String sourceDexName = sourceDex.getName();
            if (!sourceDexName.endsWith(DEX_EXTENSION)) {
                int lastDot = sourceDexName.lastIndexOf(EXTENSION_SEPARATOR);
                if (lastDot < 0) {
                    sourceDexName += DEX_EXTENSION;
                } else {
                    StringBuilder replaced = new StringBuilder(lastDot + 4);
                    replaced.append(sourceDexName, 0, lastDot);
                    replaced.append(DEX_EXTENSION);
                    sourceDexName = replaced.toString();
                }
            }
            File result = new File(optimizedDirectory, sourceDexName);
            return result.getPath();
        }
    }

    private static void expandFieldArray(Object instance, String fieldName, Object[] extraElements) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // The combined array keeps the runtime component type of the original, so the extras must
        // be assignable to it or System.arraycopy throws ArrayStoreException. Example: 3 existing
        // and 1 extra give a 4-element array with the extra at index 3.
        Field jlrField = ReflectionUtils.findField(instance, fieldName);
        Object[] original = (Object[]) jlrField.get(instance);
        Object[] combined = (Object[]) Array.newInstance(
                original.getClass().getComponentType(), original.length + extraElements.length);
        System.arraycopy(original, 0, combined, 0, original.length);
        System.arraycopy(extraElements, 0, combined, original.length, extraElements.length);
        jlrField.set(instance, combined);
    }

    /**
     * Used only when dalvik.system.LexClassLoader can be loaded. A LexClassLoader is created for
     * the first file, one class is loaded through it, and its path, file, zip and dex arrays are
     * appended onto the matching PathClassLoader fields.
     */
    private static final class LexInstaller {
        private static boolean isLexAvailable() {
            boolean result = false;
            try {
                Class.forName("dalvik.system.LexClassLoader");
                result = true;
            } catch (ClassNotFoundException e) {
                result = false;
            }

            return result;
        }

        private static void installLexDexes(ClassLoader loader, List<File> extraLexDexes, File optimizedDirectory) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InvocationTargetException, NoSuchMethodException, IOException, InstantiationException, ClassNotFoundException {

            // Only the first entry of the list is used; later entries are ignored.
            File sourceDex = extraLexDexes.get(0);
            String dexName = sourceDex.getName();
            // The regex replaces every dot followed by letters or digits, not just the last
            // extension. "classes.dex" becomes "classes.lex", and "a.b.jar" becomes "a.lex.lex".
            dexName = dexName.replaceAll("\\.[a-zA-Z0-9]+", ".lex");
            String lexPath = optimizedDirectory + File.separator + dexName;

            Class<?> lexClass = Class.forName("dalvik.system.LexClassLoader");
            Constructor<?> lexConstructor = lexClass.getConstructor(String.class, String.class, String.class, ClassLoader.class);
            Object lexLoader = lexConstructor.newInstance(
                    lexPath,
                    optimizedDirectory.getAbsolutePath(),
                    sourceDex.getAbsolutePath(),
                    loader);

            Method loadMethod = lexClass.getMethod("loadClass", String.class);
            try {
                // A failure to load this class is only printed, and the array merging below
                // continues regardless.
                loadMethod.invoke(lexLoader, "call.ensureInit.function");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // mRawDexPath is a colon-separated string, so it is split before being joined onto
            // mPaths. The other three fields are arrays and are joined directly; the loader's
            // mLexs receives the LexClassLoader's mDexs.
            Object mPaths = getField(loader, PathClassLoader.class, "mPaths");
            Object lexPaths = getField(lexLoader, lexClass, "mRawDexPath");

            Object pcl = loader;
            //concat two arrays from lexClassLoader to pathClassLoader
            Object dest = concatArrays(mPaths, splitPaths(lexPaths));
            setField(pcl, PathClassLoader.class, "mPaths", dest);
            //concat two arrays from lexClassLoader to pathClassLoader
            dest = concatArrays(getField(pcl, PathClassLoader.class, "mFiles"),
                    getField(lexLoader, lexClass, "mFiles"));
            setField(pcl, PathClassLoader.class, "mFiles", dest);
            //concat two arrays from lexClassLoader to pathClassLoader
            dest = concatArrays(getField(pcl, PathClassLoader.class, "mZips"),
                    getField(lexLoader, lexClass, "mZips"));
            setField(pcl, PathClassLoader.class, "mZips", dest);
            //concat two arrays from lexClassLoader to pathClassLoader
            dest = concatArrays(getField(pcl, PathClassLoader.class, "mLexs"),
                    getField(lexLoader, lexClass, "mDexs"));
            setField(pcl, PathClassLoader.class, "mLexs", dest);
        }

        private static Object getField(Object obj, Class<?> cl, String field)
                throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            // getDeclaredField searches only the class passed, not its superclasses, so callers
            // must name the declaring class, as they do with PathClassLoader.
            Field f = cl.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(obj);
        }

        private static void setField(Object obj, Class<?> cl, String field,
                                     Object value) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            Field f = cl.getDeclaredField(field);
            f.setAccessible(true);
            f.get(obj);
            f.set(obj, value);
        }

        private static Object concatArrays(Object arr1, Object arr2) {
            // The result uses arr1's component type, and arr2's elements must be assignable to it.
            // Example: lengths 2 and 3 give five slots, indices 0-1 from arr1 and 2-4 from arr2.
            Class<?> tp = arr1.getClass().getComponentType();
            int l1 = Array.getLength(arr1);
            int l2 = Array.getLength(arr2);
            Object dest = Array.newInstance(tp, l1 + l2);
            for (int i = 0; i < l1 + l2; i++) {
                if (i < l1)
                    Array.set(dest, i, Array.get(arr1, i));
                else
                    Array.set(dest, i, Array.get(arr2, i - l1));
            }
            return dest;
        }

        private static Object appendElement(Object arr, Object element) {
            Class<?> tp = arr.getClass().getComponentType();
            int len = Array.getLength(arr);
            Object dest = Array.newInstance(tp, len + 1);
            for (int i = 0; i < len + 1; i++) {
                if (i < len)
                    Array.set(dest, i, Array.get(arr, i));
                else
                    Array.set(dest, i, element);
            }
            return dest;
        }

        private static Object splitPaths(Object object) {
            String str = (String) object;
            // String.split drops trailing empty strings, so a trailing ':' adds no empty entry.
            String parts[] = str.split(":");
            return parts;
        }
    }
}
