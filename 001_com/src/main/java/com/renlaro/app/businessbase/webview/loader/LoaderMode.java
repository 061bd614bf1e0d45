/*
 * Integer modes passed to LoaderFactory.create; only MODE_READ changes which loader is chosen.
 */
package com.renlaro.app.businessbase.webview.loader;

public interface LoaderMode {

    int MODE_NORMAL = 0;
    int MODE_READ = 1;
}
