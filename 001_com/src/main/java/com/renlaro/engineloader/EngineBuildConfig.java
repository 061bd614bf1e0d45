/*
 * Fixed build constants for the engine loader; versionName serves as the minimum version when the
 * engine library is loaded.
 */
package com.renlaro.engineloader;

public final class EngineBuildConfig {
    
public static final String packageName = "com.renlaro.engineloader";

    
public static final int versionCode = 2211;

    
public static final String versionName = "2.2.1.1";

    
public static final boolean debug = false;

    
public static final String flavor = "";

    
public static final String buildType = "release";
}
