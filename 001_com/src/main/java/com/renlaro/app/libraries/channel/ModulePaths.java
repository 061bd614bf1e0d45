/*
 * Singleton that maps module names and versions to locations, mostly under the app's data
 * directory as D/modules/<name>/<version>/..., with a per-module data folder beside the version
 * folders. Paths are built by string concatenation from getModuleDir and getModulePath, so
 * changing the layout there moves every derived path. setContext must run before any method that
 * reads the stored context, or those calls throw a NullPointerException. The download, armeabi,
 * manifest-name and lock-file methods don't read it.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;

import java.io.File;

/**
 * @Description: 模块化文件目录及路径规划
 */
public class ModulePaths {

    /**
     * Created lazily by getInstance with no context; setContext supplies one afterwards.
     */
    private static ModulePaths instance;

    Context context;

    /**
     * Checks twice, so only the first caller to take the class lock creates the instance.
     */
    public static ModulePaths getInstance() {
        if (instance == null) {
            synchronized (ModulePaths.class) {
                if (instance == null) {
                    instance = new ModulePaths();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getDownloadApkPath(String moduleName) {
        // Relative path, not under the data directory; "foo" gives dl/modules/foo.apk.
        return "dl/modules" + File.separator + moduleName + ".apk";
    }

    /**
     * 获取模块目录： {$HOME_ROOT/modules/moduleName}
     */
    public String getModuleDir(String moduleName) {
        return context.getApplicationInfo().dataDir + File.separator + "modules" + File.separator + moduleName;
    }

    /**
     * 根目录： {$HOME_ROOT/modules}
     */
    public String getModulesRootDir() {
        return context.getApplicationInfo().dataDir + File.separator + "modules";
    }

    /**
     * 获取内置存储目录 {$HOME_ROOT}
     */
    public String getDataDir() {
        return context.getApplicationInfo().dataDir;
    }

    public File getModuleDirFile(String moduleName) {
        String dir = getModuleDir(moduleName);
        return new File(dir);
    }

    /**
     * Same location as getModulePath, returned as a File.
     */
    public File getModuleFile(String moduleName, String version) {
        String dir = getModuleDir(moduleName);
        return new File(dir, version);
    }

    public String getModulePath(String moduleName, String version) {
        return getModuleDir(moduleName) + File.separator + version;
    }

    public File getModuleApkFile(String moduleName, String version) {
        return new File(getModuleLibApkPath(moduleName, version));
    }

    public String getModuleLibApkPath(String moduleName, String version) {
        // Example: name "foo" and version "2" give D/modules/foo/2/libfoo.apk, where D is the app
        // data directory.
        return new StringBuffer().append(getModulePath(moduleName, version)).append(File.separator)
                .append("lib").append(moduleName).append(".apk").toString();
    }

    public File getNativeLibFile(String moduleName) {
        // Lives in the app's native library directory, not the module tree, and takes no version;
        // "foo" maps to libfoo.so there.
        return new File(context.getApplicationInfo().nativeLibraryDir,
                new StringBuffer().append("lib").append(moduleName).append(".so").toString());
    }

    public String getNativeLibPath(String moduleName) {

        return getNativeLibFile(moduleName).getAbsolutePath();
    }

    public String getArmeabiLibPath(String moduleName) {

        // Relative path that needs no context; "foo" gives lib/armeabi/libfoo.so.
        return new StringBuffer().append("lib/armeabi/").append("lib").append(moduleName).append(".so").toString();
    }

    /**
     * 返回Module ManifestJson文件
     * : {$HOME_ROOT/modules/moduleName/version/ModuleManifest.json}
     */
    public File getManifestFile(String moduleName, String version) {
        String dir = getModulePath(moduleName, version);
        return new File(dir, getManifestName());
    }

    /**
     * @return code_cache目录文件
     * :{$HOME_ROOT/modules/moduleName/version/code_cache}
     */
    public File getCodeCacheDir(String moduleName, String version) {
        String path = getModulePath(moduleName, version);
        return new File(path, "code_cache");
    }

    /**
     * 返回Module dex文件
     * : {$HOME_ROOT/modules/moduleName/version/code_cache/libmoduleName.dex}
     */
    public File getDexFile(String moduleName, String version) {
        String path = getModulePath(moduleName, version);
        String sb = "code_cache" +
                File.separator +
                "lib" + moduleName + ".dex";

        return new File(path, sb);
    }

    /**
     * mof文件优化目录（子目录）
     * : {$HOME_ROOT/modules/moduleName/version/code_cache/mof}
     */
    public File getMofDir(String moduleName, String version) {
        String path = getModulePath(moduleName, version);
        String sb = "code_cache" +
                File.separator +
                "mof";


        return new File(path, sb);
    }

    /**
     * 独立的内置存储目录
     * :{$HOME_ROOT/modules/moduleName/data}
     */
    public File getDataFile(String moduleName) {
        // Sits beside the version folders, so one data directory serves every version of the
        // module.
        return new File(getModuleDir(moduleName), "data");
    }

    /**
     * 独立的内置存储目录
     * :{$HOME_ROOT/modules/moduleName/data}
     */
    public String getDataPath(String moduleName) {
        return getModuleDir(moduleName) + File.separator + "data";
    }

    /**
     * Module Apk 独立的so目录
     * : {$HOME_ROOT/modules/moduleName/version/so}
     */
    public File getSoDir(String moduleName, String version) {
        String path = getModulePath(moduleName, version);
        return new File(path, "so");
    }

    /**
     * Module Apk 独立的so目录
     * : {$HOME_ROOT/modules/moduleName/version/so}
     */
    public String getSoPath(String moduleName, String version) {
        String path = getModulePath(moduleName, version);
        return path + File.separator + "so";
    }


    /**
     * module的定义清单文件
     * ：{$HOME_ROOT/modules/ModuleManifest.json}
     */
    public File getRootManifestFile() {
        return new File(getModulesRootDir(), getManifestName());
    }

    /**
     * Shared by the per-version and root manifest paths, so renaming it here changes both.
     */
    public String getManifestName() {
        return "ModuleManifest.json";
    }

    public String getSignaturePath(String moduleName) {
        // Example: "foo" gives D/modules/foo/data/signature, inside the version-independent data
        // directory.
        return getDataPath(moduleName) + File.separator + "signature";
    }

    public File getSignatureFile(String moduleName) {
        return new File(getSignaturePath(moduleName));
    }

    /**
     * 锁文件目录(独立）
     * ：{$HOME_ROOT/files/modulemd5.lock}
     */
    public String getLockFilePath(Context context, String name) {
        // Uses the context passed in, not the stored one, so it works before setContext. The file
        // name is the value FileDigestUtils.md5 returns for name, plus ".lock".
        File files = context.getFilesDir();
        String fileName = FileDigestUtils.md5(name) + ".lock";
        return files + File.separator + fileName;
    }

    public File getPropertyFile(String moduleName, String version) {
        // Example: "foo" and "2" give D/modules/foo/2/property.
        return new File(new StringBuffer().append(getModulePath(moduleName, version)).append
                (File.separator).append("property").toString());
    }
}
