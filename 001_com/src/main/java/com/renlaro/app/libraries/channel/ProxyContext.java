package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context handed to a loaded plugin: the app's context, but with the plugin's class loader and
 * its package file as the resource path.
 */
public class ProxyContext extends ContextWrapper {
    private final ClassLoader classLoader;
    private final String apkPath;

    public ProxyContext(Context base, ClassLoader classLoader, String apkPath) {
        super(base);
        this.classLoader = classLoader;
        this.apkPath = apkPath;
    }

    @Override
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    @Override
    public String getPackageResourcePath() {
        return apkPath;
    }

    @Override
    public String getPackageCodePath() {
        return apkPath;
    }
}
