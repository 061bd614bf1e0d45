package com.renlaro.app.libraries.channel;

import android.content.Context;

import java.io.File;

public class UpgradePaths {

    public static final String dexCacheDirName = "dex_cache";
    public static final String versionsDirName = "versions";
    private static final String baseDirName = "afu_base_dir";
    public static final String versionLockName = "version.lock";
    public static final String libDirName = "lib/arm";
    public static final String upgradeSoName = "upgrade.so";

    public static File getBaseDir(Context context) {
        // Path is dataDir/storage/afu_base_dir under the app's private data directory; the
        // directory is not created here.
        File dataDir = new File(context.getApplicationInfo().dataDir);
        File storageDir = new File(dataDir, "storage");
        return new File(storageDir, baseDirName);
    }
}
