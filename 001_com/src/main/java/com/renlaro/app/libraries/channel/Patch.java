package com.renlaro.app.libraries.channel;

/**
 * A reversible process patch. install applies it and returns the time it took, uninstall puts the
 * original values back.
 */
public interface Patch {

    /**
     * Do patch
     *
     * @param versionInfo info of the version
     * @return time cost
     */
    long install(UpgradeVersionInfo versionInfo) throws Throwable;

    /**
     * Reverse patch
     *
     * @param versionInfo info of the version
     */
    void uninstall(UpgradeVersionInfo versionInfo);

    /**
     * A short key naming the patch.
     */
    String getName();
}
