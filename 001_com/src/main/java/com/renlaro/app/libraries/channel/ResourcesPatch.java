/*
 * Patch that makes a ContextImpl build a new Resources object and stores it in a separate holder's
 * mResources field. install clears the ContextImpl's cached mResources, calls its private
 * getResources so a fresh instance is created, and puts the result into the holder. uninstall sets
 * both fields back to the Resources given at construction.
 */
package com.renlaro.app.libraries.channel;

import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;

import java.lang.reflect.Field;

/**
 * Patch app resources
 */
public class ResourcesPatch implements Patch {

    private final Object contextImpl;
    private final Object token;
    private final Object resourcesHolder;
    private final Resources originalResources;

    public ResourcesPatch(Object contextImpl, Object token, Object resourcesHolder, Resources originalResources) {
        this.contextImpl = contextImpl;
        this.token = token;
        this.resourcesHolder = resourcesHolder;
        this.originalResources = originalResources;
    }

    @Override
    public long install(UpgradeVersionInfo versionInfo) throws Throwable {
        long time = SystemClock.elapsedRealtime();

        // 清除缓存的
        final Field contextImplResourceField = contextImpl.getClass().getDeclaredField("mResources");
        contextImplResourceField.setAccessible(true);
        // Without clearing this cache, getResources would hand back the existing instance instead
        // of building one.
        contextImplResourceField.set(contextImpl, null);

        // create new resources
        Resources resources;
        // from api 26, getResources is called without arguments
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O on, getResources takes no arguments; earlier releases take the token, whose
            // runtime class selects the overload.
            resources = (Resources) contextImpl.getClass()
                .getDeclaredMethod("getResources")
                .invoke(contextImpl);
        } else {
            resources = (Resources) contextImpl.getClass()
                .getDeclaredMethod("getResources", token.getClass())
                .invoke(contextImpl, token);
        }

        // A null result aborts install before the holder is touched, leaving only the context
        // cache cleared.
        if (resources == null) {
            throw new IllegalStateException("can not generate new resources");
        }

        // update resources holder
        final Field resourcesHolderResourceField = resourcesHolder.getClass().getDeclaredField("mResources");
        resourcesHolderResourceField.setAccessible(true);
        resourcesHolderResourceField.set(resourcesHolder, resources);

        return SystemClock.elapsedRealtime() - time;
    }

    @Override
    public void uninstall(UpgradeVersionInfo versionInfo) {
        // Each field is restored in its own try so one failure still lets the other be reset.
        try {
            final Field contextImplResourceField = contextImpl.getClass().getDeclaredField("mResources");
            contextImplResourceField.setAccessible(true);
            contextImplResourceField.set(contextImpl, originalResources);
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }

        try {
            final Field resourcesHolderResourceField = resourcesHolder.getClass().getDeclaredField("mResources");
            resourcesHolderResourceField.setAccessible(true);
            resourcesHolderResourceField.set(resourcesHolder, originalResources);
        } catch (Throwable e) {
            AfuLogger.logWarning(e);
        }
    }

    @Override
    public String getName() {
        return "resources";
    }
}
