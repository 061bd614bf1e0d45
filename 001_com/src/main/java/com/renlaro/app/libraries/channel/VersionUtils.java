/*
 * Supplies version helpers for upgrades: it reads and writes the current version id in the
 * per-process preferences from AfuPreferences, reads the afu_baseline meta-data string, compares
 * dotted version names numerically, and compares signature sets. getBaselineOrNull wraps
 * getBaseline to return null instead of throwing.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.regex.Pattern;

public class VersionUtils {
    private static final String CURRENT_VERSION_KEY = "current_version_id";

    /**
     * 当前版本识别码
     */
    public static String getCurrentVersionId(Context context) {
        return AfuPreferences.getPreferences(context).getString(CURRENT_VERSION_KEY, null);
    }

    public static void setCurrentVersionId(Context context, String version) {
        // commit writes synchronously, so the new id is stored before hasVersionChanged returns.
        AfuPreferences.getPreferences(context).edit().putString(CURRENT_VERSION_KEY, version).commit();
    }

    public static final String getBaselineOrNull(PackageInfo packageInfo) {
        try {
            return getBaseline(packageInfo);
        } catch (Exception e) {
            return null;
        }
    }

    public static final String getBaseline(PackageInfo packageInfo) throws IllegalStateException {
        // Each missing piece throws IllegalStateException with its own message: null package or
        // applicationInfo, absent metaData, or an empty afu_baseline value.
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            throw new IllegalStateException("null package");
        }
        final Bundle metaData = packageInfo.applicationInfo.metaData;
        if (metaData == null) {
            throw new IllegalStateException("null meta data");
        }
        final String baseline = metaData.getString("afu_baseline");
        if (TextUtils.isEmpty(baseline)) {
            throw new IllegalStateException("no baseline");
        }
        return baseline;
    }

    public static final int compareVersion(PackageInfo left, PackageInfo right) {
        return compareVersionNames(
                left == null ? null : left.versionName,
                right == null ? null : right.versionName
        );
    }

    public static final int compareVersionNames(String left, String right) {
        // An empty or null name sorts below any non-empty one, and two empty names are equal.
        if (TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
            return 0;
        } else if (!TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
            return 1;
        } else if (TextUtils.isEmpty(left) && !TextUtils.isEmpty(right)) {
            return -1;
        }
        final String[] leftArray = left.split(Pattern.quote("."));
        final String[] rightArray = right.split(Pattern.quote("."));
        final int maxLen = Math.max(leftArray.length, rightArray.length);
        final int[] leftInt = new int[maxLen];
        final int[] rightInt = new int[maxLen];
        for (int i = 0; i < maxLen; ++i) {
            // The shorter name is padded with 0 and non-digit segments count as 0, so 1.2 equals
            // 1.2.0 and 1.2-beta.1 reads as 1.0.1.
            String leftVersion = leftArray.length > i ? leftArray[i] : "0";
            if (leftVersion != null && TextUtils.isDigitsOnly(leftVersion)) {
                leftInt[i] = Integer.parseInt(leftVersion);
            } else {
                leftInt[i] = 0;
            }
            String rightVersion = rightArray.length > i ? rightArray[i] : "0";
            if (rightVersion != null && TextUtils.isDigitsOnly(rightVersion)) {
                rightInt[i] = Integer.parseInt(rightVersion);
            } else {
                rightInt[i] = 0;
            }
        }
        // Segments are compared as integers from the left; e.g. 2.0.10 against 2.0.2 has 10 > 2 in
        // the third place, so the result is 1.
        for (int i = 0; i < maxLen; ++i) {
            final int l1 = leftInt[i];
            final int r1 = rightInt[i];
            if (l1 > r1) {
                return 1;
            } else if (l1 < r1) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * 签名匹配
     */
    public static boolean hasSameSignatures(PackageInfo from, PackageInfo to) {
        // Two null signature arrays match, while one null against one non-null does not.
        if (from.signatures == null && to.signatures == null) {
            return true;
        } else if (from.signatures == null && to.signatures != null) {
            return false;
        } else if (from.signatures != null && to.signatures == null) {
            return false;
        }
        HashSet<String> signFrom = new HashSet<>();
        for (Signature item : from.signatures) {
            signFrom.add(item.toCharsString());
        }
        HashSet<String> signTo = new HashSet<>();
        for (Signature item : to.signatures) {
            signTo.add(item.toCharsString());
        }
        // Signatures are compared as sets of their character strings, so order and duplicates are
        // ignored; an empty set on the from side fails even when the other side is empty too.
        if (signFrom.isEmpty() || signFrom.size() != signTo.size()) {
            return false;
        }
        return signFrom.containsAll(signTo);
    }
}
