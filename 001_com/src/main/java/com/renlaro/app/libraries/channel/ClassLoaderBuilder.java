package com.renlaro.app.libraries.channel;

import dalvik.system.DexClassLoader;

/**
 * Makes the class loader of one downloaded version: its apk, optimized dex dir and native libs.
 */
public final class ClassLoaderBuilder {

    private ClassLoaderBuilder() {
    }

    public static ClassLoader create(ClassLoader parent, String apkPath, String optimizedDir, String libDir) {
        return new DexClassLoader(apkPath, optimizedDir, libDir, parent);
    }
}
