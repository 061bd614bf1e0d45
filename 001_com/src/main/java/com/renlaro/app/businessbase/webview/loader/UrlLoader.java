/*
 * Common contract for the loaders that LoaderFactory.create returns: load shows a url.
 */
package com.renlaro.app.businessbase.webview.loader;

public interface UrlLoader {

    void load(String url);
}
