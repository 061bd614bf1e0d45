/*
 * Represents one installed or packaged plugin version: its name, the files derived from its
 * directory, and a class loader built on demand. Instances sort highest version first.
 * compareVersions supplies the numeric, dot-separated ordering used for the minimum-version and
 * upgrade checks.
 */
package com.renlaro.app.libraries.channel;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.regex.Pattern;

import static com.renlaro.app.libraries.channel.DynamicLog.logDebug;
import static com.renlaro.app.libraries.channel.VersionFileUtils.is64BitRuntime;

public class VersionInfo implements Comparable {
    public final String versionName;

    public final File versionDir;
    public final File apkFile;
    public final File optimizedDir;
    public final File soDir;

    private ClassLoader classLoader;

    @Override
    public int compareTo(Object o) {
        return compareVersionTo((VersionInfo) o);
    }

    /**
     * The default layout keeps the apk inside versionDir. The four-argument form lets the packaged
     * factory file live elsewhere while extracted data stays under versionDir.
     */
    public VersionInfo(String versionName, File versionDir, LoaderConfig config) {
        this(versionName, versionDir, new File(versionDir, config.getApkFileName()), config);
    }

    public VersionInfo(String versionName, File versionDir, File apkFile, LoaderConfig config) {
        this.versionName = versionName;
        this.versionDir = versionDir;
        this.apkFile = apkFile;
        this.optimizedDir = new File(versionDir, config.getOptimizedDirName());
        // The "64" suffix keeps 32-bit and 64-bit extractions in separate directories. A change in
        // runtime bitness therefore finds no soDir and extracts again instead of reusing the other
        // set.
        this.soDir = new File(versionDir, config.getSoDirPrefix() + (is64BitRuntime() ? "64" : ""));
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void checkSoFiles() throws Throwable {
        if (!soDir.exists()) {
            logDebug("CheckSoFiles, soDir does not exist, re-extract into " + soDir);
            VersionFileUtils.extractSoFiles(apkFile, soDir);
        }
    }

    /**
     * Builds the class loader once from the apk, optimized and so directory paths, and reuses it
     * on later calls. Returns the milliseconds spent, which is near zero when it was already
     * built.
     */
    public long loadClassLoader() throws Throwable {

        long beginTime = SystemClock.elapsedRealtime();

        if (classLoader == null) {
            classLoader = ClassLoaderBuilder.create(
                    ClassLoader.getSystemClassLoader(),
                    apkFile.getAbsolutePath(),
                    optimizedDir.getAbsolutePath(), soDir.getAbsolutePath());
        }

        long endTime = SystemClock.elapsedRealtime();


        return endTime - beginTime;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "versionName='" + versionName + '\'' +
                ", apkFile=" + apkFile +
                ", soDir=" + soDir +
                '}';
    }

    /**
     * Null or empty sorts lowest, and two empties are equal. Names are split on literal dots;
     * missing parts and non-numeric parts count as 0. So "1.10" vs "1.9" gives 1 because 10 > 9,
     * "1.2" vs "1.2.0" gives 0, and "1.2-beta" equals "1.0".
     */
    public static final int compareVersions(String versionName0, String versionName1) {
        if (TextUtils.isEmpty(versionName0) && TextUtils.isEmpty(versionName1)) {
            return 0;
        }
        if (!TextUtils.isEmpty(versionName0) && TextUtils.isEmpty(versionName1)) {
            return 1;
        }
        if (TextUtils.isEmpty(versionName0) && !TextUtils.isEmpty(versionName1)) {
            return -1;
        }
        String[] p0 = versionName0.split(Pattern.quote("."));
        String[] p1 = versionName1.split(Pattern.quote("."));

        int maxLength = Math.max(p0.length, p1.length);
        int[] v0 = new int[maxLength];
        int[] v1 = new int[maxLength];
        for (int i = 0; i < maxLength; i++) {
            String s0 = (p0.length > i) ? p0[i] : "0";
            if (TextUtils.isEmpty(s0) || !TextUtils.isDigitsOnly(s0)) {
                v0[i] = 0;
            } else {
                v0[i] = Integer.parseInt(s0);
            }
            String s1 = (p1.length > i) ? p1[i] : "0";
            if (TextUtils.isEmpty(s1) || !TextUtils.isDigitsOnly(s1)) {
                v1[i] = 0;
            } else {
                v1[i] = Integer.parseInt(s1);
            }
        }

        for (int i = 0; i < maxLength; i++) {
            if (v0[i] > v1[i]) {
                return 1;
            } else if (v0[i] < v1[i]) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * The result is negated so that Collections.sort puts the highest version first. A null
     * argument is ordered after this instance.
     */
    public int compareVersionTo(VersionInfo o) {
        if (o == null) {
            return -1;
        }
        String thisVersionName = versionName;
        String oVersionName = o.versionName;
        int result = compareVersions(thisVersionName, oVersionName);
        return -result;
    }
}
