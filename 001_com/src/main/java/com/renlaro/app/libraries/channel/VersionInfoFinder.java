/*
 * Scans a versions directory and builds an UpgradeVersionInfo for each numbered subdirectory that
 * holds an upgrade.so and no version.lock, returning them highest localVersion first. A missing or
 * unlistable directory gives an empty list.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VersionInfoFinder {

    /**
     * 构造VersionInfo集合
     */
    public static List<UpgradeVersionInfo> findVersions(File versionsDir) {
        List<UpgradeVersionInfo> versions = new ArrayList<>();
        if (versionsDir.exists()) {
            File[] files = versionsDir.listFiles();
            if (files != null) {
                for (File versionDir : files) {
                    if (versionDir.isDirectory()) {
                        final String fileName = versionDir.getName();
                        // Only names made of digits become versions, and the name is the
                        // localVersion; e.g. subdirectories 3, 12 and tmp yield versions 12 and 3.
                        if (TextUtils.isDigitsOnly(fileName)) {
                            final File apkFile = new File(versionDir, "upgrade.so");
                            final File lockFile = new File(versionDir, "version.lock");
                            // A version.lock file excludes the directory even when upgrade.so is
                            // present.
                            if (apkFile.exists() && !lockFile.exists()) {
                                final int localVersion = Integer.parseInt(fileName);
                                versions.add(new UpgradeVersionInfo(localVersion, versionDir));
                            }
                        }
                    }
                }
            }
        }
        if (versions.size() > 1) {
            Collections.sort(versions);
        }
        return versions;
    }
}
