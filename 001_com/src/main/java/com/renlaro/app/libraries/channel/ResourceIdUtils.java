/*
 * Translates a resource id from one Resources table to the matching id in another by reading its
 * package, type and entry name and looking that name up in the target. transformResId throws when
 * no counterpart exists, and transformResIdOrDefault turns any such failure into a fallback id
 * chosen by the caller.
 */
package com.renlaro.app.libraries.channel;

import android.content.res.Resources;
import android.text.TextUtils;

public class ResourceIdUtils {

    public static int transformResIdOrDefault(int resId, Resources fromRes, Resources toRes,
                                              String toPkgName, int defResId) {
        try {
            return transformResId(resId, fromRes, toRes, toPkgName);
        } catch (Exception e) {
            AfuLogger.logWarning(e);
        }
        return defResId;
    }

    public static int transformResId(int resId, Resources fromRes, Resources toRes,
                                     String toPkgName) throws Resources.NotFoundException {
        int newResId = 0;
        // Ids of zero or below are not resolved and come back as 0.
        if (resId > 0) {
            final String resPkgName = fromRes.getResourcePackageName(resId);
            if ("android".equals(resPkgName)) { // Do NOT transform android default resource
                newResId = resId;
            } else {
                final String resName = fromRes.getResourceEntryName(resId);
                final String resType = fromRes.getResourceTypeName(resId);
                if (!TextUtils.isEmpty(resName)) {
                    // E.g. an id whose entry is icon of type drawable becomes
                    // toRes.getIdentifier("icon", "drawable", toPkgName), which returns 0 when the
                    // target package has no such entry and so leads to the throw below.
                    newResId = toRes.getIdentifier(resName, resType, toPkgName);
                }
                if (newResId <= 0) {
                    throw new Resources.NotFoundException("TransformResId unable to find resource ID #0x"
                        + Integer.toHexString(resId) + ", in resources:" + toRes
                        + ", for pkg:" + toPkgName);
                }
            }
        }
        return newResId;
    }
}
