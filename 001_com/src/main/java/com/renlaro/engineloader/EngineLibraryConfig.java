/*
 * Names where the dynamically loaded engine lives: its root directory, the file name that also
 * serves as the library name, the lib/arm prefix for so directories, and the directory for
 * optimized output.
 */
package com.renlaro.engineloader;

import com.renlaro.app.libraries.channel.LoaderConfig;

public class EngineLibraryConfig implements LoaderConfig {

    @Override
    public String getLibraryName() {
        return getApkFileName();
    }

    @Override
    public String getRootDirName() {
        return "twenty_two_grams_engine";
    }

    @Override
    public String getApkFileName() {
        return "libtwentytwograms_engine.so";
    }

    @Override
    public String getSoDirPrefix() {
        return "lib/arm";
    }

    @Override
    public String getOptimizedDirName() {
        return "dex_cache";
    }

}
