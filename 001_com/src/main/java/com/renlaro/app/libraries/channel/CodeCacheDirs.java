/*
 * Resolves a named subdirectory under the app's data directory in code_cache, creating it on first
 * use.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;

import java.io.File;

public final class CodeCacheDirs {
    private static final String CODE_CACHE_DIR = "code_cache";

    public static File getCodeCacheDir(Context context, String subDir) {
        File codeCacheDir;
        String uniqueDirectoryPath = context.getApplicationInfo().dataDir + File.separator + CODE_CACHE_DIR + File.separator + subDir;
        File uniqueDirectory = new File(uniqueDirectoryPath);
        if (!uniqueDirectory.exists()) {
            // mkdirs also creates code_cache itself if it is absent. Its boolean result is
            // ignored, so the File is returned even when creation failed.
            uniqueDirectory.mkdirs();
        }
        codeCacheDir = uniqueDirectory;

        return codeCacheDir;
    }
}
