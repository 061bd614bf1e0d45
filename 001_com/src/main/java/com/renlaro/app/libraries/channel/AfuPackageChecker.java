/*
 * Decides whether an upgrade package may replace the current package. DefaultAfuPackageChecker
 * runs three checks in a fixed order and throws on the first failure: the upgrade's versionName
 * must be strictly higher, its signatures must equal the current ones, and both packages must
 * carry the same afu_baseline meta-data. Returning normally means all three checks passed.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

public interface AfuPackageChecker {

    void checkUpgrade(Context context, PackageInfo currentPackage, PackageInfo upgradePackage) throws Exception;

    class DefaultAfuPackageChecker implements AfuPackageChecker {

        @Override
        public void checkUpgrade(Context context, PackageInfo currentPackage, PackageInfo upgradePackage) throws Exception {
            //检查版本
            if (VersionUtils.compareVersion(currentPackage, upgradePackage) >= 0) {
                // Reached for equal versions too, because compareVersion returns 0 for them; e.g.
                // 2.0.2 against 2.0.2 throws here.
                throw new IllegalStateException("less version name");
            }
            //检查签名
            if (!VersionUtils.hasSameSignatures(currentPackage, upgradePackage)) {
                throw new SecurityException("different signature");
            }
            //检查基线
            String upgradeBaseline = VersionUtils.getBaseline(upgradePackage);
            String currentBaseline = VersionUtils.getBaseline(currentPackage);
            AfuLogger.logDebug("DefaultAfuPackageChecker upgradeBaseline=" + upgradeBaseline + " currentBaseline=" + currentBaseline);
            if (!TextUtils.equals(currentBaseline, upgradeBaseline)) {
                throw new IllegalStateException("different baseline");
            }
        }
    }
}
