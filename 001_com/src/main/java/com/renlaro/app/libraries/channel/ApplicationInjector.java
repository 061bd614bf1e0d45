/*
 * Creates the upgrade version's Application object through the version's own class loader and
 * stores it on the version; uninstall clears it. Only the constructor runs here, and no lifecycle
 * method is called.
 */
package com.renlaro.app.libraries.channel;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

/**
 * 创建 Application
 */
public class ApplicationInjector implements Patch {

    private final Object loadedApk;
    private final Application application;

    public ApplicationInjector(Object loadedApk, Application application) {
        this.loadedApk = loadedApk;
        this.application = application;
    }

    @Override
    public long install(UpgradeVersionInfo version) throws Throwable {
        long time = SystemClock.elapsedRealtime();
        String appClass = version.getPackageInfo().applicationInfo.className;
        // When the package names no Application subclass, the base Application class is used.
        if (TextUtils.isEmpty(appClass)) {
            appClass = Application.class.getName();
        }
        Class<?> cls = version.getClassLoader().loadClass(appClass);
        Application app = (Application) cls.newInstance();
        version.setApplication(app);
        return SystemClock.elapsedRealtime() - time;
    }

    @Override
    public void uninstall(UpgradeVersionInfo version) {
        version.setApplication(null);
    }

    @Override
    public String getName() {
        return "application";
    }
}
