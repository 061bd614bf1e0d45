/*
 * Fixed LoaderConfig that VideoPlayerFactoryLoader.getVersionConfig hands to DynamicLoader. It
 * names the root directory, the plugin file name, the native-library prefix and the optimized-code
 * directory, and it returns null for the library name.
 */
package com.renlaro.app.libraries.channel;

public class UniformPlayerPluginConfig implements LoaderConfig {
    @Override
    public String getRootDirName() {
        return "uniform_video_player";
    }

    @Override
    public String getLibraryName() {
        return null;
    }

    @Override
    public String getApkFileName() {
        return "uniformvideoplayer.so";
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
