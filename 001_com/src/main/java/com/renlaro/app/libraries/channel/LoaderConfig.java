/*
 * Supplies the directory and file names that lay out each stored version.
 */
package com.renlaro.app.libraries.channel;

public interface LoaderConfig {

    String getRootDirName();

    String getSoDirPrefix();

    String getOptimizedDirName();

    String getLibraryName();
    String getApkFileName();

}
